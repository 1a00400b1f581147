/*
 * Each test writes a small master config with Tasks.write, feeds gameplay event lines to the host
 * and compares the action-bar completions, one line per completed task in order. Each test pins
 * how one task type counts: defeats credited to the Pokémon that made the knockout, evolution
 * credited to the species that evolved, level-ups, a friendship threshold, bait-dependent fishing
 * and blocks ridden.
 */
package github.jorgaomc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaskProgressTest {
    @TempDir Path dir;

    @Test
    void defeatsCountForTheKillerByAnyTargetSpeciesAndType() throws Exception {
        Tasks.write(dir, """
                "pikachu": {"species": "pikachu", "tasks": [
                  {"id": "any", "type": "DEFEAT_ANY_COUNT", "amount": 2},
                  {"id": "geodude", "type": "DEFEAT_SPECIES", "amount": 1, "targetSpecies": "Geodude"},
                  {"id": "ground", "type": "DEFEAT_TYPE_COUNT", "amount": 1, "targetType": "ground"}]}""");
        // Squirtle's defeat of Geodude adds nothing to Pikachu's tasks. Pikachu's first defeat
        // makes 1 of 2, and its defeat of Geodude makes 2 of 2. That same defeat also completes
        // the species task, where "Geodude" matches the lower-case event name, and the ground-type
        // task, since Geodude is rock and ground.
        assertEquals("""
                [actionbar] Completed: Defeat 2 Pokémon using Pikachu
                [actionbar] Completed: Defeat Geodude 1× using Pikachu
                [actionbar] Completed: Defeat 1 ground-type Pokémon using Pikachu
                """, Host.run(dir, "capture pikachu", "capture squirtle", "defeat squirtle geodude", "defeat pikachu squirtle", "defeat pikachu geodude"));
    }

    @Test
    void evolvingCompletesTheEvolvingSpeciesTask() throws Exception {
        Tasks.write(dir, "\"pikachu\": {\"species\": \"pikachu\", \"tasks\": [{\"id\": \"evolve\", \"type\": \"EVOLVE_THIS\"}]}");
        // The task belongs to Pikachu, the species before evolving, and evolving Pikachu completes
        // it.
        assertEquals("[actionbar] Completed: Evolve this Pokémon\n", Host.run(dir, "capture pikachu", "evolve pikachu"));
    }

    @Test
    void eachLevelCountsOnceThoughTwoEventsFire() throws Exception {
        Tasks.write(dir, "\"pikachu\": {\"species\": \"pikachu\", \"tasks\": [{\"id\": \"lv\", \"type\": \"LEVEL_UP_COUNT\", \"amount\": 5}]}");
        // Levels 3 then 2 reach exactly 5. Had each level counted twice, the first line would
        // already give 6, and the completion would print before the /say error instead of after
        // it.
        assertEquals("[error] Unknown or incomplete command: say\n[actionbar] Completed: Level up Pikachu 5×\n",
                Host.run(dir, "capture pikachu", "levelup pikachu 3", "/say", "levelup pikachu 2"));
    }

    @Test
    void friendshipCompletesAtTheThreshold() throws Exception {
        Tasks.write(dir, "\"eevee\": {\"species\": \"eevee\", \"tasks\": [{\"id\": \"f\", \"type\": \"FRIENDSHIP_AT_LEAST\", \"amount\": 160}]}");
        // At 159 the threshold is one short, so nothing prints. At 160 the task completes, and 200
        // prints nothing more because the task is already done.
        assertEquals("[actionbar] Completed: Reach friendship 160+ with Eevee\n",
                Host.run(dir, "capture eevee", "friendship eevee 159", "tick 10", "friendship eevee 160", "friendship eevee 200"));
    }

    @Test
    void fishingCountsOnlyWithTheRequiredBait() throws Exception {
        Tasks.write(dir, """
                "magikarp": {"species": "magikarp", "tasks": [
                  {"id": "oran", "type": "FISH_THIS", "amount": 1, "baitId": "oran_berry"},
                  {"id": "plain", "type": "FISH_THIS", "amount": 3},
                  {"id": "empty", "type": "FISH_THIS", "amount": 1, "baitId": "cobblemon:empty_bait"}]}""");
        // The plain task has no bait and counts all three catches, completing on the third.
        // oran_berry matches cobblemon:oran_berry and cobblemon:empty_bait matches empty_bait, so
        // a missing cobblemon: prefix on either side still matches. razz_berry counts only for the
        // plain task.
        assertEquals("""
                [actionbar] Completed: Fish up 1× Magikarp using oran berry
                [actionbar] Completed: Fish up 3× Magikarp
                [actionbar] Completed: Fish up 1× Magikarp without bait
                """, Host.run(dir, "fish magikarp razz_berry", "fish magikarp cobblemon:oran_berry", "fish magikarp empty_bait"));
    }

    @Test
    void ridingCountsTheBlocksTravelled() throws Exception {
        Tasks.write(dir, "\"pikachu\": {\"species\": \"pikachu\", \"tasks\": [{\"id\": \"r\", \"type\": \"RIDE_DISTANCE_BLOCKS\", \"amount\": 30}]}");
        // 25 blocks then 5 make exactly 30. The /say error printing first shows the task was not
        // yet done after 25.
        assertEquals("[error] Unknown or incomplete command: say\n[actionbar] Completed: Ride Pikachu for 30 blocks\n",
                Host.run(dir, "capture pikachu", "ride pikachu 25", "/say", "ride pikachu 5"));
    }
}
