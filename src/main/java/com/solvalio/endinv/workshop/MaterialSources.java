package com.solvalio.endinv.workshop;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.storage.StorageTracker;
import com.solvalio.endinv.storage.TrackedContainer;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Workshop material sources: for each material of a material list, measures where the
 * missing amount currently sits.
 *
 * <ul>
 *   <li><b>Other Workshops</b> — every registered Workshop other than the referenced one
 *   that the player may view and withdraw from, counted under that Workshop's exclusive
 *   lock less what its policy retains, bounded by {@link #MAX_SOURCES}.</li>
 *   <li><b>Tracked containers</b> — the tracked containers the player may see
 *   ({@link StorageTracker#visibleIndex}), with their cached direct and nested counts.</li>
 * </ul>
 *
 * At most {@link #LISTED} rows per item are listed in each category.
 */
public final class MaterialSources {

    /** A ceiling on how many other Workshops one measurement inspects. */
    public static final int MAX_SOURCES = 256;
    /** Rows listed per item in each category. */
    public static final int LISTED = 4;

    private MaterialSources() {}

    /** One other Workshop's measured holding of a material. */
    public record Stock(UUID source, int usable) {}

    /** One tracked container's cached reading of a material, direct and nested. */
    public record Tracked(ResourceKey<Level> dimension, BlockPos pos, String name, int count, int nested, long updated) {}

    /** What one material has available elsewhere. */
    public record Row(ItemKey item, int needed, int usableHere, int usableElsewhere,
                      List<Stock> elsewhere, int trackedCount, int trackedNested,
                      List<Tracked> tracked, int missing) {
        public Row {
            elsewhere = List.copyOf(elsewhere);
            tracked = List.copyOf(tracked);
        }
    }

    /** The combined answer, bound to the referenced Workshop's revision. */
    public record Combined(UUID source, long revision, List<Row> rows, int sourcesChecked,
                           boolean sourcesTruncated, int trackedVisible) {
        public Combined {
            rows = List.copyOf(rows);
        }

        public boolean ready() {
            // An empty material list counts as ready.
            return rows.stream().allMatch(row -> row.missing() == 0);
        }
    }

    /**
     * Measures the referenced Workshop's gaps against the player's other reachable
     * Workshops and visible tracked containers.
     *
     * @param player the asking player — visibility filters both source kinds
     * @param source the referenced Workshop
     * @param name   the material list request passed on to {@link WorkshopOperations#materialList}
     * @return the combined findings, or empty when the local material measurement was
     *         refused (negative revision or blocked)
     */
    public static Optional<Combined> preview(final ServerPlayer player, final UUID source, final String name) {
        final WorkshopOperations.Preview base = WorkshopOperations.materialList(player, source, name);
        // -1 among the blocked slots marks the whole measurement as blocked.
        if (base.revision() < 0 || base.blockedSlots().contains(-1)) {
            return Optional.empty();
        }
        // Other Workshops: one pass; each inspected under its own exclusive lock.
        final Map<ItemKey, Integer> elsewhere = new LinkedHashMap<>();
        final Map<ItemKey, List<Stock>> elsewhereBy = new HashMap<>();
        for (final WorkshopOperations.Material material : base.materials()) {
            elsewhere.put(material.item(), 0);
            elsewhereBy.put(material.item(), new ArrayList<>());
        }
        final EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        int checked = 0;
        boolean truncated = false;
        if (data != null) {
            // Iterating a copy keeps Workshops registered or removed during the pass from breaking
            // the loop.
            for (final EndlessInventory inv : List.copyOf(data.levelEndInvs)) {
                // The referenced Workshop and those lacking either right are skipped and do not
                // count toward MAX_SOURCES.
                if (inv.getUuid().equals(source) || !mayWithdraw(player, inv)) {
                    continue;
                }
                // truncated is set only when an eligible Workshop beyond the first 256 actually
                // exists.
                if (checked == MAX_SOURCES) {
                    truncated = true;
                    break;
                }
                checked++;
                // Only one Workshop lock is held at a time. None is held while merging results.
                final Map<ItemKey, Integer> usable = inv.withExclusiveItems(() -> {
                    final Map<ItemKey, Integer> found = new HashMap<>();
                    for (final ItemKey item : elsewhere.keySet()) {
                        // Counted under this Workshop's own lock, less what its policy retains.
                        final int count = Math.max(0, inv.count(item) - inv.getWorkshopPolicy().retained(item));
                        if (count > 0) {
                            found.put(item, count);
                        }
                    }
                    return found;
                });
                usable.forEach((item, count) -> {
                    // Totals across Workshops saturate instead of wrapping.
                    elsewhere.merge(item, count, MaterialSources::cap);
                    elsewhereBy.get(item).add(new Stock(inv.getUuid(), count));
                });
            }
        }
        // Tracked containers: one visibility-filtered copy, summed per category.
        final List<TrackedContainer> visible = StorageTracker.visibleIndex(player);
        final List<Row> rows = new ArrayList<>();
        for (final WorkshopOperations.Material material : base.materials()) {
            final int wsElsewhere = elsewhere.get(material.item());
            final List<Tracked> tracked = new ArrayList<>();
            int trackedTotal = 0;
            int trackedNested = 0;
            for (final TrackedContainer container : visible) {
                final int count = sum(container.items(), material.item());
                final int nested = sum(container.nested(), material.item());
                if (count == 0 && nested == 0) {
                    continue;
                }
                trackedTotal = cap(trackedTotal, count);
                trackedNested = cap(trackedNested, nested);
                tracked.add(new Tracked(container.dimension(), container.pos(),
                        container.displayName(), count, nested, container.updated()));
            }
            // The sum is taken as a long so two large counts cannot overflow the sort key. The
            // order is largest first.
            tracked.sort(Comparator.comparingLong((Tracked t) -> (long) t.count() + t.nested()).reversed());
            final List<Stock> stocks = elsewhereBy.get(material.item());
            stocks.sort(Comparator.comparingInt(Stock::usable).reversed());
            // Tracked containers are reported but never reduce missing. Example: 100 needed, 30
            // here, 50 elsewhere gives 20 missing. With 90 elsewhere, it gives 0.
            final int missing = Math.max(0, material.needed()
                    - Math.min(material.needed(), material.usable()) - wsElsewhere);
            // Row copies the subList views, so the sorted lists behind them are not shared.
            rows.add(new Row(material.item(), material.needed(), material.usable(), wsElsewhere,
                    stocks.subList(0, Math.min(LISTED, stocks.size())),
                    trackedTotal, trackedNested,
                    tracked.subList(0, Math.min(LISTED, tracked.size())), missing));
        }
        return Optional.of(new Combined(base.source(), base.revision(), rows,
                checked, truncated, visible.size()));
    }

    /** Whether the player may both view and withdraw from {@code inv}. */
    private static boolean mayWithdraw(final ServerPlayer player, final EndlessInventory inv) {
        final int mask = WorkshopPermissions.mask(player, inv);
        return (mask & SharingRights.Right.VIEW.bit()) != 0
                && (mask & SharingRights.Right.WITHDRAW.bit()) != 0;
    }

    /** Sums a cached container's stacks for one material. */
    private static int sum(final List<ItemStackLike> items, final ItemKey item) {
        int total = 0;
        for (final ItemStackLike stack : items) {
            if (stack.toKey().equals(item)) {
                total = cap(total, stack.count());
            }
        }
        return total;
    }

    /** Saturating int addition (the report fields are ints and must not wrap). */
    private static int cap(final int left, final int right) {
        // The sum is widened to long before clamping. Example: MAX_VALUE plus 1 stays MAX_VALUE.
        final long sum = (long) left + right;
        return sum > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
    }
}
