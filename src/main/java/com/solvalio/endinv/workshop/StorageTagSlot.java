/*
 * Serves the Storage Tag slot on the server. state finds the player's selected Workshop, checks
 * VIEW, and sums the counts of every key that isTag accepts. take and place perform their action
 * and then call state, so the reply always carries a freshly counted total together with the
 * action's message. recipeText renders the Storage Tag recipe's ingredients as text for the
 * client.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.menu.Station;
import com.solvalio.endinv.storage.StorageTag;
import com.solvalio.endinv.util.ItemKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundPlaceGhostRecipePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Server side of the Storage Tag slot: counts the selected Workshop's Storage Tags, withdraws
 * them one at a time, and places the Storage Tag recipe in the crafting station.
 */
public final class StorageTagSlot {
    private StorageTagSlot() {}

    public record State(int count, boolean canTake, String message) {}

    /**
     * Used both to place the recipe and to build its ingredient text. If the recipe isn't loaded,
     * place refuses and recipeText returns "".
     */
    public static final ResourceKey<Recipe<?>> RECIPE = ResourceKey.create(
            Registries.RECIPE,
            Identifier.fromNamespaceAndPath("emma_endinv", "storage_tag"));

    /** Paper with components that {@link StorageTag} recognises as a tag. */
    public static boolean isTag(ItemKey key) {
        // The cheap item and component checks run before a stack is built for StorageTag.isTag.
        return key.item() == Items.PAPER && !key.components().isEmpty()
                && StorageTag.isTag(key.toStack(1));
    }

    /**
     * A non-empty message is passed through unchanged. The empty message is replaced only when
     * there is no Workshop or the player lacks VIEW, and both cases look the same to the client.
     */
    public static State state(ServerPlayer player, String message) {
        var inv = ServerLevelEndInv.getEndInvForPlayer(player).orElse(null);
        if (inv == null || !WorkshopPermissions.allows(player, inv, SharingRights.Right.VIEW))
            return new State(0, false, message.isEmpty() ? "No Workshop selected" : message);
        // The sum runs over longs and is clamped, so two tag kinds of two billion each report
        // 2147483647 instead of overflowing.
        int count = (int) Math.min(Integer.MAX_VALUE, inv.countsSnapshot().entrySet().stream()
                .filter(e -> isTag(e.getKey())).mapToLong(e -> e.getValue()).sum());
        // canTake needs at least one tag and WITHDRAW on top of VIEW.
        return new State(count, count > 0
                && WorkshopPermissions.allows(player, inv, SharingRights.Right.WITHDRAW), message);
    }

    public static State take(ServerPlayer player) {
        var inv = ServerLevelEndInv.getEndInvForPlayer(player).orElse(null);
        if (inv == null) return state(player, "No Workshop selected");
        if (!WorkshopPermissions.allows(player, inv, SharingRights.Right.WITHDRAW))
            return state(player, "You can't take items from this Workshop");
        // Takes whichever tag key with a count the snapshot yields first; a kind taken down to 0 stays listed.
        var key = inv.countsSnapshot().entrySet().stream().filter(e -> e.getValue() > 0 && isTag(e.getKey()))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        if (key == null) return state(player, "No Storage Tags here");
        // This only rejects early when there is no empty slot and no stack of the same tag. A
        // matching stack that is already full passes here and is caught by the add check below.
        if (player.getInventory().getFreeSlot() < 0 && player.getInventory().findSlotMatchingItem(key.toStack(1)) < 0)
            return state(player, "Your inventory is full");
        // The string returned by the lambda becomes the message shown with the new state.
        String message = PlayerSettlement.track(player, () -> WithdrawalQuotas.scoped(player, () -> {
            var got = inv.takeItem(key, 1);
            if (got.isEmpty()) return "Withdrawal limit reached";
            if (!player.getInventory().add(got)) {
                // When add fails, got is returned to the Workshop so the withdrawn tag isn't lost.
                inv.addItem(got);
                return "Your inventory is full";
            }
            return "Took a Storage Tag";
        }));
        // Pushes the changed inventory to the client before the reply is sent.
        player.containerMenu.broadcastChanges();
        return state(player, message);
    }

    public static State place(ServerPlayer player) {
        // Placement needs the Workshop's own menu, still open and valid for this player.
        if (!(player.containerMenu instanceof EndlessInventoryMenu menu) || !menu.stillValid(player))
            return state(player, "Open the Workshop first");
        if (menu.getActiveStation() != Station.CRAFTING)
            return state(player, "The crafting station isn't open");
        var holder = player.level().getServer().getRecipeManager().byKey(RECIPE).orElse(null);
        // A missing recipe and one that can't be placed give the same answer.
        if (holder == null || holder.value().placementInfo().isImpossibleToPlace())
            return state(player, "Storage Tags can't be crafted on this server");
        // With the limited-crafting game rule on, only recipes in the player's recipe book may be
        // placed.
        if (player.level().getGameRules().get(GameRules.LIMITED_CRAFTING)
                && !player.getRecipeBook().contains(holder.id()))
            return state(player, "You haven't unlocked the Storage Tag recipe");
        player.resetLastActionTime();
        var action = PlayerSettlement.track(player, () -> menu.handlePlacement(false, player.isCreative(),
                holder, player.level(), player.getInventory()));
        // When the menu asks for a ghost recipe, the client is sent the first display of the
        // recipe.
        if (action == RecipeBookMenu.PostPlaceAction.PLACE_GHOST_RECIPE && !holder.value().display().isEmpty())
            player.connection.send(new ClientboundPlaceGhostRecipePacket(menu.containerId, holder.value().display().getFirst()));
        return state(player, "");
    }

    /** The recipe's ingredients as display names, joined with " + ". */
    public static String recipeText(ServerPlayer player) {
        // Without the recipe, the empty string is sent, and the client gets no recipe text.
        var holder = player.level().getServer().getRecipeManager().byKey(RECIPE).orElse(null);
        if (holder == null) return "";
        List<String> parts = new ArrayList<>();
        // Ingredients keep their placement order. For example, one single-item ingredient named
        // "Paper" and one planks ingredient would give "Paper + any Planks".
        for (var ing : holder.value().placementInfo().ingredients()) parts.add(name(ing));
        return String.join(" + ", parts);
    }

    // An ingredient with several items is shown as "any" plus the first item's name without its wood type.
    private static String name(Ingredient ing) {
        // An ingredient with no items is shown as "?".
        var items = ing.items().toList();
        if (items.isEmpty()) return "?";
        String first = new ItemStack(items.getFirst().value()).getHoverName().getString();
        // Only a leading wood name followed by a space is removed, and only once, so "Dark Oak
        // Planks" becomes "any Planks" and a name without a wood prefix stays whole.
        return items.size() > 1
                ? "any " + first.replaceFirst("^(Oak|Spruce|Birch|Acacia|Jungle|Dark Oak|Mangrove|Cherry|Bamboo|Pale Oak|Crimson|Warped) ", "")
                : first;
    }
}
