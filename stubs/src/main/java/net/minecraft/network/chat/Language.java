// Stand-in for Minecraft's Language: English texts from each mod's lang/en_us.json on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Language {
    private static Map<String, String> texts;

    private Language() { }

    static synchronized String format(String key, String fallback, Object... args) {
        // Only one English lang file is read, once, on first use; keys from other mods or the game
        // fall back to the fallback or the key itself.
        if (texts == null) texts = load("/assets/emma_endinv/lang/en_us.json");
        String pattern = texts.getOrDefault(key, fallback == null ? key : fallback);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            return String.format(pattern, shown);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    private static Map<String, String> load(String resource) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = Language.class.getResourceAsStream(resource)) {
            if (in == null) return map;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
        } catch (Exception e) {
            throw new IllegalStateException("Bad language file " + resource, e);
        }
        return map;
    }
}
