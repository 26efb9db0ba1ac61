// Stand-in for CraftBukkit's CraftEventFactory: where the server tells plugins of what happens: a
// player joining or leaving, an entity hurt, an item dropped, a recipe-book click. Without a Paper
// server it tells no one.
package org.bukkit.craftbukkit.event;

import com.destroystokyo.paper.event.player.PlayerRecipeBookClickEvent;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.damage.CraftDamageSource;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftItem;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class CraftEventFactory {
    private CraftEventFactory() { }

    private static <T extends Event> T call(T event) {
        return Bukkit.getServer() == null ? event : Bukkit.getServer().getPluginManager().callEvent(event);
    }

    public static void callPlayerJoin(ServerPlayer player) {
        if (Bukkit.getServer() != null) call(new PlayerJoinEvent(player.getBukkitEntity()));
    }

    public static void callPlayerQuit(ServerPlayer player) {
        if (Bukkit.getServer() != null) call(new PlayerQuitEvent(player.getBukkitEntity()));
    }

    /** False when a plugin cancelled the damage. */
    public static boolean handleEntityDamage(Entity entity, DamageSource source) {
        return Bukkit.getServer() == null || !call(new EntityDamageEvent(CraftEntity.of(entity), new CraftDamageSource(source))).isCancelled();
    }

    /** False when a plugin cancelled the drop's spawn. */
    public static boolean handleItemSpawn(ItemEntity item) {
        return Bukkit.getServer() == null || !call(new ItemSpawnEvent(new CraftItem(item))).isCancelled();
    }

    /** False when a plugin cancelled the recipe book's placement of the recipe. */
    public static boolean handleRecipeBookClick(ServerPlayer player, Identifier recipe, boolean makeAll) {
        return Bukkit.getServer() == null || !call(new PlayerRecipeBookClickEvent(player.getBukkitEntity(),
                new NamespacedKey(recipe.getNamespace(), recipe.getPath()), makeAll)).isCancelled();
    }
}
