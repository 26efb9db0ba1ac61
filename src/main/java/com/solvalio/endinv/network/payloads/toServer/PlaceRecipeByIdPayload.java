/*
 * Places a recipe into the crafting station of the player's open Workshop menu on the server.
 * handle calls place, which checks, in order, the open menu, the recipe, the station, the lock and
 * limited crafting. The first check that fails returns a message, which is shown as an overlay.
 * place returns an empty string when the recipe is placed. It returns a message when only a ghost
 * recipe could be shown.
 */
package com.solvalio.endinv.network.payloads.toServer;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.menu.Station;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.workshop.PlayerSettlement;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundPlaceGhostRecipePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * A recipe viewer's transfer: place {@code recipe} into the crafting station of the open Workshop
 * menu {@code containerId}, as many times as fit when {@code maxTransfer}. The viewer switches the
 * station before it sends this.
 */
public record PlaceRecipeByIdPayload(int containerId, ResourceKey<Recipe<?>> recipe, boolean maxTransfer) implements ModPacketPayload {
    public static final Type<PlaceRecipeByIdPayload> TYPE = new Type<>(AbstractModInitializer.withModLocation("place_recipe_by_id"));
    /**
     * The recipe key travels as its identifier string, up to 256 characters. The decoder rebuilds
     * it under the recipe registry with Identifier.parse.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlaceRecipeByIdPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> { b.writeVarInt(p.containerId); b.writeUtf(p.recipe.identifier().toString(), 256); b.writeBoolean(p.maxTransfer); },
            b -> new PlaceRecipeByIdPayload(b.readVarInt(), ResourceKey.create(Registries.RECIPE, Identifier.parse(b.readUtf(256))),
                    b.readBoolean()));

    @Override
    public String id() {
        return "place_recipe_by_id";
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Places the recipe on the server; a refusal reaches the player as an overlay message. */
    @Override
    public void handle(ModPacketContext context) {
        // A copy that arrives on a client does nothing.
        if (!(context.player() instanceof ServerPlayer player)) return;
        String refused = place(player);
        // An empty result means nothing needs to be said; any other text explains why the recipe
        // wasn't placed in full.
        if (!refused.isEmpty()) player.sendOverlayMessage(Component.literal(refused));
    }

    /** Fills the open Workshop menu's station for the recipe with it; empty when done, else why not. */
    private String place(ServerPlayer player) {
        // The containerId must match the open menu, so a request meant for a menu that has since
        // closed or been replaced is refused.
        if (!(player.containerMenu instanceof EndlessInventoryMenu menu) || menu.containerId != containerId || !menu.stillValid(player))
            return "Open the Workshop first";
        var holder = player.level().getServer().getRecipeManager().byKey(recipe).orElse(null);
        // An unknown key and a recipe whose ingredients can't be placed get the same message.
        if (holder == null || holder.value().placementInfo().isImpossibleToPlace()) return "Unknown recipe " + recipe.identifier();
        Station station = menu.getActiveStation();
        if (!EndlessInventoryMenu.stationTakes(station, holder.value()))
            return holder.value() instanceof CraftingRecipe ? "The crafting station isn't open" : "The station for this recipe isn't open";
        // Builds the message from the station's enum name: a name such as TWO_WORDS becomes "two
        // words", followed by the display name of the station's unlock item.
        if (!menu.isStationUnlocked(station))
            return "The " + station.name().toLowerCase(Locale.ROOT).replace('_', ' ') + " station is locked; store a "
                    + new ItemStack(station.unlockItem()).getHoverName().getString() + " to unlock it";
        // With limited crafting, only an unlocked recipe can be placed.
        if (player.level().getGameRules().get(GameRules.LIMITED_CRAFTING) && !player.getRecipeBook().contains(holder.id()))
            return "You haven't unlocked this recipe";
        // Counts the placement as player activity, as a recipe-book click would.
        player.resetLastActionTime();
        // The placement runs inside PlayerSettlement.track. The creative flag, the level and the
        // player's inventory are passed through to the menu's handlePlacement.
        var action = PlayerSettlement.track(player, () -> menu.handlePlacement(maxTransfer, player.isCreative(), holder,
                player.level(), player.getInventory()));
        // Any result other than a ghost recipe means the ingredients were moved, so nothing is
        // reported.
        if (action != RecipeBookMenu.PostPlaceAction.PLACE_GHOST_RECIPE) return "";
        // When ingredients are missing, the client is shown the first of the recipe's displays as
        // a ghost, if it has one, and the missing-ingredients message still follows.
        if (!holder.value().display().isEmpty())
            player.connection.send(new ClientboundPlaceGhostRecipePacket(menu.containerId, holder.value().display().getFirst()));
        return "Missing ingredients for " + recipe.identifier();
    }
}
