// Stand-in for CraftBukkit's CraftDamageSource: the Bukkit side of a server damage source.
package org.bukkit.craftbukkit.damage;

import net.minecraft.world.damagesource.DamageSource;

public record CraftDamageSource(DamageSource getHandle) implements org.bukkit.damage.DamageSource { }
