/*
 * Lists the five built-in workshop themes, each pairing a short path with a layout arrangement and
 * exposing a namespaced id. Lookup is forgiving, and normalization turns any theme string into a
 * lowercase namespaced id.
 */
package com.solvalio.endinv.client.gui.workshop;

import java.util.Locale;
import java.util.Optional;

public enum WorkshopTheme {
    CURRENT_VANILLA("vanilla", WorkshopArrangement.CLASSIC),
    RPG_WORKSHOP("arcane", WorkshopArrangement.DOCKED),
    VOID_SANCTUM("void", WorkshopArrangement.SIDE_COLUMN),
    POCKET_LAB("lab", WorkshopArrangement.RACK),
    CLOCKWORK_FOUNDRY("foundry", WorkshopArrangement.TOP_ROW);

    public static final String NAMESPACE = "emma_endinv";
    private final String path;
    private final WorkshopArrangement arrangement;

    WorkshopTheme(String path, WorkshopArrangement arrangement) {
        this.path = path;
        this.arrangement = arrangement;
    }

    public String id() {
        return NAMESPACE + ':' + path;
    }

    public String path() {
        return path;
    }

    public WorkshopArrangement arrangement() {
        return arrangement;
    }

    /**
     * The input is trimmed and matched, ignoring case, against the constant name, the full id or
     * the path; " VOID " finds VOID_SANCTUM through its path. A null name gives empty.
     */
    public static Optional<WorkshopTheme> byName(String name) {
        if (name == null)
            return Optional.empty();
        String n = name.trim();
        for (WorkshopTheme theme : values()) {
            if (theme.name().equalsIgnoreCase(n) || theme.id().equalsIgnoreCase(n)
                    || theme.path.equalsIgnoreCase(n))
                return Optional.of(theme);
        }
        return Optional.empty();
    }

    /**
     * id must not be null, because trim is called on it directly.
     */
    public static String normalizeId(String id) {
        String n = id.trim().toLowerCase(Locale.ROOT);
        Optional<WorkshopTheme> builtIn = byName(n);
        if (builtIn.isPresent())
            return builtIn.get().id();
        // Unknown ids keep an existing namespace ("pack:foo") or get this one ("foo" becomes
        // "emma_endinv:foo"); built-ins come back in their canonical form, so "Arcane" gives
        // "emma_endinv:arcane".
        return n.contains(":") ? n : NAMESPACE + ':' + n;
    }
}
