// Stand-in for Bukkit's Player: an online player; plugin messages go to their client.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, Entity {
    void sendPluginMessage(Plugin source, String channel, byte[] message);
    Set<String> getListeningPluginChannels();
}
