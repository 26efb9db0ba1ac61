// Stand-in for Minecraft's EntityEquipment: an empty holder; a player's armour and offhand stay in
// its Inventory's slots 36-40 here.
package net.minecraft.world.entity;

public class EntityEquipment { }
