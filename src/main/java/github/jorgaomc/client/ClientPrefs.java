/*
 * Remembers one species key in a static field and mirrors it to a JSON file in the directory that
 * ConfigManager.getConfigDir() returns. setLastSpecies lowercases the key and writes it to disk at
 * once, while getLastSpecies reads the file lazily whenever the field is still null. Every public
 * method is synchronized on the class, so reads and writes of the field and the file never overlap
 * one another.
 */
package github.jorgaomc.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.jorgaomc.config.ConfigManager;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

public class ClientPrefs {
    private static final String FILE_NAME = "client_prefs.json";
    private static String lastSpecies = null;

    public static synchronized void setLastSpecies(String key) {
        // Null or blank keys are dropped, leaving both the stored value and the file as they were.
        if (key == null || key.isBlank()) return;
        lastSpecies = key.toLowerCase(Locale.ROOT);
        save();
    }

    public static synchronized String getLastSpecies() {
        // The result can still be null when the file is absent, unreadable or lacks the key; the
        // next call then tries to load again.
        if (lastSpecies == null) load();
        return lastSpecies;
    }

    private static Path getFile() {
        return ConfigManager.getConfigDir().resolve(FILE_NAME);
    }

    public static synchronized void load() {
        try {
            Path f = getFile();
            // The config directory is created even on a read that finds no file.
            Files.createDirectories(f.getParent());
            if (!Files.exists(f)) return;
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[2048];
                int n;
                while ((n = r.read(buf)) != -1) sb.append(buf, 0, n);
                JsonElement je = JsonParser.parseString(sb.toString());
                if (je == null || !je.isJsonObject()) return;
                JsonObject obj = je.getAsJsonObject();
                // A value read from disk is stored as written, with no lowercasing here.
                if (obj.has("lastSpecies")) lastSpecies = obj.get("lastSpecies").getAsString();
            }
        } catch (Exception e) {
            // ignore, keep previous value
        }
    }

    public static synchronized void save() {
        try {
            Path f = getFile();
            Files.createDirectories(f.getParent());
            JsonObject obj = new JsonObject();
            // With nothing stored, the file is overwritten with an empty object.
            if (lastSpecies != null && !lastSpecies.isBlank()) obj.addProperty("lastSpecies", lastSpecies);
            String json = obj.toString();
            try (Writer w = Files.newBufferedWriter(f, StandardCharsets.UTF_8)) {
                w.write(json);
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
