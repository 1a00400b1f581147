/*
 * Drives the host through the admin command for an offline player named Player: completing tasks
 * for one species or for all, resetting tasks or rewards, tab suggestions and the permission
 * check. Each test starts a fresh host in its own temporary directory. Host.run feeds it the given
 * input lines and returns its output as one string, which is compared whole.
 */
package github.jorgaomc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminCommandTest {
    @TempDir Path dir;

    @Test
    void operatorResetsAndCompletesTasks() throws Exception {
        // Completing Pikachu gives 8 updates, and after both resets "complete all" again gives 8,
        // so all 8 updates of the starting config fall to Pikachu. Eevee then gives 0 because it
        // comes after "complete all".
        assertEquals("""
                [chat] Completed tasks (8 updates) for 1 player(s)
                [chat] Reset tasks for 1 player(s)
                [chat] Reset rewards for 1 player(s)
                [chat] Completed tasks (8 updates) for 1 player(s)
                [chat] Completed tasks (0 updates) for 1 player(s)
                """, Host.run(dir, "op 2", "/cobblemonresearchtasks Player complete Pikachu", "/cobblemonresearchtasks Player reset tasks",
                "/cobblemonresearchtasks Player reset rewards", "/cobblemonresearchtasks Player complete all", "/cobblemonresearchtasks Player complete eevee"));
    }

    @Test
    void suggestsAllAndTheSpecies() throws Exception {
        assertEquals("[suggest] all cobblemon:pikachu cobblemon:raichu cobblemon:geodude cobblemon:graveler cobblemon:squirtle cobblemon:wartortle "
                + "cobblemon:charmander cobblemon:charmeleon cobblemon:magikarp cobblemon:gyarados cobblemon:eevee cobblemon:vaporeon\n",
                Host.run(dir, "op 2", "suggest /cobblemonresearchtasks Player complete "));
    }

    /**
     * At operator level 1 the command is reported as unknown rather than refused. At level 2 a
     * name with no player behind it gives "No player was found".
     */
    @Test
    void onlyOperatorsHaveItAndAnUnknownPlayerIsAnError() throws Exception {
        assertEquals("""
                [error] Unknown or incomplete command: cobblemonresearchtasks Player complete all
                [error] No player was found
                """, Host.run(dir, "op 1", "/cobblemonresearchtasks Player complete all", "op 2", "/cobblemonresearchtasks Nobody complete all"));
    }
}
