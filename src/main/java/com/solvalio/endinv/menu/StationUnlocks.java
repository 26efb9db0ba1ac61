package com.solvalio.endinv.menu;

import com.solvalio.endinv.options.ServerConfigs;

/** Whether the stations are free on this server: no unlock item is needed and nothing wears. */
public final class StationUnlocks {
    private StationUnlocks() {
    }

    public static boolean free() {
        return ServerConfigs.FREE_STATIONS.get();
    }
}
