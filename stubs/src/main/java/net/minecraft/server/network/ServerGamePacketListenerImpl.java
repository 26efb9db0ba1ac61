// Stand-in for Minecraft's ServerGamePacketListenerImpl: a logged-in player's connection, as the
// player list hands it to Fabric's connection events. It knows whether the client has the mod, as
// the channels a client registers tell a server, prints the vanilla packets it is sent, and handles the
// recipe book's placement packet, which a Paper server first tells its plugins of.
package net.minecraft.server.network;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundPlaceGhostRecipePacket;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.RecipeBookMenu;

import org.bukkit.craftbukkit.event.CraftEventFactory;

public class ServerGamePacketListenerImpl {
    /** The host's maker of the mod's client for a player whose client has the mod; it may make none. */
    public static Function<ServerPlayer, Minecraft> clientMaker = player -> null;
    public ServerPlayer player;
    /** Whether the client has the mod, and so takes its payloads and menus; a vanilla client does not. */
    public final boolean moddedClient;
    /** The client the console plays for this player; null for a vanilla one, whose screens are not played. */
    public final Minecraft client;

    public ServerGamePacketListenerImpl(ServerPlayer player, boolean moddedClient) {
        this.player = player;
        this.moddedClient = moddedClient;
        this.client = moddedClient ? clientMaker.apply(player) : null;
    }

    /**
     * A recipe-book placement: into the open recipe-book menu it names, for a recipe the player
     * knows; a recipe the items cannot make is shown as a ghost recipe.
     */
    public void handlePlaceRecipe(ServerboundPlaceRecipePacket packet) {
        if (player.isSpectator() || player.containerMenu.containerId != packet.containerId()
                || !(player.containerMenu instanceof RecipeBookMenu menu) || !menu.stillValid(player)) return;
        var recipe = player.getServer().getRecipeManager().byKey(packet.recipe()).orElse(null);
        if (recipe == null || !player.getRecipeBook().contains(recipe.id())
                || !CraftEventFactory.handleRecipeBookClick(player, packet.recipe().identifier(), packet.useMaxItems())) return;
        if (menu.handlePlacement(packet.useMaxItems(), player.isCreative(), recipe, player.level(), player.getInventory())
                == RecipeBookMenu.PostPlaceAction.PLACE_GHOST_RECIPE && !recipe.value().display().isEmpty())
            send(new ClientboundPlaceGhostRecipePacket(packet.containerId(), recipe.value().display().getFirst()));
    }

    public void send(Object packet) {
        player.getServer().output().accept("[" + player.getPlainTextName() + " packet] " + packet);
    }
}
