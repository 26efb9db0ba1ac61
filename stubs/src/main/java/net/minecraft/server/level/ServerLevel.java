// Stand-in for Minecraft's ServerLevel: the overworld of the in-process server, with its saved data
// and the entities in it (not saved with the world).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.bukkit.craftbukkit.event.CraftEventFactory;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final SavedDataStorage dataStorage;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final GameRules gameRules = new GameRules();
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
        this.dataStorage = new SavedDataStorage(server.getWorldPath().resolve("data"));
    }

    public MinecraftServer getServer() { return server; }

    /** Puts the entity into the world; a dropped item is told to the console. */
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof ItemEntity item && !CraftEventFactory.handleItemSpawn(item)) return false;
        entities.add(entity);
        if (entity instanceof ItemEntity drop)
            server.output().accept("[world] " + drop.getItem().getCount() + " " + drop.getItem().getHoverName().getString() + " dropped at " + drop.blockPosition().x() + " " + drop.blockPosition().y() + " " + drop.blockPosition().z());
        return true;
    }

    /** The entities in the world that are not removed. */
    public List<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }
    public GameRules getGameRules() { return gameRules; }
    public SavedDataStorage getDataStorage() { return dataStorage; }
    public RegistryAccess registryAccess() { return registryAccess; }
    @Override public boolean isClientSide() { return false; }
}
