// Stand-in for Bukkit's Messenger: the plugin channels plugins listen on and send on.
package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Messenger {
    private final Map<String, PluginMessageListener> incoming = new HashMap<>();
    private final Set<String> outgoing = new HashSet<>();

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) { incoming.put(channel, listener); }
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.add(channel); }

    public boolean isIncomingChannelRegistered(Plugin plugin, String channel) { return incoming.containsKey(channel); }
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) { return outgoing.contains(channel); }

    /** A message a client sent: its channel's listener gets it; one on an unknown channel is dropped. */
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        PluginMessageListener listener = incoming.get(channel);
        if (listener != null) listener.onPluginMessageReceived(channel, source, message);
    }
}
