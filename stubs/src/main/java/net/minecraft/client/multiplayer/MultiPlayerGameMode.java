// Stand-in for Minecraft's MultiPlayerGameMode: the client's clicks in its open menu, sent to the
// server, which acts on its own menu and sends the changes back.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) { this.connection = connection; }

    /**
     * Ignores the player and clicks only the server's menu, at once; Minecraft clicks the client's
     * menu too and sends a packet.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = serverMenu(containerId);
        if (menu == null) return;
        menu.clicked(slotId, button, input, connection.serverPlayer());
        menu.broadcastChanges();
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverMenu(containerId);
        if (menu != null && menu.clickMenuButton(connection.serverPlayer(), buttonId)) menu.broadcastChanges();
    }

    private AbstractContainerMenu serverMenu(int containerId) {
        ServerPlayer player = connection.serverPlayer();
        AbstractContainerMenu menu = player.containerMenu;
        return menu.containerId == containerId && menu.stillValid(player) ? menu : null;
    }
}
