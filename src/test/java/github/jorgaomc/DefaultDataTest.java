/*
 * Checks that a first start in an empty directory writes the bundled master config byte for byte,
 * both as config/cobblemonresearchtasks/master_config.json and as preset/default_preset.json, and
 * that gameplay then runs on it.
 */
package github.jorgaomc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultDataTest {
    @TempDir Path dir;

    @Test
    void firstStartCopiesTheDefaultsAndTheGameUsesThem() throws Exception {
        // The test writes no config, so the completed capture task can only come from the copied
        // defaults.
        assertEquals("[actionbar] Completed: Capture this Pokémon\n", Host.run(dir, "capture pikachu"));
        Path config = dir.resolve("config/cobblemonresearchtasks");
        byte[] master = getClass().getResourceAsStream("/data/cobblemonresearchtasks/default_config/master_config.json").readAllBytes();
        assertArrayEquals(master, Files.readAllBytes(config.resolve("master_config.json")));
        assertArrayEquals(master, Files.readAllBytes(config.resolve("preset/default_preset.json")));
    }
}
