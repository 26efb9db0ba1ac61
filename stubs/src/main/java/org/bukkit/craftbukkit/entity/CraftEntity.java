// Stand-in for CraftBukkit's CraftEntity: the Bukkit side of a server entity, with its persistent
// data and Folia scheduler; armor stands and item frames get their own kinds.
package org.bukkit.craftbukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class CraftEntity implements org.bukkit.entity.Entity {
    private final Entity entity;
    /** The persistent data, by key; whole numbers are the only kind kept here. */
    private final Map<String, Long> data = new HashMap<>();
    private final EntityScheduler scheduler = new EntityScheduler();

    public CraftEntity(Entity entity) { this.entity = entity; }

    /** The Bukkit view of a server entity. */
    public static CraftEntity of(Entity entity) {
        return switch (entity) {
            case ArmorStand stand -> new CraftArmorStand(stand);
            case ItemFrame frame -> new CraftItemFrame(frame);
            case ItemEntity item -> new CraftItem(item);
            default -> new CraftEntity(entity);
        };
    }

    public Entity getHandle() { return entity; }

    /** The persistent data as the entity's save keeps it. */
    public Map<String, Long> persistentValues() { return data; }

    @Override public EntityScheduler getScheduler() { return scheduler; }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return new PersistentDataContainer() {
            @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) { return type.type().cast(data.get(key.toString())); }
            @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { data.put(key.toString(), (Long) value); }
        };
    }

    static final class CraftArmorStand extends CraftEntity implements org.bukkit.entity.ArmorStand {
        CraftArmorStand(ArmorStand stand) { super(stand); }
    }

    static final class CraftItemFrame extends CraftEntity implements org.bukkit.entity.ItemFrame {
        CraftItemFrame(ItemFrame frame) { super(frame); }
    }
}
