// Stand-in for CraftBukkit's CraftPlayer: the Bukkit side of a server player. A plugin message to
// the player is printed; the console's clients are vanilla ones in a Paper server and listen on no
// plugin channel.
package org.bukkit.craftbukkit.entity;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class CraftPlayer extends CraftEntity implements Player {
    public CraftPlayer(ServerPlayer handle) { super(handle); }

    @Override public ServerPlayer getHandle() { return (ServerPlayer) super.getHandle(); }
    @Override public String getName() { return getHandle().getPlainTextName(); }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        getHandle().getServer().output().accept("[" + getName() + " plugin message] " + channel + " (" + message.length + " bytes)");
    }

    @Override public Set<String> getListeningPluginChannels() { return Set.of(); }
}
