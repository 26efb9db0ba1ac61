// Stand-in for CraftBukkit's CraftPlayer: the Bukkit side of a server player.
package org.bukkit.craftbukkit.entity;

import net.minecraft.server.level.ServerPlayer;

import org.bukkit.entity.HumanEntity;

public class CraftPlayer implements HumanEntity {
    private final ServerPlayer handle;

    public CraftPlayer(ServerPlayer handle) {
        this.handle = handle;
    }

    public ServerPlayer getHandle() { return handle; }
    @Override public String getName() { return handle.getPlainTextName(); }
}
