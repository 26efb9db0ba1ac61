// Stand-in for Paper's PlayerRecipeBookClickEvent: a player clicked a recipe in the recipe book, to
// be placed once or as many times as fit; a listener that cancels it keeps the server from placing it.
package com.destroystokyo.paper.event.player;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerRecipeBookClickEvent extends Event implements Cancellable {
    private final Player player;
    private final NamespacedKey recipe;
    private final boolean makeAll;
    private boolean cancelled;

    public PlayerRecipeBookClickEvent(Player player, NamespacedKey recipe, boolean makeAll) {
        this.player = player;
        this.recipe = recipe;
        this.makeAll = makeAll;
    }

    public Player getPlayer() { return player; }
    public NamespacedKey getRecipe() { return recipe; }
    public boolean isMakeAll() { return makeAll; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
