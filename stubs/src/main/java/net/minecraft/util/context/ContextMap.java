// Stand-in for Minecraft's ContextMap: what a slot display may look up while it resolves; here the level.
package net.minecraft.util.context;

import net.minecraft.world.level.Level;

public record ContextMap(Level level) { }
