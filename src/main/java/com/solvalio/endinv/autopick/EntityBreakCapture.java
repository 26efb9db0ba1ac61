package com.solvalio.endinv.autopick;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Routes drops from a player breaking entities into their inventory.
 *
 * <p>Two capture windows, both ThreadLocal:
 * <ol>
 *   <li><b>Synchronous</b> ({@link #FRAMES}) — {@link #begin} / {@link #absorbSpawn} / {@link #end} wrap
 *       a call whose drops are spawned inside it.
 *   <li><b>Timed</b> ({@link #TIMED}) — {@link #markTimed} records a broken entity whose loot spawns
 *       later in the same game tick; {@link #absorbTimedSpawn} then claims those drops as they spawn,
 *       within a small distance window.
 * </ol>
 * Both paths are bound to a single (player, broken-entity, level). Explosion-attributed breaks are
 * skipped.
 */
public final class EntityBreakCapture {

    private record Frame(ServerPlayer player, Entity broken, ServerLevel level) {}

    private static final ThreadLocal<ArrayDeque<Frame>> FRAMES = ThreadLocal.withInitial(ArrayDeque::new);

    private EntityBreakCapture() {}

    /**
     * Walks {@code source} → entity → player, gating on the player toggle and on the breaker being
     * in the entity's level. Returns the player who has entity-break auto-pick active and dealt the
     * blow, or {@code null} if the chain doesn't resolve, it's an explosion, the player is a
     * spectator or has infinite materials, or the player's toggle is off.
     */
    @Nullable
    public static ServerPlayer attributedPlayer(Entity broken, @Nullable DamageSource source) {
        if (source == null) return null;
        // Explosion-attributed breaks are never captured.
        if (source.is(DamageTypeTags.IS_EXPLOSION)) return null;
        if (!(source.getEntity() instanceof ServerPlayer player)) return null;
        if (player.isSpectator() || player.hasInfiniteMaterials()) return null;
        if (!(broken.level() instanceof ServerLevel origin)) return null;
        // Breaks dealt from another level are not captured.
        if (player.level() != origin) return null;

        return AutoPickHelper.isEntityBreakEnabled(player) ? player : null;
    }

    /**
     * Opens a capture window for {@code broken}/{@code source} and returns whether one was actually
     * opened. Caller MUST pass the result to a matching {@link #end(boolean)} so the stack never desyncs.
     *
     * <p>If the entity is already removed or no player is attributed, we return {@code false}
     * and the caller drops normally.
     */
    public static boolean begin(Entity broken, @Nullable DamageSource source) {
        // No window for an already-removed entity; end(false) then does nothing.
        if (broken.isRemoved()) return false;
        ServerPlayer player = attributedPlayer(broken, source);
        if (player == null) return false;

        // attributedPlayer returns non-null only when broken.level() is a ServerLevel, so this
        // cast holds.
        FRAMES.get().push(new Frame(player, broken, (ServerLevel) broken.level()));
        return true;
    }

    /**
     * Closes a prior {@link #begin} call. When {@code opened == false} this is a no-op. Always call
     * this inside a {@code finally} so the window never outlives the frame.
     */
    public static void end(boolean opened) {
        // push adds at the head and poll removes the head, so nested windows close innermost first
        // (LIFO).
        if (opened) FRAMES.get().poll();
    }

    /**
     * Routes a spawning {@link ItemEntity} into the current frame's player if a frame is open for
     * this level and the item has a non-empty stack.
     *
     * <p>Returns {@code true} if the ItemEntity was absorbed (emptied) and should be discarded by
     * the caller; {@code false} means the item didn't fit or there was no frame and the spawn should
     * proceed as vanilla.
     */
    public static boolean absorbSpawn(ServerLevel level, Entity entity) {
        if (!(entity instanceof ItemEntity drop)) return false;
        if (drop.getItem().isEmpty()) return false;

        ArrayDeque<Frame> stack = FRAMES.get();
        // Only the innermost open window can claim drops; outer frames see nothing until it
        // closes.
        Frame frame = stack.peek();
        // A drop spawning in a different level than the open frame is left to spawn normally.
        if (frame == null || frame.level() != level) return false;

        AutoPickHelper.onEntityBreak(frame.player(), frame.broken(), List.of(drop));
        // absorbed == empty stack.
        return drop.getItem().isEmpty();
    }

    // --- Timed capture ----------------------------------------

    // For entities whose loot is not spawned inside the wrapped call but later in the same game
    // tick. We mark the break, then claim matching ItemEntity spawns within the same game tick;
    // whatever doesn't fit simply spawns. Cleared by game-time so a break that drops nothing
    // doesn't linger.
    private record Timed(ServerPlayer player, Entity broken, ServerLevel level, long gameTime) {}

    private static final ThreadLocal<ArrayList<Timed>> TIMED = ThreadLocal.withInitial(ArrayList::new);

    /**
     * Compared against squared distance, so 16.0 means drops within 4 blocks of the broken
     * entity's current position.
     */
    private static final double TIMED_RADIUS_SQR = 16.0; // ItemEntity spawns near the broken entity

    /**
     * Arms the timed-capture window for {@code broken}/{@code source} if a player is attributed
     * (see {@link #attributedPlayer}). No-op otherwise (loot drops normally).
     */
    public static void markTimed(Entity broken, @Nullable DamageSource source) {
        ServerPlayer player = attributedPlayer(broken, source);
        if (player == null) return;
        ServerLevel level = (ServerLevel) broken.level();
        ArrayList<Timed> list = TIMED.get();
        // Drop stale entries (other game time) cheaply on each insert.
        list.removeIf(t -> t.gameTime() != level.getGameTime());
        list.add(new Timed(player, broken, level, level.getGameTime()));
    }

    /**
     * Tries to claim a spawning {@link ItemEntity} for the most-recently-marked timed break that is
     * near it in this tick. Returns {@code true} if it was absorbed (and emptied) — caller discards
     * it; {@code false} otherwise and the item enters the world normally.
     */
    public static boolean absorbTimedSpawn(ServerLevel level, ItemEntity drop) {
        ArrayList<Timed> list = TIMED.get();
        // Empty stacks are never claimed, and an empty list skips the cleanup pass.
        if (list.isEmpty() || drop.getItem().isEmpty()) return false;
        // Invalidate everything not from this tick before matching.
        list.removeIf(t -> t.gameTime() != t.level().getGameTime());
        // Walks newest-first, so the latest matching break claims the drop even when several
        // marked entities are close together.
        for (int i = list.size() - 1; i >= 0; i--) {
            Timed t = list.get(i);
            if (t.level() != level) continue;
            if (t.broken().position().distanceToSqr(drop.position()) > TIMED_RADIUS_SQR) continue;
            AutoPickHelper.onEntityBreak(t.player(), t.broken(), List.of(drop));
            // Stops at the first match: whatever doesn't fit spawns normally and is never offered
            // to an older entry.
            return drop.getItem().isEmpty();
        }
        return false;
    }

    /** True when no synchronous capture window is open. */
    public static boolean idle() {
        // Timed entries are not considered here.
        return FRAMES.get().isEmpty();
    }
}
