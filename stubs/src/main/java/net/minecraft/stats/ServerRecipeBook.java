// Stand-in for Minecraft's ServerRecipeBook: the recipes a player has unlocked. The game unlocks them
// by advancements, which the stand-in has none of; its players know every recipe, as after
// /recipe give <player> *.
package net.minecraft.stats;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.Recipe;

public class ServerRecipeBook {
    private final ServerPlayer player;

    public ServerRecipeBook(ServerPlayer player) { this.player = player; }

    public boolean contains(ResourceKey<Recipe<?>> recipe) { return player.getServer().getRecipeManager().byKey(recipe).isPresent(); }
}
