package com.solvalio.endinv.client.gui.workshop;

import com.solvalio.endinv.client.option.ClientConfigs;
import com.solvalio.endinv.platform.ILoaderProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The loaded Workshop themes — the built-ins plus {@code workshop_themes/*.json}.
 * Built-ins fill every field a pack file left out, so a theme file may be a
 * dozen lines. Reloaded when the resource manager or the loaded packs change,
 * so theme packs hot-reload.
 */
public final class ThemeRegistry {

    private static final Logger LOG = LogUtils.getLogger();

    /** The folder pack themes live under. */
    public static final String FOLDER = "workshop_themes";
    /** The reserved file holding the {@code auto} preference's rules. */
    public static final Identifier AUTO_FILE = Identifier.fromNamespaceAndPath("emma_endinv", "workshop_theme_auto.json");

    /**
     * Starts with the built-ins so get() has vanilla available even before the first refresh.
     */
    private static Map<String, ThemeDefinition> themes = builtIns();
    private static List<ThemeChoice.AutoRule> autoRules = ThemeChoice.DEFAULT_AUTO;

    /** Every warning names one problem once; reloads must not flood the log. */
    private static final Set<String> warned = Collections.synchronizedSet(new HashSet<>());

    /** What the cache was loaded from, so a refresh only reloads when it changed. */
    @Nullable
    private static Object loadedFrom;
    @Nullable
    private static String loadedPacks;

    /** The server's suggestion and override flag, or {@code null} with no connection. */
    @Nullable
    private static volatile String serverTheme;
    /**
     * True means no server restriction, which is also the state after resetServer.
     */
    private static volatile boolean serverAllowsOverride = true;

    private ThemeRegistry() {}

    private static Map<String, ThemeDefinition> builtIns() {
        // Insertion order follows the enum, which is why built-ins come first in all().
        Map<String, ThemeDefinition> m = new LinkedHashMap<>();
        for (WorkshopTheme t : WorkshopTheme.values()) m.put(t.id(), ThemeDefinition.builtIn(t));
        return m;
    }

    /** Records the server's suggestion and whether it may be overridden. */
    public static void onServerTheme(String theme, boolean allowOverride) {
        serverTheme = theme;
        serverAllowsOverride = allowOverride;
    }

    /** Clears any server suggestion. */
    public static void resetServer() {
        serverTheme = null;
        serverAllowsOverride = true;
    }

    /** Whether the connected server allows an override — true with no connection. */
    public static boolean serverAllowsOverride() {
        return serverAllowsOverride;
    }

    /** Every loaded theme — built-ins first, then pack themes in file order. */
    public static List<ThemeDefinition> all() {
        refresh();
        // Returns a copy, so callers cannot alter the registry.
        return new ArrayList<>(themes.values());
    }

    /**
     * The theme in effect: the player's preference resolved against the server's suggestion and
     * the loaded mods.
     */
    public static ThemeDefinition current() {
        refresh();
        String id = ThemeChoice.resolve(
                ClientConfigs.WORKSHOP_THEME.get(),
                serverTheme, serverAllowsOverride, autoRules,
                ThemeRegistry::modLoaded);
        return get(id);
    }

    /** A specific theme by id, falling back to vanilla (warn once) when it is absent. */
    public static ThemeDefinition get(String id) {
        // The vanilla fallback always exists, because every reload starts from builtIns().
        ThemeDefinition def = themes.get(WorkshopTheme.normalizeId(id));
        if (def != null) return def;
        warnOnce("Unknown Workshop theme \"" + id + "\"; using vanilla");
        return themes.get(WorkshopTheme.CURRENT_VANILLA.id());
    }

    private static boolean modLoaded(String mod) {
        // Any runtime failure from the loader query counts as "not loaded", so a bad auto rule
        // cannot break theme resolution.
        try {
            return ILoaderProvider.get().isModLoaded(mod);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Logs {@code message} once per process — shared by the sprite query for its warn-once. */
    static void warnOnce(String message) {
        // Set.add is false for a repeated message, so only the first occurrence logs. The set is
        // never cleared, so the same problem stays silent across reloads.
        if (warned.add(message)) LOG.warn("[Dimensional Workshop 2] {}", message);
    }

    /** Reloads only when the resource manager or the loaded packs changed. */
    public static synchronized void refresh() {
        Minecraft mc = Minecraft.getInstance();
        // Before the client exists, the built-ins stay in place.
        if (mc == null) return;
        ResourceManager rm = mc.getResourceManager();
        String packs = String.valueOf(mc.options.resourcePacks);
        // The manager is compared by identity and the pack list by its string form; either
        // changing triggers a reload.
        if (rm == loadedFrom && packs.equals(loadedPacks)) return;
        loadedFrom = rm;
        loadedPacks = packs;
        reload(rm);
    }

    private static void reload(ResourceManager rm) {
        // Progress sprites masked from the old resources are made again from the new ones.
        MaskedProgressSprites.clear();
        // Rebuilding from the built-ins means a removed pack file disappears. A pack file with a
        // built-in's id replaces that built-in through put.
        Map<String, ThemeDefinition> loaded = builtIns();

        for (Map.Entry<Identifier, Resource> entry : rm.listResources(
                FOLDER, file -> file.getPath().endsWith(".json")).entrySet()) {
            Identifier file = entry.getKey();
            // Strips the folder and the extension: "mypack:workshop_themes/dark/red.json" becomes
            // "mypack:dark/red".
            String path = file.getPath().substring(FOLDER.length() + 1, file.getPath().length() - ".json".length());
            String id = file.getNamespace() + ":" + path;
            try (Reader reader = entry.getValue().openAsReader()) {
                if (!(JsonParser.parseReader(reader) instanceof JsonObject json)) {
                    warnOnce(id + ": theme file is not a JSON object; skipped");
                    continue;
                }
                ThemeDefinition def = ThemeDefinition.parse(id, json, ThemeRegistry::warnOnce);
                // Contrast is checked only for pack themes, never for the built-ins.
                def.check().forEach(ThemeRegistry::warnOnce);
                loaded.put(id, def);
            } catch (Exception e) {
                warnOnce(id + ": theme file could not be read (" + e.getMessage() + "); skipped");
            }
        }

        themes = loaded;
        // Resets first, so deleting the auto file restores the built-in mapping.
        autoRules = ThemeChoice.DEFAULT_AUTO;
        rm.getResource(AUTO_FILE).ifPresent(resource -> {
            try (Reader reader = resource.openAsReader()) {
                List<ThemeChoice.AutoRule> rules = new ArrayList<>();
                // Any missing or wrongly typed field throws. autoRules is assigned only after
                // every rule parses, so one bad rule rejects the whole file.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement el : root.getAsJsonArray("rules")) {
                    JsonObject rule = el.getAsJsonObject();
                    List<String> mods = new ArrayList<>();
                    rule.getAsJsonArray("mods").forEach(m -> mods.add(m.getAsString()));
                    rules.add(new ThemeChoice.AutoRule(mods, rule.get("theme").getAsString()));
                }
                autoRules = List.copyOf(rules);
            } catch (Exception e) {
                warnOnce(AUTO_FILE + " could not be read (" + e.getMessage() + "); using the built-in mapping");
            }
        });
    }
}
