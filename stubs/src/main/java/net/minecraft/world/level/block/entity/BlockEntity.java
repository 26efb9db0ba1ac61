// Stand-in for Minecraft's BlockEntity: the data of a block that holds some, such as a chest's items.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity { }
