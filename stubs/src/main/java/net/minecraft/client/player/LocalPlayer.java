// Stand-in for Minecraft's LocalPlayer: the player as its own client has it, with its own inventory
// and open menu, kept in step by what the server sends.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;
    private final ClientRecipeBook recipeBook = new ClientRecipeBook();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name, UUID uuid, ClientPacketListener connection) {
        super(level, name, uuid);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public ClientRecipeBook getRecipeBook() { return recipeBook; }

    /** Closes the open menu and its screen here and tells the server. */
    public void closeContainer() {
        connection.closeContainer(containerMenu.containerId);
        containerMenu = inventoryMenu;
        minecraft.gui.setScreen(null);
    }
}
