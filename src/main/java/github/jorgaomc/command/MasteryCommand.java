package github.jorgaomc.command;

import com.mojang.brigadier.CommandDispatcher;

import github.jorgaomc.network.EditModePayload;
import github.jorgaomc.network.OpenUiPayload;
import github.jorgaomc.storage.MasteryManager;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Registers /cobblemonmastery, which sends the player's mastery snapshot to the client to open the UI.
 */
public class MasteryCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("cobblemonmastery")
                .executes(ctx -> {
                    class_3222 player = ctx.getSource().method_44023();
                    // If the source has no player, the command returns 0 and sends nothing.
                    if (player == null) return 0;

                    openScreen(player);
                    ctx.getSource().method_9226(
                        () -> class_2561.method_43470("Opening Cobblemon Mastery..."), false);
                    return 1;
                })
        );
    }

    /** Sends the player's snapshot (and whether they may edit tasks) so the client opens the UI. */
    public static void openScreen(class_3222 player) {
        // The edit flag is sent before the snapshot payload, and it is true only when both
        // method_7337() and method_5687(2) hold.
        ServerPlayNetworking.send(player, new EditModePayload(player.method_7337() && player.method_5687(2)));
        String snapshot = MasteryManager.get().buildPlayerSnapshotJson(player.method_5667());
        byte[] compressed;
        try {
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            // The gzip stream must close before baos.toByteArray(), because closing writes the
            // remaining deflate data and the trailer. Reading inside the try block would give
            // truncated output.
            try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(baos)) {
                // The charset is fixed to UTF-8 so the bytes don't depend on the platform default.
                gzip.write(snapshot.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            compressed = baos.toByteArray();
        } catch (Exception e) {
            compressed = new byte[0];
        }

        // The snapshot is sent gzip-compressed; an empty payload if compression failed
        ServerPlayNetworking.send(player, new OpenUiPayload(compressed));
    }
}
