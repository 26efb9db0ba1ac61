package com.solvalio.endinv.storage;

import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Tracked containers: a player tags a container with a Storage Tag, the server keeps a snapshot of
 * its contents, refreshes it while the container is loaded, and shows it to those its visibility
 * lets see it.
 */
public final class StorageTracker {
    /** Server ticks between two refreshes of the loaded tracked containers. */
    static final int REFRESH_INTERVAL = 100;

    private StorageTracker() {}

    /** A use of a container with a Storage Tag in hand; asked on both sides, so only the level and the hand are read. */
    public static boolean shouldIntercept(Player player, InteractionHand hand, Level level, BlockPos pos) {
        return StorageTag.isTag(player.getItemInHand(hand)) && level.getBlockEntity(pos) instanceof Container;
    }

    /**
     * Tracks the container the player used a Storage Tag on, which uses the tag up, or takes a new
     * snapshot of one the player already tracks. A container someone else tracks stays theirs,
     * unless an admin tags it.
     */
    public static void onUseBlock(ServerPlayer player, InteractionHand hand, BlockPos pos) {
        ServerLevel level = player.level();
        StorageIndex.Key key = new StorageIndex.Key(level.dimension(), pos);
        TrackedContainer known = StorageIndex.get(key);
        if (known != null && !known.owner().equals(player.getUUID()) && !EndInvManager.isAdmin(player)) {
            player.sendOverlayMessage(Component.literal("This container is tracked by " + known.ownerName()));
            return;
        }
        TrackedContainer tracked = snapshot(level, key, known != null ? known.owner() : player.getUUID(),
                known != null ? known.ownerName() : player.getPlainTextName(), known != null ? known.visibility() : TrackedContainer.Visibility.OWNER);
        if (tracked == null) return;
        StorageIndex.put(tracked);
        if (known == null) player.getItemInHand(hand).shrink(1);
        player.sendOverlayMessage(Component.literal((known == null ? "Tracking " : "Updated ") + tracked.displayName() + " at " + coords(pos)));
    }

    /** Every {@link #REFRESH_INTERVAL} ticks, a new snapshot of each tracked container that is loaded. */
    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % REFRESH_INTERVAL != 0) return;
        for (TrackedContainer container : StorageIndex.snapshots()) {
            ServerLevel level = server.getLevel(container.dimension());
            if (level == null || !level.isLoaded(container.pos())) continue;
            TrackedContainer fresh = snapshot(level, container.key(), container.owner(), container.ownerName(), container.visibility());
            if (fresh != null) StorageIndex.put(fresh);
        }
    }

    /** The container's contents now, direct and inside the items that hold others; null when no container stands there. */
    private static TrackedContainer snapshot(ServerLevel level, StorageIndex.Key key, UUID owner, String ownerName,
                                             TrackedContainer.Visibility visibility) {
        if (!(level.getBlockEntity(key.pos()) instanceof Container container)) return null;
        Map<ItemKey, Integer> direct = new LinkedHashMap<>();
        Map<ItemKey, Integer> nested = new LinkedHashMap<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;
            direct.merge(ItemKey.asKey(stack), stack.getCount(), Integer::sum);
            for (ItemStack inner : stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).nonEmptyItems())
                nested.merge(ItemKey.asKey(inner), inner.getCount(), Integer::sum);
        }
        String name = container instanceof MenuProvider named ? named.getDisplayName().getString() : "Container";
        return new TrackedContainer(key.dimension(), key.pos(), owner, ownerName, name, visibility, kinds(direct), kinds(nested),
                System.currentTimeMillis());
    }

    private static List<ItemStackLike> kinds(Map<ItemKey, Integer> counts) {
        return counts.entrySet().stream().limit(TrackedContainer.MAX_KINDS).map(e -> ItemStackLike.asKey(e.getKey(), e.getValue())).toList();
    }

    /** The tracked containers {@code player} may see, as one copy of the index's snapshots. */
    public static List<TrackedContainer> visibleIndex(ServerPlayer player) {
        Scoreboard scoreboard = player.getServer().getScoreboard();
        PlayerTeam team = scoreboard.getPlayersTeam(player.getPlainTextName());
        return StorageIndex.snapshots().stream().filter(container -> switch (container.visibility()) {
            case PUBLIC -> true;
            // The owner's team as the scoreboard has it now.
            case TEAM -> container.owner().equals(player.getUUID()) || team != null && team == scoreboard.getPlayersTeam(container.ownerName());
            case OWNER -> container.owner().equals(player.getUUID());
        }).toList();
    }

    /** Sets who may see the tracked container; its owner or an admin only. The message says what happened. */
    static String setVisibility(ServerPlayer player, StorageIndex.Key key, TrackedContainer.Visibility visibility) {
        TrackedContainer container = StorageIndex.get(key);
        if (container == null) return "No tracked container at " + coords(key.pos());
        if (!container.owner().equals(player.getUUID()) && !EndInvManager.isAdmin(player))
            return "Only the container's owner or an admin may change who sees it";
        StorageIndex.put(new TrackedContainer(container.dimension(), container.pos(), container.owner(), container.ownerName(),
                container.displayName(), visibility, container.items(), container.nested(), container.updated()));
        return container.displayName() + " at " + coords(key.pos()) + " is now visible to " + visibility.name().toLowerCase(Locale.ROOT);
    }

    /** A position as "x y z". */
    public static String coords(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
