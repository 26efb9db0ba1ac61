package com.solvalio.endinv.workshop;

import com.solvalio.endinv.ModRegistries;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.options.ServerConfigs;
import com.solvalio.endinv.util.ItemKey;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Periodic per-player check of the selected Workshop against its stock targets. Every
 * transition below a target or back above it goes to the listeners; newly low targets are
 * also posted to chat when both the server config and the player's option allow it.
 * Checks are skipped while the server is overloaded.
 */
public final class StockAlerts {
    public static final int INTERVAL = 20;
    static final int CHAT_ITEMS = 5;

    public record Alert(UUID source, ItemKey item, int count, int target, boolean low) {}

    private static final class State {
        UUID source;
        final Set<ItemKey> low = new HashSet<>();
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    // Notified of every below/recovered transition, whether or not chat is on.
    private static final List<BiConsumer<ServerPlayer, Alert>> LISTENERS = new CopyOnWriteArrayList<>();

    private StockAlerts() {}

    /** Subscribes to the transition stream; closing the handle unsubscribes. */
    public static AutoCloseable subscribe(BiConsumer<ServerPlayer, Alert> listener) {
        // A copy-on-write list lets tick iterate while listeners subscribe or unsubscribe.
        LISTENERS.add(listener);
        return () -> LISTENERS.remove(listener);
    }

    public static void tick(ServerPlayer player) {
        // Each player is checked once every 20 ticks, offset by the UUID hash so players are
        // spread across ticks. floorMod keeps a negative sum in range.
        if (Math.floorMod(player.level().getServer().getTickCount() + player.getUUID().hashCode(), INTERVAL) != 0) return;
        if (WorkshopLoad.overloaded(player.level().getServer())) return;
        // Chat is gated by the server config and the player's option; listeners are not.
        boolean chat = ServerConfigs.STOCK_ALERTS.get() && ModRegistries.NbtAttachments.getSyncedConfig()
                .computeIfAbsent(player).stockAlerts();
        // With nobody to tell, the state is dropped. A later check then reports every low target
        // again as new.
        if (!chat && LISTENERS.isEmpty()) {
            STATES.remove(player.getUUID());
            return;
        }
        var inv = ServerLevelEndInv.getEndInvForPlayer(player).orElse(null);
        if (inv == null) return;
        var state = STATES.computeIfAbsent(player.getUUID(), u -> new State());
        // Switching Workshop clears the low set, so the new source's low targets all alert.
        if (!inv.getUuid().equals(state.source)) {
            state.source = inv.getUuid();
            state.low.clear();
        }
        List<Alert> alerts = new ArrayList<>();
        var targeted = new HashSet<ItemKey>();
        for (var target : inv.getWorkshopPolicy().targets()) {
            var key = target.toKey();
            targeted.add(key);
            int count = inv.count(key);
            boolean low = count < target.count();
            // Only changes between low and not-low produce alerts; a target that stays low alerts
            // once.
            if (low == state.low.contains(key)) continue;
            if (low) state.low.add(key); else state.low.remove(key);
            alerts.add(new Alert(inv.getUuid(), key, count, target.count(), low));
        }
        // Removed targets reset their dedup state.
        state.low.retainAll(targeted);
        if (alerts.isEmpty()) return;
        for (var alert : alerts) {
            for (var listener : LISTENERS) {
                // A failing listener is logged and doesn't stop the other listeners or the chat
                // message.
                try {
                    listener.accept(player, alert);
                } catch (RuntimeException e) {
                    LogUtils.getLogger().error("Workshop stock alert listener failed", e);
                }
            }
        }
        if (chat) {
            // Recoveries go to listeners only; chat shows newly low targets.
            var low = alerts.stream().filter(Alert::low).toList();
            if (!low.isEmpty()) player.sendSystemMessage(message(low));
        }
    }

    /** The bounded, non-spammy message: newly-low targets only. */
    static MutableComponent message(List<Alert> low) {
        var line = Component.literal("[Workshop] Below stock target: ");
        // At most 5 items are named. For example, 8 low targets show 5 names and " and 3 more".
        for (int i = 0; i < Math.min(low.size(), CHAT_ITEMS); i++) {
            var a = low.get(i);
            if (i > 0) line.append(", ");
            line.append(a.item().toStack(1).getHoverName())
                    .append(" " + a.count() + "/" + a.target());
        }
        if (low.size() > CHAT_ITEMS) line.append(" and " + (low.size() - CHAT_ITEMS) + " more");
        return line;
    }

    // Disconnected players drop out; avoids an unbounded map.
    public static void sweep(MinecraftServer server) {
        STATES.keySet().removeIf(u -> server.getPlayerList().getPlayer(u) == null);
    }
}
