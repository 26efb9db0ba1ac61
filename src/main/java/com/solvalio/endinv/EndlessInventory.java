package com.solvalio.endinv;

import com.solvalio.endinv.menu.AnvilStation;
import com.solvalio.endinv.menu.BrewingState;
import com.solvalio.endinv.menu.FurnaceState;
import com.solvalio.endinv.menu.Station;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.util.SearchUtil;
import com.solvalio.endinv.util.SortType;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WithdrawalQuotas;
import com.solvalio.endinv.workshop.WorkshopPolicy;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The Workshop: a counted item store without stack limits, owned by a player and shared with
 * others by its access mode and sharing rights. All access to the counts goes through
 * {@link #withExclusiveItems}; takes inside a quota scope are capped by the player's allowance.
 */
public class EndlessInventory extends SourceInventory {
    /**
     * Who besides the owner may reach this storage: nobody, the players its sharing rights name
     * (as members or by role), or everyone, who then get the member defaults.
     */
    public enum Access { PRIVATE, WHITELIST, PUBLIC }

    public static final Codec<EndlessInventory> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("uuid").forGetter(EndlessInventory::getUuid),
            UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(inv -> Optional.ofNullable(inv.owner)),
            Codec.STRING.xmap(Access::valueOf, Enum::name).optionalFieldOf("access", Access.WHITELIST).forGetter(inv -> inv.access),
            Codec.BOOL.optionalFieldOf("infinity", false).forGetter(EndlessInventory::isInfinityMode),
            Codec.LONG.fieldOf("revision").forGetter(EndlessInventory::getLastModTime),
            ItemStackLike.CODEC.listOf().fieldOf("items").forGetter(inv -> stacks(inv.countsSnapshot())),
            ItemStackLike.CODEC.listOf().optionalFieldOf("custody", List.of()).forGetter(inv -> stacks(inv.custody)),
            WorkshopPolicy.CODEC.optionalFieldOf("policy", WorkshopPolicy.EMPTY).forGetter(EndlessInventory::getWorkshopPolicy),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, WithdrawalQuotas.Usage.CODEC).optionalFieldOf("quota_usage", Map.of()).forGetter(EndlessInventory::quotaUsage),
            Codec.unboundedMap(Codec.STRING.xmap(Station::valueOf, Enum::name), FurnaceState.CODEC).optionalFieldOf("cooking", Map.of()).forGetter(inv -> inv.cooking),
            BrewingState.CODEC.optionalFieldOf("brewing", BrewingState.EMPTY).forGetter(EndlessInventory::getBrewingState)
    ).apply(i, EndlessInventory::new));

    private final ReentrantLock lock = new ReentrantLock();
    private final UUID uuid;
    @Nullable
    private final UUID owner;
    private final Access access;
    private final boolean infinityMode;
    private final Map<ItemKey, Integer> custody = new LinkedHashMap<>();
    private WorkshopPolicy policy;
    private final Map<UUID, WithdrawalQuotas.Usage> quotaUsage = new HashMap<>();
    private final Map<Station, FurnaceState> cooking = new EnumMap<>(Station.class);
    private BrewingState brewing;
    /** The game tick the cooking stations last cooked at. */
    private long stationsTicked = -1;

    public EndlessInventory(UUID uuid, @Nullable UUID owner) {
        this(uuid, Optional.ofNullable(owner), Access.WHITELIST, false, 0L, List.of(), List.of(),
                WorkshopPolicy.EMPTY, Map.of(), Map.of(), BrewingState.EMPTY);
    }

    private EndlessInventory(UUID uuid, Optional<UUID> owner, Access access, boolean infinityMode,
                             long revision, List<ItemStackLike> stored, List<ItemStackLike> custody, WorkshopPolicy policy,
                             Map<UUID, WithdrawalQuotas.Usage> quotaUsage, Map<Station, FurnaceState> cooking,
                             BrewingState brewing) {
        this.uuid = uuid;
        this.owner = owner.orElse(null);
        this.access = access;
        this.infinityMode = infinityMode;
        this.revision = revision;
        stored.forEach(s -> restore(s.toKey(), s.count()));
        custody.forEach(s -> this.custody.put(s.toKey(), s.count()));
        this.policy = policy;
        this.quotaUsage.putAll(quotaUsage);
        this.cooking.putAll(cooking);
        this.brewing = brewing;
    }

    private static List<ItemStackLike> stacks(Map<ItemKey, Integer> counts) {
        return counts.entrySet().stream().map(e -> ItemStackLike.asKey(e.getKey(), e.getValue())).toList();
    }

    @Override
    public UUID getUuid() { return uuid; }

    @Nullable
    public UUID getOwnerUUID() { return owner; }

    public boolean isOwner(Player player) { return owner != null && owner.equals(player.getUUID()); }

    /** Whether a player gets past the access mode: the owner always, others by mode and sharing rights. */
    public boolean accessible(Player player) {
        return isOwner(player) || access == Access.PUBLIC
                || (access == Access.WHITELIST && getWhitelist().contains(player.getUUID()));
    }

    public Access getAccess() { return access; }

    /** The players the sharing rights name, as members or by role. */
    public Set<UUID> getWhitelist() {
        SharingRights rights = policy.sharingRights();
        Set<UUID> named = new LinkedHashSet<>(rights.members().keySet());
        named.addAll(rights.assignments().keySet());
        return named;
    }

    public boolean isInfinityMode() { return infinityMode; }

    /** Runs the action holding this storage's lock; re-entrant on the same thread. */
    public <T> T withExclusiveItems(Supplier<T> action) {
        lock.lock();
        try {
            return action.get();
        } finally {
            lock.unlock();
        }
    }

    /** Stores what the filter and capacity accept; returns the remainder, leaving the argument untouched. */
    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        return withExclusiveItems(() -> {
            ItemKey key = ItemKey.asKey(stack);
            int n = Math.min(stack.getCount(), Math.max(0, insertionCapacity(key)));
            if (n > 0) change(key, n);
            return n == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n);
        });
    }

    public ItemStack addItem(ItemKey key, int count) {
        return addItem(key.toStack(count));
    }

    /** Takes up to {@code count}; inside a quota scope the player's allowance caps it. */
    public ItemStack takeItem(ItemKey key, int count) {
        return withExclusiveItems(() -> {
            int n = WithdrawalQuotas.clampTake(this, Math.min(count, count(key)));
            if (n <= 0 || key.toStack(1).isEmpty()) return ItemStack.EMPTY;
            if (!infinityMode) change(key, -n);
            return key.toStack(n);
        });
    }

    public ItemStack takeItem(ItemStack probe, int count) {
        return takeItem(ItemKey.asKey(probe), count);
    }

    public boolean hasItem(ItemStack stack) {
        return count(ItemKey.asKey(stack)) > 0;
    }

    @Override
    public int count(ItemKey key) {
        return withExclusiveItems(() -> super.count(key));
    }

    /** What automated withdrawals may take: the count less what the policy keeps back. */
    public int automationCount(ItemKey key) {
        return withExclusiveItems(() -> Math.max(0, count(key) - policy.retained(key)));
    }

    /** How many more of the key may be stored; 0 when the deposit filter refuses it. */
    public int insertionCapacity(ItemKey key) {
        return withExclusiveItems(() -> policy.depositFilter().accepts(key) ? Integer.MAX_VALUE - count(key) : 0);
    }

    public ItemStackLike getStackWithZeroCount(ItemKey key) {
        return ItemStackLike.asKey(key, count(key));
    }

    public Map<ItemKey, Integer> countsSnapshot() {
        return withExclusiveItems(() -> {
            Map<ItemKey, Integer> counts = new LinkedHashMap<>();
            items.forEach((k, v) -> counts.put(k, v.count()));
            return counts;
        });
    }

    /** Every kind automation may use, each as one stack of its full usable count. */
    public List<ItemStack> getAutomationItems() {
        return withExclusiveItems(() -> items.keySet().stream().map(k -> k.toStack(automationCount(k)))
                .filter(s -> !s.isEmpty()).toList());
    }

    public int getItemSize() {
        return withExclusiveItems(items::size);
    }

    /**
     * One page of stored kinds, each as a stack carrying its stored count, sorted, optionally
     * reversed, and narrowed by the filter and a search text.
     */
    public List<ItemStack> getSortedAndFilteredItemView(int offset, int length, SortType sort, boolean reverse,
                                                        @Nullable Predicate<ItemStack> filter, String search) {
        return withExclusiveItems(() -> {
            // Ordered by the kind, as a kind counted down to 0 makes an empty stack.
            Comparator<ItemKey> order = switch (sort) {
                case ID -> Comparator.comparing((ItemKey k) -> BuiltInRegistries.ITEM.getKey(k.item()).toString())
                        .thenComparing(k -> k.components().toString());
            };
            List<ItemStack> view = items.entrySet().stream().sorted(Map.Entry.comparingByKey(reverse ? order.reversed() : order))
                    .map(e -> e.getKey().toStack(e.getValue().count()))
                    .filter(s -> filter == null || filter.test(s))
                    .filter(s -> search.isBlank() || SearchUtil.matchesSearch(s, search)).toList();
            return view.subList(Math.min(offset, view.size()), Math.min(offset + length, view.size()));
        });
    }

    /** The revision: it moves on every change of the counts or the policy. */
    public long getLastModTime() { return revision; }

    public WorkshopPolicy getWorkshopPolicy() { return policy; }

    public void setWorkshopPolicy(WorkshopPolicy policy) {
        withExclusiveItems(() -> {
            this.policy = policy;
            revision++;
            setChanged();
            return null;
        });
    }

    /** Per-member quota usage; edited in place by {@link WithdrawalQuotas}, saved with the storage. */
    public Map<UUID, WithdrawalQuotas.Usage> quotaUsage() { return quotaUsage; }

    /** Marks the level data dirty so this storage is saved. */
    public void setChanged() {
        var data = ServerLevelEndInv.levelEndInvData;
        if (data != null) data.setDirty();
    }

    /**
     * Moves all of {@code items} from storage into source-owned custody, or back when
     * {@code returning}; nothing moves unless everything can. {@code onMove} runs with the move;
     * {@code onUndo} runs if the move fails after it.
     */
    public boolean moveFiniteCustody(Map<ItemKey, Integer> items, boolean returning, Runnable onMove, Runnable onUndo) {
        return withExclusiveItems(() -> {
            if (infinityMode) return false;
            for (var e : items.entrySet()) {
                int n = e.getValue();
                if (n <= 0 || (returning ? custody.getOrDefault(e.getKey(), 0) < n || insertionCapacity(e.getKey()) < n
                        : count(e.getKey()) < n)) return false;
            }
            onMove.run();
            Map<ItemKey, Integer> done = new LinkedHashMap<>();
            try {
                items.forEach((key, n) -> {
                    change(key, returning ? n : -n);
                    custody.merge(key, returning ? -n : n, Integer::sum);
                    custody.remove(key, 0);
                    done.put(key, n);
                });
            } catch (RuntimeException e) {
                done.forEach((key, n) -> {
                    change(key, returning ? -n : n);
                    custody.merge(key, returning ? n : -n, Integer::sum);
                    custody.remove(key, 0);
                });
                onUndo.run();
                return false;
            }
            return true;
        });
    }

    public FurnaceState getCookingState(Station station) {
        return withExclusiveItems(() -> cooking.getOrDefault(station, FurnaceState.EMPTY));
    }

    /** The station's slots, kept with this storage so they are saved with it. */
    public void setCookingState(Station station, FurnaceState state) {
        withExclusiveItems(() -> {
            cooking.put(station, state);
            setChanged();
            return null;
        });
    }

    public BrewingState getBrewingState() { return brewing; }

    public void setBrewingState(BrewingState state) {
        withExclusiveItems(() -> {
            brewing = state;
            setChanged();
            return null;
        });
    }

    /** Cooks at the cooking stations, once a game tick however many players have this storage open. */
    public void tickStations(ServerLevel level) {
        withExclusiveItems(() -> {
            if (level.getGameTime() == stationsTicked) return null;
            stationsTicked = level.getGameTime();
            for (Station station : List.of(Station.FURNACE, Station.SMOKER, Station.BLAST_FURNACE)) {
                FurnaceState now = cooking.get(station);
                if (now != null) setCookingState(station, now.tick(station, level));
            }
            return null;
        });
    }

    /**
     * Wears one stored anvil a step, the most worn first: a damaged anvil breaks, a chipped one
     * becomes damaged, a plain one chipped. True when one broke; without a stored anvil nothing wears.
     */
    public boolean wearAnvil() {
        return withExclusiveItems(() -> {
            for (int wear = 2; wear >= 0; wear--) {
                ItemKey anvil = ItemKey.asKey(new ItemStack(AnvilStation.anvilFor(wear)));
                if (count(anvil) <= 0) continue;
                change(anvil, -1);
                if (wear < 2) change(ItemKey.asKey(new ItemStack(AnvilStation.anvilFor(wear + 1))), 1);
                return wear == 2;
            }
            return false;
        });
    }

    private void change(ItemKey key, int delta) {
        setCount(key, count(key) + delta);
        setChanged();
    }
}
