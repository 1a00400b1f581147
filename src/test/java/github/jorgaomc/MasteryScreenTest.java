/*
 * Renders the mastery screen with the host's screen command and checks its text lines, each given
 * as x, y and the text. It also clicks the claim buttons and checks the items that claiming hands
 * out. Clicks are host screen coordinates, so the constants here must follow any change to the
 * layout.
 */
package github.jorgaomc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MasteryScreenTest {
    /**
     * These are the positions of the species reward's Claim button and the first tier's Claim
     * button.
     */
    static final String CLAIM_SPECIES = "click 410 276", CLAIM_TIER_1 = "click 590 70";
    @TempDir Path dir;

    @Test
    void showsProgressAfterEventsWithClaimsOnReachedTiersOnly() throws Exception {
        String out = Host.run(dir, "capture pikachu", "fish pikachu", "defeat pikachu squirtle", "/cobblemonmastery", "screen");
        assertTrue(out.contains("""
                [text] 138 40 Pikachu
                [text] 144 57 Capture this Pokémon
                [text] 144 67 1 / 1
                [text] 385 67 ✔ Done
                """), out);
        assertTrue(out.contains("[text] 144 115 1 / 25\n[text] 373 115 Not done\n"), out);
        assertTrue(out.contains("[text] 144 163 1 / 15\n"), out);
        // Two of the 8 tasks are done after these events, and 2 / 8 is the 25% shown.
        assertTrue(out.contains("[text] 437 40 Overall: 25%\n[text] 592 40 2 / 8\n"), out);
        assertTrue(out.contains("[text] 144 288 16 x minecraft:experience_bottle\n"), out);
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one is
        // exactly the number of Claim labels. Two are expected at this progress.
        assertEquals(2, out.split("Claim\n", -1).length - 1, out);
    }

    @Test
    void claimsGiveTheSpeciesAndTierItems() throws Exception {
        // Every task is completed first so both claims are open. The two claims are clicked before
        // the screen and the inventory are dumped.
        String out = Host.run(dir, "op 2", "/cobblemonresearchtasks Player complete all", "/cobblemonmastery", CLAIM_SPECIES, CLAIM_TIER_1,
                "screen", "inventory");
        assertTrue(out.contains("[actionbar] Claimed species reward\n[actionbar] Completed Tier 1 of the Research Tasks\n"), out);
        assertTrue(out.contains("[text] 385 273 Claimed\n"), out);
        assertTrue(out.contains("[text] 576 66 Claimed\n"), out);
        // The inventory ends with the book from the first join, then the 16 experience bottles the
        // screen listed as a reward and 8 iron ingots.
        assertTrue(out.endsWith("""
                [inventory] 1 x Research Book (cobblemonresearchtasks:research_book)
                [inventory] 16 x Bottle o' Enchanting (minecraft:experience_bottle)
                [inventory] 8 x Iron Ingot (minecraft:iron_ingot)
                """), out);
    }

    @Test
    void theLastSelectedSpeciesIsRestored() throws Exception {
        // Two species with one capture task each give the screen a choice. The click at 40 61
        // selects one of them, and the run must end on Pikachu.
        Tasks.write(dir, """
                "pikachu": {"species": "pikachu", "tasks": [{"id": "capture", "type": "CAPTURE_THIS"}]},
                "eevee": {"species": "eevee", "tasks": [{"id": "capture", "type": "CAPTURE_THIS"}]}""");
        assertTrue(Host.run(dir, "/cobblemonmastery", "click 40 61", "screen").contains("[text] 138 40 Pikachu\n"));
        // A second host run on the same directory, with no click, still opens on Pikachu, so the
        // selection outlives the restart.
        assertTrue(Host.run(dir, "/cobblemonmastery", "screen").contains("[text] 138 40 Pikachu\n"));
    }
}
