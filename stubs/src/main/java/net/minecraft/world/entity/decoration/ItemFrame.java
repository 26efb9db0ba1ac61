// Stand-in for Minecraft's ItemFrame: a hit drops the item it shows; a hit on an empty frame breaks
// it into an item frame item.
package net.minecraft.world.entity.decoration;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.bukkit.craftbukkit.event.CraftEventFactory;

public class ItemFrame extends BlockAttachedEntity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemFrame(Level level) { super(level); }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isRemoved() && !CraftEventFactory.handleEntityDamage(this, source)) return false;
        // An explosion here also just pops the item out, where the game's frame breaks outright
        // and drops both the frame and its item.
        if (isRemoved() || item.isEmpty()) return super.hurtServer(level, source, amount);
        spawnAtLocation(level, item);
        item = ItemStack.EMPTY;
        return true;
    }

    @Override
    public void dropItem(ServerLevel level, Entity breaker) { spawnAtLocation(level, new ItemStack(Items.ITEM_FRAME)); }

    @Override
    public Component getName() { return Component.literal("Item Frame"); }
}
