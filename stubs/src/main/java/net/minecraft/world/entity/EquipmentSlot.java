// Stand-in for Minecraft's EquipmentSlot: the places an item can be worn or held.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
