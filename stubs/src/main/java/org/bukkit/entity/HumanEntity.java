// Stand-in for Bukkit's HumanEntity: a player as Paper plugins see it.
package org.bukkit.entity;

public interface HumanEntity {
    String getName();
}
