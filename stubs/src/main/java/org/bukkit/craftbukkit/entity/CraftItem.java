// Stand-in for CraftBukkit's CraftItem: the Bukkit side of a dropped item.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.item.ItemEntity;

import org.bukkit.entity.Item;

public class CraftItem extends CraftEntity implements Item {
    public CraftItem(ItemEntity item) { super(item); }

    @Override
    public ItemEntity getHandle() { return (ItemEntity) super.getHandle(); }
}
