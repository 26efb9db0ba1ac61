package com.solvalio.endinv.client.gui.workshop;

import java.util.Locale;
import java.util.Optional;

/** Where the workshop places its station gauges, tabs, sources and page around the framed panel. */
public enum WorkshopArrangement {
    CLASSIC,
    DOCKED,
    SIDE_COLUMN,
    RACK,
    TOP_ROW;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * A null or unknown id gives empty. The id is trimmed and lower-cased first, so " Rack "
     * matches RACK.
     */
    public static Optional<WorkshopArrangement> byId(String id) {
        if (id == null) return Optional.empty();
        for (WorkshopArrangement candidate : values()) {
            if (candidate.id().equals(id.trim().toLowerCase(Locale.ROOT))) return Optional.of(candidate);
        }
        return Optional.empty();
    }
}
