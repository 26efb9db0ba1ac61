// Stand-in for Bukkit's Hanging: an entity hung on a block.
package org.bukkit.entity;

public interface Hanging extends Entity { }
