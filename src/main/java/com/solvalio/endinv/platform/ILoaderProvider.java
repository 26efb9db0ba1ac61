package com.solvalio.endinv.platform;

import com.solvalio.endinv.ModInfo;

/** What the common code asks of the loader it runs on. */
@FunctionalInterface
public interface ILoaderProvider {
    /** The provider the loader's entrypoint handed in at start. */
    static ILoaderProvider get() {
        return ModInfo.getLoaderProvider();
    }

    /** Whether the loader found the mod with this id. */
    boolean isModLoaded(String modId);
}
