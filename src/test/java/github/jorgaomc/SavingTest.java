/*
 * Checks that player progress reaches world/cobblemonresearchtasks/playerdata/<uuid>.json on quit,
 * on the autosave timer and at once after an admin command. The autosave and admin tests launch
 * the host without ending its input and poll the file. They then kill the process, so only a save
 * made while the host is running can pass them.
 */
package github.jorgaomc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SavingTest {
    @TempDir Path dir;

    private Path playerFile() {
        // An offline player's UUID is name-based on "OfflinePlayer:" plus the name, so the file
        // for Player can be computed here.
        UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
        return dir.resolve("world/cobblemonresearchtasks/playerdata/" + uuid + ".json");
    }

    /** Feeds the lines without quitting, waits until the player's file holds the text, then kills the host. */
    private boolean savedWithoutQuitting(String text, String... lines) throws Exception {
        Process host = Host.launch(dir);
        try (Writer w = host.outputWriter()) {
            for (String line : lines) w.write(line + "\n");
            w.flush();
            // Checks up to 100 times, 100 ms apart, which is about ten seconds, before reporting
            // false.
            for (int i = 0; i < 100; i++, Thread.sleep(100)) {
                if (Files.exists(playerFile()) && Files.readString(playerFile()).contains(text)) return true;
            }
            return false;
        } finally {
            // A forced kill skips any save on quit, so a save made on quit cannot make these
            // checks pass.
            host.destroyForcibly().waitFor();
        }
    }

    @Test
    void progressIsSavedOnQuitAndComesBack() throws Exception {
        Host.run(dir, "capture pikachu");
        assertTrue(Files.readString(playerFile()).contains("\"capture\": 1"));
        // The same capture on the second run prints nothing, because the progress loaded from the
        // file already marks the task complete.
        assertEquals("", Host.run(dir, "capture pikachu"));
    }

    @Test
    void autosaveRunsEveryConfiguredInterval() throws Exception {
        Host.run(dir);
        // The first start writes the properties file with a 60-second autosave. At 20 ticks a
        // second, tick 1200 is exactly 60 seconds.
        assertTrue(Files.readString(dir.resolve("config/cobblemonresearchtasks/cobblemonresearchtasks.properties")).contains("autosave_seconds=60"));
        assertTrue(savedWithoutQuitting("\"capture\"", "capture pikachu", "tick 1200"));
    }

    @Test
    void adminCommandSavesAtOnce() throws Exception {
        assertTrue(savedWithoutQuitting("\"level_up_10\"", "op 2", "/cobblemonresearchtasks Player complete all"));
    }
}
