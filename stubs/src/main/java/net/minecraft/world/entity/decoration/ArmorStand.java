// Stand-in for Minecraft's ArmorStand: a hit breaks it into an armor stand item and the item it held.
package net.minecraft.world.entity.decoration;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.bukkit.craftbukkit.event.CraftEventFactory;

public class ArmorStand extends Entity {
    private ItemStack held = ItemStack.EMPTY;

    public ArmorStand(Level level) { super(level, UUID.randomUUID()); }

    public void setItemInHand(ItemStack stack) { held = stack; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // One hit breaks it here, where the game's needs two quick hits and drops every worn and
        // held item.
        if (isRemoved() || !CraftEventFactory.handleEntityDamage(this, source)) return false;
        discard();
        spawnAtLocation(level, new ItemStack(Items.ARMOR_STAND));
        if (!held.isEmpty()) spawnAtLocation(level, held);
        held = ItemStack.EMPTY;
        return true;
    }

    @Override
    public Component getName() { return Component.literal("Armor Stand"); }
}
