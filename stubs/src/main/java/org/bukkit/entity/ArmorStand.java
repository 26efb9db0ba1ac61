// Stand-in for Bukkit's ArmorStand: an armor stand.
package org.bukkit.entity;

public interface ArmorStand extends Entity { }
