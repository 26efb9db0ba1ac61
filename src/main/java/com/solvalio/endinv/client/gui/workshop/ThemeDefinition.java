package com.solvalio.endinv.client.gui.workshop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * One Workshop theme — its sprite roles, colors and decorations.
 *
 * <p>Everything a theme draws is looked up here by role; a part whose role has no sprite is drawn in code
 * with the palette instead.
 */
public record ThemeDefinition(
        String id,
        String name,
        WorkshopTheme base,
        WorkshopArrangement arrangement,
        Map<String, String> sprites,
        Palette palette,
        List<Decoration> decorations) {

    /** The sprite roles a theme may declare; anything else is a pack typo worth a warn-once. */
    public static final List<String> SPRITE_ROLES = List.of(
            "panel", "inventory_panel", "slot",
            "source_tab", "source_tab_selected",
            "station_button", "station_button_selected",
            "category_tab", "category_tab_selected");

    /** The anchor names a decoration may use. */
    public static final List<String> ANCHORS = List.of(
            "panel", "header", "inventory", "source_row", "station_row");

    /**
     * Copies both collections so the record cannot change after construction. Map.copyOf and
     * List.copyOf reject null entries, and the copied map does not keep the parser's insertion
     * order; sprites are only ever looked up by role.
     */
    public ThemeDefinition {
        sprites = Map.copyOf(sprites);
        decorations = List.copyOf(decorations);
    }

    /** Colors a theme draws with. */
    public record Palette(
            int panel, int panelLight, int panelShadow, int outline,
            int slot, int slotDark, int slotLight,
            int tab, int tabLight,
            int label, int labelOnDark,
            int accent) {

        /**
         * Keys are the JSON snake_case names. A missing key keeps the base color, and an
         * unrecognised key is ignored without a warning. For example, {"accent": 0xFFFF0000}
         * replaces only accent.
         */
        public Palette withAll(Map<String, Integer> overrides) {
            return new Palette(
                    overrides.getOrDefault("panel", panel),
                    overrides.getOrDefault("panel_light", panelLight),
                    overrides.getOrDefault("panel_shadow", panelShadow),
                    overrides.getOrDefault("outline", outline),
                    overrides.getOrDefault("slot", slot),
                    overrides.getOrDefault("slot_dark", slotDark),
                    overrides.getOrDefault("slot_light", slotLight),
                    overrides.getOrDefault("tab", tab),
                    overrides.getOrDefault("tab_light", tabLight),
                    overrides.getOrDefault("label", label),
                    overrides.getOrDefault("label_on_dark", labelOnDark),
                    overrides.getOrDefault("accent", accent));
        }
    }

    /** A decorative sprite drawn over an anchored region. */
    public record Decoration(String sprite, String anchor) {}

    /** The sprite id for a role, or {@code null} to draw that part in code. */
    public String sprite(String role) {
        return sprites.get(role);
    }

    /** The definition of a built-in theme: its own palette, no sprites and no decorations. */
    public static ThemeDefinition builtIn(WorkshopTheme theme) {
        // The switch has no default, so adding a WorkshopTheme constant fails to compile until it
        // gets a palette here.
        Palette palette = switch (theme) {
            case CURRENT_VANILLA -> new Palette(
                    0xFFC6C6C6, 0xFFFFFFFF, 0xFF555555, 0xFF373737,
                    0xFF8B8B8B, 0xFF373737, 0xFFFFFFFF,
                    0xFFA9A9A9, 0xFFE6E6E6,
                    0xFF404040, 0xFFFFFFFF, 0xFF404040);
            case RPG_WORKSHOP -> new Palette( // warm leather panel, gold accents
                    0xFFD6C7A6, 0xFFF1E3C3, 0xFF665945, 0xFF302C37,
                    0xFF999488, 0xFF4C4850, 0xFFF1E3C3,
                    0xFFB9A173, 0xFFE2D2AE,
                    0xFF3B2A1A, 0xFFF1E3C3, 0xFFB9A173);
            case VOID_SANCTUM -> new Palette( // dark stone panel, violet machine accents
                    0xFF241B33, 0xFF54457A, 0xFF100A19, 0xFF06030B,
                    0xFF140F1E, 0xFF05030A, 0xFF4E3F6E,
                    0xFF19122A, 0xFF3A2D57,
                    0xFFEDE6FF, 0xFFEDE6FF, 0xFFC77DFF);
            case POCKET_LAB -> new Palette( // dark panel, cyan research accents
                    0xFF2B3238, 0xFF56636C, 0xFF171B1F, 0xFF080B0D,
                    0xFF1A1F23, 0xFF080B0D, 0xFF3E4A52,
                    0xFF20272C, 0xFF3A464E,
                    0xFFDDF7FB, 0xFFDDF7FB, 0xFF2FD3E0);
            case CLOCKWORK_FOUNDRY -> new Palette( // brass and iron, furnace orange
                    0xFFB98B46, 0xFFEACB86, 0xFF7A5524, 0xFF3A2410,
                    0xFF7E5F36, 0xFF3F2A12, 0xFFE2C48A,
                    0xFFC49452, 0xFFE2BC78,
                    0xFF2A1D0F, 0xFFEFE2C0, 0xFFB5652B);
        };
        // The name is a translation key, not display text.
        return new ThemeDefinition(theme.id(), "theme.emma_endinv." + theme.path(), theme, theme.arrangement(),
                Map.of(), palette, List.of());
    }

    /**
     * Parses a theme JSON.
     *
     * @param warn one human-readable warning per problem — the registry deduplicates them
     */
    public static ThemeDefinition parse(String id, JsonObject json, Consumer<String> warn) {
        // A pack file whose id matches a built-in starts from that built-in, so it only has to
        // list what it changes. An explicit "base" replaces this choice.
        WorkshopTheme base = WorkshopTheme.byName(id).orElse(WorkshopTheme.CURRENT_VANILLA);
        if (json.has("base")) {
            String baseId = string(json.get("base"));
            base = WorkshopTheme.byName(baseId).orElseGet(() -> {
                warn.accept(id + ": unknown base \"" + baseId + "\", using vanilla");
                return WorkshopTheme.CURRENT_VANILLA;
            });
        }
        ThemeDefinition defaults = builtIn(base);
        // Without "name", a built-in id keeps its built-in key. Any other id becomes "theme." plus
        // the id with ':' turned into '.', so "mypack:dark" gives "theme.mypack.dark".
        String name = json.has("name") ? string(json.get("name"))
                : WorkshopTheme.byName(id).isPresent() ? defaults.name : "theme." + id.replace(':', '.');

        WorkshopArrangement arrangement = defaults.arrangement;
        if (json.has("arrangement")) {
            String arrangementId = string(json.get("arrangement"));
            arrangement = WorkshopArrangement.byId(arrangementId).orElseGet(() -> {
                warn.accept(id + ": unknown arrangement \"" + arrangementId + "\", using " + defaults.arrangement.id());
                return defaults.arrangement;
            });
        }

        Map<String, String> sprites = new LinkedHashMap<>();
        // An absent or non-object "sprites" is skipped without a warning.
        if (json.get("sprites") instanceof JsonObject spritesJson) {
            for (Map.Entry<String, JsonElement> e : spritesJson.entrySet()) {
                if (!SPRITE_ROLES.contains(e.getKey())) {
                    warn.accept(id + ": unknown sprite role \"" + e.getKey() + "\"");
                } else if (!validId(string(e.getValue()))) {
                    warn.accept(id + ": bad sprite id \"" + string(e.getValue()) + "\" for " + e.getKey());
                } else {
                    sprites.put(e.getKey(), string(e.getValue()));
                }
            }
        }

        Map<String, Integer> colors = new LinkedHashMap<>();
        // Both sections feed one map, and "text" is read second, so a key in both takes its "text"
        // value. Key names are not checked here; unknown ones are silently dropped by withAll.
        for (String section : new String[] {"colors", "text"}) {
            if (!(json.get(section) instanceof JsonObject colorsJson)) continue;
            for (Map.Entry<String, JsonElement> e : colorsJson.entrySet()) {
                Integer color = color(string(e.getValue()));
                if (color == null) {
                    warn.accept(id + ": bad color \"" + string(e.getValue()) + "\" for " + e.getKey());
                } else {
                    colors.put(e.getKey(), color);
                }
            }
        }

        List<Decoration> decorations = new ArrayList<>();
        if (json.has("decorations") && json.get("decorations").isJsonArray()) {
            for (JsonElement el : json.getAsJsonArray("decorations")) {
                if (!(el instanceof JsonObject d) || !d.has("sprite") || !validId(string(d.get("sprite")))) {
                    warn.accept(id + ": a decoration needs a valid \"sprite\"");
                    continue;
                }
                // A decoration without an anchor covers the whole panel.
                String anchor = d.has("anchor") ? string(d.get("anchor")) : "panel";
                if (!ANCHORS.contains(anchor)) {
                    warn.accept(id + ": unknown decoration anchor \"" + anchor + "\"");
                    continue;
                }
                decorations.add(new Decoration(string(d.get("sprite")), anchor));
            }
        }

        return new ThemeDefinition(id, name, base, arrangement, sprites, defaults.palette.withAll(colors), decorations);
    }

    private static String string(JsonElement e) {
        // Absent, null, object and array values all become "", so callers never receive null.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** Whether {@code id} has the shape of a namespaced resource id. */
    static boolean validId(String id) {
        // Requires a lower-case namespace, a colon and a non-empty path. "mypack:gui/frame"
        // passes; "frame", "Gui:x" and "" fail.
        return id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+");
    }

    /** A {@code #RRGGBB} (opaque) or {@code #AARRGGBB} color, or {@code null}. */
    static Integer color(String s) {
        if (!s.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) return null;
        // Parsed as a long because eight hex digits can exceed Integer.MAX_VALUE; the int cast
        // keeps the bits. "#80FF0000" gives 0x80FF0000, and "#FF0000" gains full alpha to give
        // 0xFFFF0000.
        long v = Long.parseLong(s.substring(1), 16);
        return (int) (s.length() == 7 ? 0xFF000000L | v : v);
    }

    // --- Contrast (WCAG relative luminance) ---

    /** The WCAG contrast ratio between two colors, in [1, 21]. */
    public static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        // The +0.05 keeps the ratio finite. Equal colors give 1, and black against white gives
        // 1.05 / 0.05 = 21.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /**
     * Alpha is ignored, so a translucent color is judged as if it were opaque.
     */
    private static double luminance(int argb) {
        double r = channel((argb >> 16) & 0xFF);
        double g = channel((argb >> 8) & 0xFF);
        double b = channel(argb & 0xFF);
        return 0.2126 * r + 0.7152 * g + 0.0722 * b;
    }

    private static double channel(int c) {
        double v = c / 255.0;
        // Converts a gamma-encoded sRGB channel to linear light before weighting; values at or
        // below 0.04045 use the linear segment.
        return v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
    }

    /**
     * Contrast findings for this theme, as warn-once lines: the label against the panel, and
     * label_on_dark against slot_dark, each held to 4.5:1.
     */
    public List<String> check() {
        List<String> problems = new ArrayList<>();
        // 4.5:1 is the WCAG AA level for normal-size text.
        if (contrast(palette.label(), palette.panel()) < 4.5) {
            problems.add(id + ": label text has contrast "
                    + String.format(Locale.ROOT, "%.1f", contrast(palette.label(), palette.panel()))
                    + ":1 against the panel (needs 4.5:1)");
        }
        if (contrast(palette.labelOnDark(), palette.slotDark()) < 4.5) {
            problems.add(id + ": label_on_dark text has contrast below 4.5:1 against slot_dark");
        }
        return problems;
    }
}
