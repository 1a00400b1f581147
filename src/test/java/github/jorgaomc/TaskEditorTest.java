/*
 * Drives the task editor reached from the mastery screen's Edit Tasks button. It covers deleting,
 * adding and saving tasks into master_config.json, loading and saving presets, refusing to save
 * over a config that failed to load, and limiting editing to operators in creative mode. The click
 * constants are host screen coordinates and must follow any layout change. defaults() reads the
 * bundled config and master() reads the one on disk; comparing the two shows whether a save
 * happened.
 */
package github.jorgaomc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaskEditorTest {
    // Research screen: Edit Tasks. Editor: first card's Delete, + Add New Task, Save, Save Preset, Load Preset.
    static final String EDIT = "click 580 20", DELETE_FIRST = "click 540 125", ADD = "click 215 330", SAVE = "click 320 330",
            SAVE_PRESET = "click 445 45", LOAD_PRESET = "click 545 45";
    @TempDir Path dir;

    private String defaults() throws Exception {
        return new String(getClass().getResourceAsStream("/data/cobblemonresearchtasks/default_config/master_config.json").readAllBytes());
    }

    private String master() throws Exception {
        return Files.readString(dir.resolve("config/cobblemonresearchtasks/master_config.json"));
    }

    @Test
    void creativeOperatorEditsAndSavesTasks() throws Exception {
        // After deleting the first task and adding one, the clicks and typing set the new task's
        // type and its title, Long ride, before Save.
        String out = Host.run(dir, "op 2", "gamemode creative", "/cobblemonmastery", EDIT, DELETE_FIRST, ADD,
                "click 150 115", "screen", "click 450 135", "click 300 175", "type Long ride", "click 150 215", "key 259", "type abc",
                "click 265 330", SAVE);
        assertTrue(out.contains("[text] 330 187 Target Species"), out);
        assertTrue(out.contains("[screen] TaskEditorScreen\n[chat] Tasks saved for cobblemon:pikachu\n[screen] MasteryScreen\n"), out);
        // (?s) lets .* cross line breaks, and \s* absorbs the pretty-printing. Together they check
        // that type, title and amount are adjacent and that amount closes the task object.
        assertTrue(master().matches("(?s).*\"type\": \"RIDE_DISTANCE_BLOCKS\",\\s*\"title\": \"Long ride\",\\s*\"amount\": 1\\s*}.*"), master());
        out = Host.run(dir, "op 2", "gamemode creative", "/cobblemonmastery", EDIT, "screen");
        // Reopening shows 8 tasks, since one was deleted and one added. EVOLVE_THIS now leads
        // because the old first task is gone.
        assertTrue(out.contains("[text] 266 66 8 tasks configured\n[text] 78 106 #1\n[text] 108 106 EVOLVE_THIS\n"), out);
    }

    @Test
    void presetsAreLoadedAndSaved() throws Exception {
        Files.createDirectories(dir.resolve("config/cobblemonresearchtasks"));
        // Rewriting the first "tasks": { puts a Raichu entry in front of the defaults, so the
        // master config holds a species the default preset lacks.
        Files.writeString(dir.resolve("config/cobblemonresearchtasks/master_config.json"), defaults().replaceFirst("\"tasks\": \\{",
                "\"tasks\": {\"cobblemon:raichu\": {\"species\": \"raichu\", \"tasks\": [{\"id\": \"capture\", \"type\": \"CAPTURE_THIS\"}]},"));
        String out = Host.run(dir, "op 2", "gamemode creative", "/cobblemonmastery", "screen", EDIT, DELETE_FIRST, SAVE,
                "click 60 57", EDIT, LOAD_PRESET, "click 265 210", "click 320 265", "screen",
                LOAD_PRESET, "click 265 210", "click 300 127", "/cobblemonmastery", "screen", EDIT, SAVE_PRESET, "type snap", "key 257");
        // Raichu appears in the species list at x 22 before any preset is loaded.
        assertTrue(out.contains("[text] 22 57 Raichu\n"), out);
        // The first preset dialog returns to the editor, which still edits Raichu.
        assertTrue(out.contains("[screen] PresetLoadDialog\n[screen] TaskEditorScreen\n[text] 263 50 Task Editor: Raichu\n"), out);
        // The second load of default_preset reports success and goes back to the mastery screen.
        assertTrue(out.contains("[screen] PresetLoadDialog\n[screen] TaskEditorScreen\n[chat] Preset loaded: default_preset\n"
                + "[screen] MasteryScreen\n[screen] MasteryScreen\n"), out);
        // Only output after the last opening of the mastery screen is searched. It must not list
        // Raichu, because the preset held only the defaults.
        assertFalse(out.substring(out.lastIndexOf("Opening Cobblemon Mastery")).contains("Raichu"), out);
        assertTrue(out.contains("[chat] Preset saved: snap\n"), out);
        // The master config equals the defaults again, so loading the preset replaced the whole
        // file, including the added Raichu and the earlier deletion.
        assertEquals(defaults(), master());
        // The snap preset equals the master config as it stood when Save Preset was pressed.
        assertEquals(master(), Files.readString(dir.resolve("config/cobblemonresearchtasks/preset/snap.json")));
    }

    @Test
    void aMasterConfigThatFailedToLoadIsNotSavedOver() throws Exception {
        // Raichu's task has a string amount, so master_config.json fails to load. Save must then
        // refuse and leave its bytes as they were.
        Tasks.write(dir, "\"pikachu\": {\"species\": \"pikachu\", \"tasks\": [{\"id\": \"c\", \"type\": \"CAPTURE_THIS\"}]}, \"raichu\": {\"species\": \"raichu\", \"tasks\": [{\"amount\": \"x\"}]}");
        String before = master();
        String out = Host.run(dir, "op 2", "gamemode creative", "/cobblemonmastery", EDIT, SAVE);
        assertTrue(out.contains("[chat] Save failed: Not saving over master_config.json: it could not be loaded\n"), out);
        assertEquals(before, master());
    }

    @Test
    void onlyCreativeOperatorsMayEdit() throws Exception {
        // In survival the operator opens the screen. In creative the editor is opened and a task
        // is deleted. Save is pressed only after switching back to survival.
        String out = Host.run(dir, "op 2", "/cobblemonmastery", "screen", "gamemode creative", "/cobblemonmastery", EDIT, DELETE_FIRST,
                "gamemode survival", SAVE);
        // Only output before the editor opens is searched, because the later creative screen does
        // show Edit Tasks.
        assertFalse(out.substring(0, out.indexOf("[screen] TaskEditorScreen")).contains("Edit Tasks"), out);
        assertFalse(out.contains("Tasks saved"), out);
        assertEquals(defaults(), master());
    }
}
