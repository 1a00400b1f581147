// Stand-in (stubs/) of Fabric Loader's ModInitializer, for the host.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
