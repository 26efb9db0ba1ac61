/*
 * Immutable record holding a workshop's item rules: retained counts, targets, named loadouts and
 * material lists, a deposit filter, sharing rights and per-member kits. The compact constructor
 * checks limits and names and stores immutable copies of every collection. Each with/without
 * method therefore copies the current data into a mutable LinkedHashMap or ArrayList, changes one
 * entry and passes the result back through that constructor, which checks every limit again. CODEC
 * reads every field as optional with an empty or default fallback, and the shorter constructors
 * fill in DepositFilter.ALL, SharingRights.LEGACY and no member kits.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.equipment.Equippable;

public record WorkshopPolicy(List<ItemStackLike> retained,
									  Map<String, Loadout> loadouts, List<ItemStackLike> targets,
									  Map<String, List<ItemStackLike>> materialLists,
									  DepositFilter depositFilter, SharingRights sharingRights,
									  Map<UUID, Map<String, Loadout>> memberKits) {

	/** Defaults to legacy sharing rights and no member kits. */
	public WorkshopPolicy(List<ItemStackLike> retained, Map<String, Loadout> loadouts,
								 List<ItemStackLike> targets, Map<String, List<ItemStackLike>> lists,
								 DepositFilter filter) {
		this(retained, loadouts, targets, lists, filter, SharingRights.LEGACY, Map.of());
	}

	public WorkshopPolicy(List<ItemStackLike> retained, Map<String, Loadout> loadouts,
								 List<ItemStackLike> targets, Map<String, List<ItemStackLike>> materialLists) {
		// Also picks up SharingRights.LEGACY and empty member kits through the five-argument
		// constructor.
		this(retained, loadouts, targets, materialLists, DepositFilter.ALL);
	}

	/**
	 * Every collection is empty, so the constructor's checks pass trivially.
	 */
	public static final WorkshopPolicy EMPTY = new WorkshopPolicy(List.of(), Map.of(), List.of(), Map.of());

	/** One player-inventory slot reserved by a loadout. */
	public record SlotTarget(int slot, ItemKey item, int count) {

		/**
		 * Accepts slots 0 to 40 and counts from 1 up to the item's max stack size, and the key
		 * must make a non-empty stack; for example, count 65 of an item that stacks to 64 is
		 * rejected.
		 */
		public SlotTarget {
			if (slot < 0 || slot > 40
					|| item.toStack(1).isEmpty() || count <= 0 || count > item.toStack(1).getMaxStackSize())
				throw new IllegalArgumentException("Loadout needs a valid player slot and stack count");
			// Slots 36-39 are the armor slots
			if (slot >= 36 && slot < 40) {
				// The equippable component is read from a one-item stack of the key.
				Equippable equipment = item.toStack(1).get(DataComponents.EQUIPPABLE);
				// An armor slot takes exactly one item whose equippable slot matches
				// Inventory.EQUIPMENT_SLOT_MAPPING for that index, and items with no equippable
				// component are refused; slot 40 is outside 36-39 and gets only the general
				// checks.
				if (count != 1 || equipment == null || equipment.slot() != Inventory.EQUIPMENT_SLOT_MAPPING.get(slot))
					throw new IllegalArgumentException("Armor must fit its equipment slot");
			}
		}

		/**
		 * Decoding builds through the constructor above, so decoded slot targets go through the
		 * same checks.
		 */
		public static final Codec<SlotTarget> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.INT.fieldOf("slot").forGetter(SlotTarget::slot),
				ItemKey.CODEC.fieldOf("item").forGetter(SlotTarget::item),
				Codec.INT.fieldOf("count").forGetter(SlotTarget::count)
		).apply(i, SlotTarget::new));
	}

	/** An immutable preset of slot targets. */
	public record Loadout(List<SlotTarget> slots) {
		public Loadout {
			// The list is copied before it is checked; at most 41 entries, one per slot 0-40, and
			// two targets for slot 5 give 1 distinct slot against size 2 and are rejected.
			slots = List.copyOf(slots);
			if (slots.size() > 41 || slots.stream().map(SlotTarget::slot).distinct().count() != slots.size())
				throw new IllegalArgumentException("Duplicate or excessive loadout slots");
		}

		public static final Codec<Loadout> CODEC = SlotTarget.CODEC.listOf().xmap(Loadout::new, Loadout::slots);
	}

	/**
	 * Missing keys decode to empty lists or maps or the default filter and rights; member_kits
	 * keys are UUIDs in string form.
	 */
	public static final Codec<WorkshopPolicy> CODEC = RecordCodecBuilder.create(i -> i.group(
			ItemStackLike.CODEC.listOf().optionalFieldOf("retained", List.of()).forGetter(WorkshopPolicy::retained),
			Codec.unboundedMap(Codec.STRING, Loadout.CODEC).optionalFieldOf("loadouts", Map.of())
					.forGetter(WorkshopPolicy::loadouts),
			ItemStackLike.CODEC.listOf().optionalFieldOf("targets", List.of()).forGetter(WorkshopPolicy::targets),
			Codec.unboundedMap(Codec.STRING, ItemStackLike.CODEC.listOf()).optionalFieldOf("material_lists", Map.of())
					.forGetter(WorkshopPolicy::materialLists),
			DepositFilter.CODEC.optionalFieldOf("deposit_filter", DepositFilter.ALL)
					.forGetter(WorkshopPolicy::depositFilter),
			SharingRights.CODEC.optionalFieldOf("sharing_rights", SharingRights.LEGACY)
					.forGetter(WorkshopPolicy::sharingRights),
			Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.unboundedMap(Codec.STRING, Loadout.CODEC))
					.optionalFieldOf("member_kits", Map.of()).forGetter(WorkshopPolicy::memberKits)
	).apply(i, WorkshopPolicy::new));

	/**
	 * Checks run in this order: non-null filter and rights, at most 128 kit owners with at most 32
	 * named kits each, then the item rules, then at most 32 loadouts and 32 material lists with
	 * valid names.
	 */
	public WorkshopPolicy {
		Objects.requireNonNull(depositFilter);
		Objects.requireNonNull(sharingRights);
		if (memberKits.size() > 128) throw new IllegalArgumentException("Too many kit owners");
		// Each owner's kits go through Map.copyOf, and so does the outer map, so the stored order
		// does not follow insertion order.
		LinkedHashMap<UUID, Map<String, Loadout>> members = new LinkedHashMap<>();
		memberKits.forEach((id, kits) -> {
			if (kits.size() > 32) throw new IllegalArgumentException("Too many member kits");
			kits.keySet().forEach(WorkshopPolicy::validateName);
			members.put(id, Map.copyOf(kits));
		});
		memberKits = Map.copyOf(members);
		// Retained and target rules are each checked as one list, so neither may hold the same
		// item twice.
		retained = validateItems(retained); targets = validateItems(targets);
		if (loadouts.size() > 32 || materialLists.size() > 32)
			throw new IllegalArgumentException("Too many saved presets");
		loadouts.keySet().forEach(WorkshopPolicy::validateName);
		materialLists.keySet().forEach(WorkshopPolicy::validateName);
		loadouts = Map.copyOf(loadouts);
		Map<String, List<ItemStackLike>> lists = new LinkedHashMap<>();
		// Each material list is checked on its own, so an item may appear in several lists but
		// only once in any one.
		materialLists.forEach((name, items) -> lists.put(name, validateItems(items)));
		materialLists = Map.copyOf(lists);
	}

	/**
	 * Rejects more than 128 rules, a negative count, a repeated item key or a key that makes an
	 * empty stack; count 0 passes; returns an immutable copy.
	 */
	private static List<ItemStackLike> validateItems(List<ItemStackLike> items) {
		if (items.size() > 128) throw new IllegalArgumentException("Too many item rules");
		Set<ItemKey> keys = new HashSet<>();
		for (ItemStackLike item : items)
			if (item.count() < 0 || !keys.add(item.toKey()) || item.toKey().toStack(1).isEmpty())
				throw new IllegalArgumentException("Invalid or duplicate item rule");
		return List.copyOf(items);
	}

	/**
	 * Blank covers empty and whitespace-only names; 48 characters pass and 49 are rejected.
	 */
	public static void validateName(String name) {
		if (name.isBlank() || name.length() > 48) throw new IllegalArgumentException("Preset name must have 1-48 characters");
	}

	public WorkshopPolicy withDepositFilter(DepositFilter filter) {
		return new WorkshopPolicy(retained, loadouts, targets, materialLists, filter, sharingRights, memberKits);
	}

	public WorkshopPolicy withSharingRights(SharingRights rights) {
		return new WorkshopPolicy(retained, loadouts, targets, materialLists, depositFilter, rights, memberKits);
	}

	/**
	 * A player with no kits gets an empty map, never null.
	 */
	public Map<String, Loadout> memberLoadouts(UUID player) {
		return memberKits.getOrDefault(player, Map.of());
	}

	/**
	 * Adds or replaces the named kit on a mutable copy of the player's kits; the constructor then
	 * rejects a 33rd kit or a 129th owner.
	 */
	public WorkshopPolicy withMemberLoadout(UUID player, String name, Loadout kit) {
		LinkedHashMap<UUID, Map<String, Loadout>> members = new LinkedHashMap<>(memberKits);
		LinkedHashMap<String, Loadout> kits = new LinkedHashMap<>(memberLoadouts(player));
		kits.put(name, kit);
		members.put(player, kits);
		return new WorkshopPolicy(retained, loadouts, targets, materialLists, depositFilter, sharingRights, members);
	}

	/**
	 * Removing a player's last kit drops the player entirely, so the player no longer counts
	 * toward the 128-owner limit; an unknown name leaves the contents unchanged.
	 */
	public WorkshopPolicy withoutMemberLoadout(UUID player, String name) {
		LinkedHashMap<UUID, Map<String, Loadout>> members = new LinkedHashMap<>(memberKits);
		LinkedHashMap<String, Loadout> kits = new LinkedHashMap<>(memberLoadouts(player));
		kits.remove(name);
		if (kits.isEmpty()) members.remove(player); else members.put(player, kits);
		return new WorkshopPolicy(retained, loadouts, targets, materialLists, depositFilter, sharingRights, members);
	}

	/**
	 * Replaces all material lists at once; the constructor validates the new names and items.
	 */
	public WorkshopPolicy withMaterialLists(Map<String, List<ItemStackLike>> lists) {
		return new WorkshopPolicy(retained, loadouts, targets, lists, depositFilter, sharingRights, memberKits);
	}

	/**
	 * Returns 0 when no rule exists; validation allows at most one matching rule.
	 */
	public int retained(ItemKey key) {
		return retained.stream().filter(i -> i.toKey().equals(key)).mapToInt(ItemStackLike::count).findFirst().orElse(0);
	}

	/**
	 * Any existing rule for the key is dropped first, and a rule is added back only for a positive
	 * count, so count 0 removes it; an updated rule moves to the end of the list.
	 */
	public WorkshopPolicy withRetained(ItemKey key, int count) {
		List<ItemStackLike> rules = new ArrayList<>(retained);
		rules.removeIf(i -> i.toKey().equals(key));
		if (count > 0) rules.add(ItemStackLike.asKey(key, count));
		return new WorkshopPolicy(rules, loadouts, targets, materialLists, depositFilter, sharingRights, memberKits);
	}

	/**
	 * An existing name is replaced in place; a 33rd new name throws in the constructor.
	 */
	public WorkshopPolicy withLoadout(String name, Loadout kit) {
		LinkedHashMap<String, Loadout> kits = new LinkedHashMap<>(loadouts);
		kits.put(name, kit);
		return new WorkshopPolicy(retained, kits, targets, materialLists, depositFilter, sharingRights, memberKits);
	}

	/**
	 * Removing a name that is not present gives a policy with the same loadouts.
	 */
	public WorkshopPolicy withoutLoadout(String name) {
		LinkedHashMap<String, Loadout> kits = new LinkedHashMap<>(loadouts);
		kits.remove(name);
		return new WorkshopPolicy(retained, kits, targets, materialLists, depositFilter, sharingRights, memberKits);
	}

	public WorkshopPolicy withoutMaterialList(String name) {
		LinkedHashMap<String, List<ItemStackLike>> lists = new LinkedHashMap<>(materialLists);
		lists.remove(name);
		return new WorkshopPolicy(retained, loadouts, targets, lists, depositFilter, sharingRights, memberKits);
	}

	/**
	 * Works like withRetained on the target list: a count of 0 or less deletes the rule, and a
	 * positive count replaces it.
	 */
	public WorkshopPolicy withTarget(ItemKey key, int count) {
		List<ItemStackLike> rules = new ArrayList<>(targets);
		rules.removeIf(i -> i.toKey().equals(key));
		if (count > 0) rules.add(ItemStackLike.asKey(key, count));
		return new WorkshopPolicy(retained, loadouts, rules, materialLists, depositFilter, sharingRights, memberKits);
	}
}
