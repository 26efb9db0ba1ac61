// Stand-in for Bukkit's DamageSource: what hurt an entity.
package org.bukkit.damage;

public interface DamageSource { }
