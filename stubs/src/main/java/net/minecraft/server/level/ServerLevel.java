// Stand-in for Minecraft's ServerLevel: the overworld of the in-process server, with its saved data.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.SavedDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final SavedDataStorage dataStorage;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final GameRules gameRules = new GameRules();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
        this.dataStorage = new SavedDataStorage(server.getWorldPath().resolve("data"));
    }

    public MinecraftServer getServer() { return server; }
    public GameRules getGameRules() { return gameRules; }
    public SavedDataStorage getDataStorage() { return dataStorage; }
    public RegistryAccess registryAccess() { return registryAccess; }
    @Override public boolean isClientSide() { return false; }
}
