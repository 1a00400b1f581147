// Stand-in (stubs/) of Minecraft 1.21.1's MutableText: literal or translatable through assets/*/lang/en_us.json.
package net.minecraft;

import com.google.gson.Gson;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class class_5250 implements class_2561 {
    private static Map<String, String> language;
    private final String literal;
    private final String key;

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    /**
     * Ignores the formatting and returns this, unlike Minecraft, which adds it to the text's
     * style.
     */
    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    @Override
    public String getString() {
        if (literal != null) return literal;
        return translations().getOrDefault(key, key);
    }

    @Override
    public String toString() {
        return getString();
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> translations() {
        if (language != null) return language;
        language = new HashMap<>();
        try {
            for (URL assets : java.util.Collections.list(class_5250.class.getClassLoader().getResources("assets"))) {
                if (!"file".equals(assets.getProtocol())) continue;
                File[] namespaces = new File(assets.toURI()).listFiles();
                for (File ns : namespaces == null ? new File[0] : namespaces) {
                    File lang = new File(ns, "lang/en_us.json");
                    if (!lang.isFile()) continue;
                    try (Reader r = new FileReader(lang, java.nio.charset.StandardCharsets.UTF_8)) {
                        language.putAll(new Gson().fromJson(r, Map.class));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return language;
    }
}
