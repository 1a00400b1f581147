/*
 * Client-side setup: one receiver stores the server's edit-mode flag, and another unzips a gzip
 * snapshot from the server and opens MasteryScreen with the resulting text.
 */
package github.jorgaomc;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public class CobblemonResearchTasksClient implements ClientModInitializer {
    // Whether the server lets this player edit tasks; MasteryScreen shows Edit Tasks only then
    public static boolean editMode = false;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(github.jorgaomc.network.EditModePayload.TYPE,
                (payload, context) -> context.client().execute(() -> editMode = payload.editMode()));
        ClientPlayNetworking.registerGlobalReceiver(github.jorgaomc.network.OpenUiPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    class_310 mc = class_310.method_1551();
                    // Starts empty, so a null or empty byte array, or any failure while unzipping
                    // or decoding UTF-8, still opens the screen with an empty string.
                    String snapshot = "";
                    try {
                        byte[] gz = payload.snapshotGzip();
                        if (gz != null && gz.length > 0) {
                            try (java.util.zip.GZIPInputStream gis = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(gz));
                                 java.io.Reader r = new java.io.InputStreamReader(gis, java.nio.charset.StandardCharsets.UTF_8)) {
                                StringBuilder sb = new StringBuilder();
                                char[] buf = new char[4096];
                                int n;
                                while ((n = r.read(buf)) != -1) sb.append(buf, 0, n);
                                snapshot = sb.toString();
                            }
                        }
                    } catch (Exception ignored) {
                        // ignore, we'll open with empty snapshot
                        snapshot = "";
                    }
                    mc.method_1507(new github.jorgaomc.client.gui.MasteryScreen(snapshot));
                }));
    }
}
