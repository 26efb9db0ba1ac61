package com.solvalio.endinv.client.option;

import com.solvalio.endinv.client.gui.workshop.ThemeChoice;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** The client's own settings, kept in {@code config/emma_endinv-client.json}; a missing entry keeps its default. */
public final class ClientConfigs {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** The Workshop theme: {@code server} (the server's theme), {@code auto}, or a theme id. */
    public static final Value WORKSHOP_THEME = new Value("workshop_theme", ThemeChoice.SERVER);

    private ClientConfigs() {
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("emma_endinv-client.json");
    }

    private static JsonObject read() {
        try {
            return Files.exists(file()) ? JsonParser.parseString(Files.readString(file())).getAsJsonObject() : new JsonObject();
        } catch (IOException | RuntimeException e) {
            return new JsonObject();
        }
    }

    /** One setting, read from the file each time so an edit takes effect at once. */
    public record Value(String name, String fallback) {
        public String get() {
            JsonObject json = read();
            return json.has(name) ? json.get(name).getAsString() : fallback;
        }

        public void set(String value) {
            JsonObject json = read();
            json.addProperty(name, value);
            try {
                Files.createDirectories(file().getParent());
                Files.writeString(file(), GSON.toJson(json));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
