package com.solvalio.endinv.options;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The server settings, read from {@code serverconfig/emma_endinv-server.json} in the world
 * folder when the server starts. A missing file is written with the defaults; a missing or
 * unreadable entry keeps its default.
 */
public final class ServerConfigs {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<Value<?>> ALL = new ArrayList<>();

    public static final Value<Boolean> CRASH_SAFE_SAVES = new Value<>("crash_safe_saves", false, Boolean.class);
    public static final Value<Boolean> STOCK_ALERTS = new Value<>("stock_alerts", true, Boolean.class);
    public static final Value<String> WORKSHOP_THEME = new Value<>("workshop_theme", "emma_endinv:vanilla", String.class);
    public static final Value<Boolean> WORKSHOP_THEME_CLIENT_OVERRIDE = new Value<>("workshop_theme_client_override", true, Boolean.class);
    /** Owners allowed to share, by UUID or name; empty allows everyone. */
    public static final Value<List<String>> SHARERS = new Value<>("sharers", List.of(), new TypeToken<List<String>>() { }.getType());
    public static final Value<Boolean> ANVIL_STATION_WEAR = new Value<>("anvil_station_wear", true, Boolean.class);
    /** Stations need no unlock item and never wear. */
    public static final Value<Boolean> FREE_STATIONS = new Value<>("free_stations", false, Boolean.class);
    public static final Value<Boolean> AUTO_REFILL = new Value<>("auto_refill", true, Boolean.class);

    private ServerConfigs() {
    }

    /** One setting; {@link #get()} gives the value read at the last load. */
    public static final class Value<T> {
        private final String name;
        private final T fallback;
        private final Type type;
        private volatile T value;

        private Value(String name, T fallback, Type type) {
            this.name = name;
            this.fallback = fallback;
            this.type = type;
            this.value = fallback;
            ALL.add(this);
        }

        public T get() {
            return value;
        }

        private void read(JsonObject json) {
            JsonElement element = json.get(name);
            try {
                value = element == null ? fallback : GSON.fromJson(element, type);
            } catch (RuntimeException e) {
                LogUtils.getLogger().warn("Bad Workshop setting {}; using {}", name, fallback);
                value = fallback;
            }
        }
    }

    public static void load(Path file) {
        JsonObject json = new JsonObject();
        try {
            if (Files.exists(file)) {
                json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            } else {
                for (Value<?> v : ALL) json.add(v.name, GSON.toJsonTree(v.fallback, v.type));
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(json));
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.getLogger().warn("Workshop settings {} unreadable; using defaults", file, e);
        }
        for (Value<?> v : ALL) v.read(json);
    }
}
