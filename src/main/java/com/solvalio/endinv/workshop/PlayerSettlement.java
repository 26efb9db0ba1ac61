package com.solvalio.endinv.workshop;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.menu.BrewingState;
import com.solvalio.endinv.menu.FurnaceState;
import com.solvalio.endinv.menu.Station;
import com.solvalio.endinv.options.ServerConfigs;
import com.solvalio.endinv.util.ItemKey;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * <p>Journal of a player's pool deposits and withdrawals that are not yet covered by a
 * durable player save. On the next join, entries the loaded player file never saw are
 * reversed, so a crash between a transfer and the player's save cannot duplicate or
 * lose items.
 *
 * <p>Each player save seals a generation before it is written and settles the ledger up
 * to that generation once the file is durable.
 */
public final class PlayerSettlement {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Player-dat root tag recording the file generation.
	 */
	public static final String NBT_KEY = "emma_endinv_settled_gen";

	/**
	 * Gates stamping and journal recording.
	 */
	private static volatile boolean enabled;

	/**
	 * Generation sealed for each player's in-flight save, until it completes or is abandoned.
	 */
	private static final Map<UUID, Long> STAMP = new ConcurrentHashMap<>();

	/**
	 * The generation backing each player's current file.
	 */
	private static final Map<UUID, Long> FILE_GEN = new ConcurrentHashMap<>();

	/**
	 * The tracking active on this thread, if any (see {@link #track} and {@link #sourceChanged}).
	 */
	private static final ThreadLocal<Tracking> CURRENT = new ThreadLocal<>();

	private PlayerSettlement() {
	}

	/**
	 * Both maps hold per-server state, so they are cleared on each start. The setting is read only
	 * here, and disable() stays in force until the next start.
	 */
	public static void onServerStarted() {
		STAMP.clear();
		FILE_GEN.clear();
		enabled = ServerConfigs.CRASH_SAFE_SAVES.get();
		LOGGER.info("EndInv crash-safe saves {}", enabled ? "on" : "off");
	}

	/**
	 * Whether crash-safe saves are on.
	 */
	public static boolean enabled() {
		return enabled;
	}

	/**
	 * Turns crash-safe saves off until the next server start.
	 */
	public static void disable() {
		enabled = false;
	}

	/**
	 * The current level data's settlement ledger, or null when none is loaded.
	 */
	@Nullable
	private static SettlementLedger ledger() {
		EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
		return data == null ? null : data.settlement();
	}

	/**
	 * The generation a player's save names: the sealed stamp of an in-flight save, else
	 * the higher of the ledger's issued generation and the loaded file's generation.
	 */
	public static long stampFor(UUID player) {
		// A sealed stamp wins, so a save that is in flight keeps naming the generation sealed for
		// it.
		Long stamp = STAMP.get(player);
		if (stamp != null) {
			return stamp;
		}
		SettlementLedger ledger = ledger();
		// Taking the max keeps the stamp from falling below the generation of the file that was
		// loaded.
		return ledger == null ? FILE_GEN.getOrDefault(player, 0L)
				: Math.max(ledger.issued(player), FILE_GEN.getOrDefault(player, 0L));
	}

	/**
	 * Records the generation stored in a loaded player file.
	 */
	public static void fileLoaded(UUID player, long gen) {
		FILE_GEN.put(player, gen);
	}

	/**
	 * Seals the player's generation and checkpoints the ledger before the player file is written.
	 */
	public static void beforePlayerSave(Player player) {
		if (!enabled || !(player instanceof ServerPlayer sp)) {
			return;
		}
		SettlementLedger ledger = ledger();
		if (ledger == null) {
			return;
		}
		// The stamp stays in STAMP until afterPlayerSaved or playerSaveAbandoned removes it.
		long gen = ledger.seal(sp.getUUID());
		STAMP.put(sp.getUUID(), gen);
		// Marking the data dirty only when entries are unsettled lets the checkpoint write them
		// out.
		if (ledger.hasUnsettled(sp.getUUID())) {
			ServerLevelEndInv.levelEndInvData.setDirty();
		}
		MinecraftServer server = sp.level().getServer();
		// The level data is written before the player file. On failure the save still goes ahead
		// and only an error is logged.
		if (!EndlessInventoryData.checkpointBeforePlayerSave(server)) {
			LOGGER.error("EndInv checkpoint failed before saving {}; a crash before the next save can duplicate items",
					sp.getPlainTextName());
		}

		testHalt("after_checkpoint");
	}

	/**
	 * The saved file is durable: its generation becomes the file generation and the
	 * ledger is settled up to it.
	 */
	public static void afterPlayerSaved(Player player) {
		// A missing stamp means no save was sealed, because saves were off or there was no ledger,
		// so nothing is settled.
		Long gen = STAMP.remove(player.getUUID());
		if (gen == null) {
			return;
		}
		FILE_GEN.put(player.getUUID(), gen);
		SettlementLedger ledger = ledger();
		if (ledger != null && ledger.settle(player.getUUID(), gen)) {
			ServerLevelEndInv.levelEndInvData.setDirty();
		}
	}

	/**
	 * A save was cancelled before completing, so its stamp is dropped.
	 */
	public static void playerSaveAbandoned(Player player) {
		STAMP.remove(player.getUUID());
	}

	// --- Journal --------------------------------------------------------------------

	/**
	 * TEST ONLY. Halts the JVM at a named point when the system property
	 * {@code emma_endinv.test.halt} (or, if set, the contents of the file named by
	 * {@code emma_endinv.test.haltFile}, re-read on each call) names it.
	 */
	public static void testHalt(String point) {
		String armed = System.getProperty("emma_endinv.test.halt");
		String file = System.getProperty("emma_endinv.test.haltFile");
		// The file, when named, overrides the property. A file that cannot be read disarms the
		// halt.
		if (file != null) {
			try {
				armed = Files.readString(Path.of(file)).trim();
			} catch (IOException e) {
				armed = null;
			}
		}
		if (point.equals(armed)) {
			LOGGER.warn("Test halt at {}", point);
			// halt skips shutdown hooks, so no save runs after this point.
			Runtime.getRuntime().halt(77);
		}
	}

	/**
	 * Reverses the ledger entries the loaded player file never saw: deposits are taken
	 * back out of storage or the player's inventory, withdrawals are returned to storage
	 * or, where it cannot take them, given to the player.
	 */
	public static void reconcile(ServerPlayer player) {
		SettlementLedger ledger = ledger();
		EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
		if (ledger == null || data == null) {
			return;
		}
		// With no recorded file generation, 0 is used, so every entry the ledger holds for the
		// player is unsettled.
		long fileGen = FILE_GEN.getOrDefault(player.getUUID(), 0L);
		List<SettlementLedger.Delta> unsettled = ledger.takeUnsettled(player.getUUID(), fileGen);
		if (unsettled.isEmpty()) {
			return;
		}
		data.setDirty();
		for (SettlementLedger.Delta d : unsettled) {
			EndlessInventory source = data.fromUUID(d.source());
			int amount = d.amount();
			// A positive amount is a deposit. It is taken back from storage first, and only the
			// rest from the player.
			if (amount > 0) {
				int fromSource = source == null ? 0 : source.withExclusiveItems(
						() -> source.takeItem(d.key(), amount).getCount());
				int left = amount - fromSource;
				if (left > 0) {
					left -= removeFromPlayer(player, d.key(), left);
				}
				// The inventory figure is derived. With amount 10, 6 from storage and 1 not found,
				// it is 10 - 6 - 1 = 3.
				LOGGER.warn("EndInv crash recovery for {}: {}x {} deposited after their last save removed again "
						+ "({} from storage, {} from inventory, {} not found)",
						player.getPlainTextName(), amount, d.key().item(),
						fromSource, amount - fromSource - left, left);
			} else {
				// A negative amount is a withdrawal. With no source, the whole amount goes to the
				// player.
				int back = -amount;
				ItemStack remain = source == null ? d.key().toStack(back)
						: source.withExclusiveItems(() -> source.addItem(d.key(), back));
				if (!remain.isEmpty()) {
					// The source cannot take it back, so the player gets it instead.
					player.getInventory().placeItemBackInInventory(remain.copy(), Prediction.SERVER_ONLY);
				}
				LOGGER.warn("EndInv crash recovery for {}: {}x {} withdrawn after their last save returned to storage "
						+ "({} given to the player instead)",
						player.getPlainTextName(), back, d.key().item(), remain.getCount());
			}
		}
	}

	/**
	 * Remove up to {@code count} items matching {@code key} from the player's inventory
	 * and report how many were actually removed.
	 */
	private static int removeFromPlayer(ServerPlayer player, ItemKey key, int count) {
		// Only inventory slots are searched, not the cursor or the crafting grid. Stacks shrink in
		// place and the search stops at count.
		Inventory inv = player.getInventory();
		int removed = 0;
		for (int i = 0; i < inv.getContainerSize() && removed < count; i++) {
			ItemStack s = inv.getItem(i);
			if (!s.isEmpty() && ItemKey.asKey(s).equals(key)) {
				int n = Math.min(s.getCount(), count - removed);
				s.shrink(n);
				removed += n;
			}
		}
		if (removed > 0) {
			inv.setChanged();
		}
		return removed;
	}

	// --- Transfer recording ------------------------------------------------------------

	/** Snapshot and source movements of one tracked action. */
	private static final class Tracking {
		final ServerPlayer player;
		final Map<ItemKey, Integer> playerBefore;
		/** The player's managed storage when it is an {@link EndlessInventory}; its station
		 *  slots count as a source. {@code null} otherwise. */
		@Nullable
		final EndlessInventory station;
		final Map<ItemKey, Integer> stationBefore;
		/** Source UUID -> net per-item movement. */
		final Map<UUID, Map<ItemKey, Integer>> sourceDeltas = new LinkedHashMap<>();
		/** Audited actions are not written to the transfer history. */
		boolean audited;

		Tracking(ServerPlayer player) {
			this.player = player;
			// Both snapshots are taken before the action runs. settleTracking compares them with
			// the state afterwards.
			this.playerBefore = playerCounts(player);
			this.station = ServerLevelEndInv.checkAndGetManagerForPlayer(player)
					.map(m -> {
						SourceInventory src = m.getSourceInventory();
						return src instanceof EndlessInventory e ? e : null;
					})
					.orElse(null);
			this.stationBefore = station == null ? Map.of() : stationCounts(station);
		}
	}

	/**
	 * Runs {@code action} under withdrawal quotas and settles whatever it moved.
	 */
	public static <T> T track(ServerPlayer player, Supplier<T> action) {
		return WithdrawalQuotas.scoped(player, () -> trackSettlement(player, action));
	}

	/**
	 * Like {@link #track}, but the crossings are not written to the transfer history.
	 */
	public static <T> T trackAudited(ServerPlayer player, Supplier<T> action) {
		return WithdrawalQuotas.scoped(player, () -> trackSettlement(player, action, true));
	}

	/** Run {@code action}, then settle whatever it moved. Nested calls run untracked; the
	 *  outer frame settles them. A settle failure is logged, never thrown. */
	private static <T> T trackSettlement(ServerPlayer player, Supplier<T> action) {
		return trackSettlement(player, action, false);
	}

	private static <T> T trackSettlement(ServerPlayer player, Supplier<T> action, boolean audited) {
		// Nested calls, a missing player and missing level data run the action untracked.
		if (player == null || CURRENT.get() != null || ServerLevelEndInv.levelEndInvData == null) {
			return action.get();
		}
		Tracking t = new Tracking(player);
		t.audited = audited;
		CURRENT.set(t);
		try {
			return action.get();
		} finally {
			// CURRENT is cleared before settling, so movements made while settling are not
			// recorded. The finally block settles even when the action throws.
			CURRENT.remove();
			settleTracking(t);
		}
	}

	public static boolean tracking() {
		return CURRENT.get() != null;
	}

	public static void track(ServerPlayer player, Runnable action) {
		track(player, () -> { action.run(); return null; });
	}

	/** Record one source movement into the active player tracking, if any. */
	public static void sourceChanged(SourceInventory source, ItemKey key, int delta) {
		// Quotas see every movement, tracked or not.
		WithdrawalQuotas.sourceChanged(source, key, delta);
		Tracking t = CURRENT.get();
		// Zero deltas and sources without a UUID are ignored.
		if (t == null || delta == 0 || source.getUuid() == null) {
			return;
		}
		t.sourceDeltas.computeIfAbsent(source.getUuid(), u -> new LinkedHashMap<>())
				.merge(key, delta, Integer::sum);
	}

	/** Matches the player's inventory changes against the recorded source movements and
	 *  records the crossings in the ledger. */
	private static void settleTracking(Tracking t) {
		try {
			// Changes in station slots are merged in as movements of the station's own storage.
			if (t.station != null) {
				Map<ItemKey, Integer> after = stationCounts(t.station);
				Map<ItemKey, Integer> diff = diff(t.stationBefore, after);
				if (!diff.isEmpty()) {
					Map<ItemKey, Integer> m = t.sourceDeltas.computeIfAbsent(
							t.station.getUuid(), u -> new LinkedHashMap<>());
					diff.forEach((k, v) -> m.merge(k, v, Integer::sum));
				}
			}
			if (t.sourceDeltas.isEmpty()) {
				return;
			}
			Map<ItemKey, Integer> playerDelta = diff(t.playerBefore, playerCounts(t.player));
			if (playerDelta.isEmpty()) {
				return;
			}
			// The ledger is written only while saves are enabled. The transfer history is written
			// either way.
			SettlementLedger ledger = enabled ? ledger() : null;
			boolean recorded = false;
			boolean gainedOther = false;
			Map<UUID, Map<ItemKey, Integer>> unmatched = new LinkedHashMap<>();
			t.sourceDeltas.forEach((u, m) -> unmatched.put(u, new LinkedHashMap<>(m)));
			for (Map.Entry<ItemKey, Integer> pe : playerDelta.entrySet()) {
				int p = pe.getValue();
				int remaining = Math.abs(p);
				for (Map.Entry<UUID, Map<ItemKey, Integer>> se : t.sourceDeltas.entrySet()) {
					if (remaining == 0) break;
					int s = se.getValue().getOrDefault(pe.getKey(), 0);
					// Only opposite signs pair up. Example: player +5, A -3, B -4 records -3 for
					// A, then -2 for B.
					if (s == 0 || Integer.signum(s) == Integer.signum(p)) continue;
					int matched = Math.min(remaining, Math.abs(s));
					if (ledger != null) {
						ledger.record(t.player.getUUID(), se.getKey(), pe.getKey(), Integer.signum(s) * matched);
						recorded = true;
					}
					if (!t.audited) {
						TransferHistory.crossed(t.player, se.getKey(),
								pe.getKey(), Integer.signum(s) * matched);
					}
					// unmatched keeps what is left of each source after pairing. In the example, B
					// keeps -2.
					unmatched.get(se.getKey()).merge(pe.getKey(), -Integer.signum(s) * matched, Integer::sum);
					remaining -= matched;
				}
				if (p > 0 && remaining > 0) {
					gainedOther = true; // gained items not matched by any tracked source
				}
			}
			// When the player gained items no source explains, the leftover source losses are
			// journaled as withdrawals too. A loss of one item still counts when the gain is of
			// another.
			if (ledger != null && gainedOther) {
				for (var se : unmatched.entrySet()) {
					for (var ke : se.getValue().entrySet()) {
						if (ke.getValue() < 0) {
							ledger.record(t.player.getUUID(), se.getKey(), ke.getKey(), ke.getValue());
							recorded = true;
						}
					}
				}
			}
			if (recorded) {
				ServerLevelEndInv.levelEndInvData.setDirty();
			}
		} catch (RuntimeException e) {
			LOGGER.error("EndInv settlement journal failed for {}", t.player.getPlainTextName(), e);
		}
	}

	private static Map<ItemKey, Integer> playerCounts(ServerPlayer player) {
		Map<ItemKey, Integer> m = new HashMap<>();
		Inventory inv = player.getInventory();
		for (int i = 0; i < inv.getContainerSize(); i++) {
			add(m, inv.getItem(i));
		}
		// The cursor, the 2x2 crafting grid and the open Workshop menu's crafting grid count as the player's items too.
		add(m, player.containerMenu.getCarried());
		CraftingContainer craft = player.inventoryMenu.getCraftSlots();
		for (int i = 0; i < craft.getContainerSize(); i++) {
			add(m, craft.getItem(i));
		}
		if (player.containerMenu instanceof com.solvalio.endinv.menu.EndlessInventoryMenu menu) {
			for (int i = 0; i < 9; i++) {
				add(m, menu.getSlot(com.solvalio.endinv.menu.EndlessInventoryMenu.GRID + i).getItem());
			}
		}
		// So does an open crafting table's grid.
		if (player.containerMenu instanceof CraftingMenu table) {
			table.getInputGridSlots().forEach(s -> add(m, s.getItem()));
		}
		return m;
	}

	private static Map<ItemKey, Integer> stationCounts(EndlessInventory inv) {
		Map<ItemKey, Integer> m = new HashMap<>();
		// Only these three cooking stations and the brewing slots count.
		for (Station st : new Station[]{Station.FURNACE, Station.SMOKER, Station.BLAST_FURNACE}) {
			FurnaceState f = inv.getCookingState(st);
			add(m, f.input());
			add(m, f.fuel());
			add(m, f.result());
		}
		BrewingState b = inv.getBrewingState();
		add(m, b.ingredient());
		add(m, b.fuel());
		add(m, b.potion0());
		add(m, b.potion1());
		add(m, b.potion2());
		return m;
	}

	private static void add(Map<ItemKey, Integer> m, ItemStack s) {
		if (!s.isEmpty()) {
			m.merge(ItemKey.asKey(s), s.getCount(), Integer::sum);
		}
	}

	/**
	 * Zero differences are left out. Example: before {A:5}, after {A:3, B:2} gives {A:-2, B:2}.
	 */
	private static Map<ItemKey, Integer> diff(Map<ItemKey, Integer> before, Map<ItemKey, Integer> after) {
		Map<ItemKey, Integer> d = new HashMap<>();
		after.forEach((k, v) -> {
			int x = v - before.getOrDefault(k, 0);
			if (x != 0) {
				d.put(k, x);
			}
		});
		before.forEach((k, v) -> {
			if (!after.containsKey(k)) {
				d.put(k, -v);
			}
		});
		return d;
	}
}
