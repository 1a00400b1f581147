// Stand-in (stubs/) of Fabric Loader's ClientModInitializer, for the host.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
