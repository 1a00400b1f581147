/*
 * Smoke test that the mod starts inside the host. The research book item and its item group are
 * registered, the admin command makes 8 task updates and /cobblemonmastery opens MasteryScreen.
 */
package github.jorgaomc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModStartTest {
    @TempDir Path dir;

    @Test
    void startsThroughTheHost() throws Exception {
        String out = Host.run(dir, "items", "op 2", "/cobblemonresearchtasks Player complete all", "capture pikachu", "/cobblemonmastery");
        assertTrue(out.contains("[item] cobblemonresearchtasks:research_book Research Book"), out);
        assertTrue(out.contains("[item group] cobblemonresearchtasks:main Cobblemon Research Tasks: Research Book"), out);
        assertTrue(out.contains("[chat] Completed tasks (8 updates) for 1 player(s)"), out);
        assertTrue(out.contains("[screen] MasteryScreen"), out);
    }
}
