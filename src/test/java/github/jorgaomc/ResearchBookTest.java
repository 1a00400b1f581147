/*
 * Covers both ways to reach the mastery screen: using the research book handed out on first join,
 * and the /cobblemonmastery command.
 */
package github.jorgaomc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResearchBookTest {
    @TempDir Path dir;

    @Test
    void firstJoinGivesTheBookOnceAndUsingItOpensTheScreen() throws Exception {
        String first = Host.run(dir, "inventory", "use cobblemonresearchtasks:research_book");
        assertEquals("[inventory] 1 x Research Book (cobblemonresearchtasks:research_book)\n[screen] MasteryScreen\n", first);
        // On a second start in the same directory the inventory is empty, so a player who has
        // joined before gets no new book.
        assertEquals("[inventory] empty\n", Host.run(dir, "inventory"));
    }

    @Test
    void masteryCommandOpensTheScreen() throws Exception {
        assertEquals("[screen] MasteryScreen\n[chat] Opening Cobblemon Mastery...\n", Host.run(dir, "/cobblemonmastery"));
    }
}
