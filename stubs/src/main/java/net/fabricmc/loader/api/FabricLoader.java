// Stand-in for Fabric Loader's FabricLoader: the mods the loader found. The console host names the
// mod whose fabric.mod.json it reads and the mods it plays itself, those the mod depends on.
package net.fabricmc.loader.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> mods = ConcurrentHashMap.newKeySet();

    private FabricLoader() { }

    public static FabricLoader getInstance() { return INSTANCE; }

    public boolean isModLoaded(String id) { return mods.contains(id); }

    /** The host found this mod. */
    public void found(String id) { mods.add(id); }
}
