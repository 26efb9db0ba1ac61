// Stand-in for Fabric Loader's FabricLoader: the mods the loader found and the game's folders. The
// console host names the mod whose fabric.mod.json it reads and the mods it plays itself, those the
// mod depends on; its game folder is the world folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> mods = ConcurrentHashMap.newKeySet();
    private Path gameDir = Path.of(".");

    private FabricLoader() { }

    public static FabricLoader getInstance() { return INSTANCE; }

    public boolean isModLoaded(String id) { return mods.contains(id); }

    public Path getGameDir() { return gameDir; }
    public Path getConfigDir() { return gameDir.resolve("config"); }

    /** The host's game folder: the console's world folder. */
    public void gameDir(Path dir) { gameDir = dir; }

    /** The host found this mod. */
    public void found(String id) { mods.add(id); }
}
