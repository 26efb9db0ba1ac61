/*
 * Stores who may use a shared Workshop as 5-bit right masks: a default mask, explicit per-member
 * masks, named role masks with member-to-role assignments, and a withdrawal quota. forMember
 * resolves one player's mask from these maps. The compact constructor checks every range and size
 * limit and stores immutable copies. Each with/without method copies one map into a LinkedHashMap,
 * changes a single entry and builds a new record, so every edit is validated again. parse and
 * describe convert between masks and comma-separated right names, and CODEC fills absent fields
 * with defaults.
 */
package com.solvalio.endinv.workshop;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * Persistent sharing rights. Bits: view, deposit, withdraw, craft, manage.
 * Roles are named masks (0..31, bounded cardinalities) that members can hold instead of
 * an explicit per-member mask (resolution: member override, else role, else default).
 */
public record SharingRights(int defaults, Map<UUID, Integer> members, Map<String, Integer> roles,
        Map<UUID, String> assignments, WithdrawalQuota quota) {
    /**
     * Bits follow declaration order, so reordering or inserting constants changes the meaning of
     * every stored mask.
     */
    public enum Right {
        VIEW, DEPOSIT, WITHDRAW, CRAFT, MANAGE;

        /**
         * VIEW is 1, DEPOSIT 2, WITHDRAW 4, CRAFT 8 and MANAGE 16.
         */
        public int bit() {
            return 1 << ordinal();
        }
    }

    /**
     * USE (15) grants every right except MANAGE, and ALL (31) grants all five.
     */
    public static final int USE = 0b1111, ALL = 0b11111;
    public static final SharingRights LEGACY = new SharingRights(USE, Map.of());

    /**
     * Older two-map form: no roles or assignments, and the quota is unlimited.
     */
    public SharingRights(int defaults, Map<UUID, Integer> members) {
        this(defaults, members, Map.of(), Map.of());
    }

    public SharingRights(int defaults, Map<UUID, Integer> members, Map<String, Integer> roles, Map<UUID, String> assignments) {
        this(defaults, members, roles, assignments, WithdrawalQuota.UNLIMITED);
    }

    // Optional fields keep older (default/member-only) rights loadable.
    public static final Codec<SharingRights> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("defaults", USE).forGetter(SharingRights::defaults),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.INT).optionalFieldOf("members", Map.of()).forGetter(SharingRights::members),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("roles", Map.of()).forGetter(SharingRights::roles),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.STRING).optionalFieldOf("assignments", Map.of()).forGetter(SharingRights::assignments),
            WithdrawalQuota.CODEC.optionalFieldOf("quota", WithdrawalQuota.UNLIMITED).forGetter(SharingRights::quota)
    ).apply(i, (defaults, members, roles, assignments, quota) -> new SharingRights(defaults, members, roles, assignments, quota)));

    /**
     * Defaults are capped at USE, so the default mask can never grant MANAGE, while member and
     * role masks may go up to ALL. Sizes are capped at 1024 members, 64 roles and 1024
     * assignments, and every role name is checked, including names used in assignments.
     */
    public SharingRights {
        if (defaults < 0 || defaults > USE || members.size() > 1024
                || members.values().stream().anyMatch(n -> n < 0 || n > ALL))
            throw new IllegalArgumentException("Invalid sharing rights");
        if (roles.size() > 64 || assignments.size() > 1024
                || roles.values().stream().anyMatch(n -> n < 0 || n > ALL))
            throw new IllegalArgumentException("Too many roles or invalid role rights");
        roles.keySet().forEach(SharingRights::validateRole);
        assignments.values().forEach(SharingRights::validateRole);
        // Map.copyOf makes the stored maps unmodifiable and rejects null keys and values.
        members = Map.copyOf(members);
        roles = Map.copyOf(roles);
        assignments = Map.copyOf(assignments);
        Objects.requireNonNull(quota);
    }

    /**
     * Resolves a member's rights: an explicit per-member mask wins, otherwise the assigned
     * role's mask (0 if that role no longer exists), otherwise the defaults.
     */
    public int forMember(UUID member) {
        // An explicit mask wins even when it is 0, so a member set to 0 gets nothing, whatever
        // their role grants.
        if (members.containsKey(member)) return members.get(member);
        // A dangling assignment yields 0 rather than falling back to the defaults.
        if (assignments.containsKey(member)) return roles.getOrDefault(assignments.get(member), 0);
        return defaults;
    }

    /** Role names are limited to 1-32 letters, digits, underscores or hyphens. */
    public static void validateRole(String role) {
        // matches tests the whole string, so "a b" or a 33-character name is rejected.
        if (!role.matches("[a-zA-Z0-9_-]{1,32}"))
            throw new IllegalArgumentException("Role names use 1-32 letters, numbers, underscores or hyphens");
    }

    /** Defines or replaces a role. */
    public SharingRights withRole(String role, int mask) {
        // The mask itself is range-checked by the constructor, so a value above 31 throws there.
        validateRole(role);
        var copy = new LinkedHashMap<>(roles);
        copy.put(role, mask);
        return new SharingRights(defaults, members, copy, assignments, quota);
    }

    public SharingRights withoutRole(String role) {
        // Assignments that name this role are kept and afterwards resolve to 0 in forMember.
        if (!roles.containsKey(role)) throw new IllegalArgumentException("Unknown role");
        var copy = new LinkedHashMap<>(roles);
        copy.remove(role);
        return new SharingRights(defaults, members, copy, assignments, quota);
    }

    public SharingRights withAssignment(UUID member, String role) {
        if (!roles.containsKey(role)) throw new IllegalArgumentException("Unknown role");
        var copy = new LinkedHashMap<>(assignments);
        copy.put(member, role);
        return new SharingRights(defaults, members, roles, copy, quota);
    }

    /**
     * Removing a member that has no assignment just rebuilds an equal record.
     */
    public SharingRights withoutAssignment(UUID member) {
        var copy = new LinkedHashMap<>(assignments);
        copy.remove(member);
        return new SharingRights(defaults, members, roles, copy, quota);
    }

    /**
     * Masks above USE, such as ALL, throw in the constructor.
     */
    public SharingRights withDefaults(int mask) {
        return new SharingRights(mask, members, roles, assignments, quota);
    }

    public SharingRights withMember(UUID member, int mask) {
        var copy = new LinkedHashMap<>(members);
        copy.put(member, mask);
        return new SharingRights(defaults, copy, roles, assignments, quota);
    }

    public SharingRights withoutMember(UUID member) {
        var copy = new LinkedHashMap<>(members);
        copy.remove(member);
        return new SharingRights(defaults, copy, roles, assignments, quota);
    }

    public SharingRights withQuota(WithdrawalQuota quota) {
        return new SharingRights(defaults, members, roles, assignments, quota);
    }

    /**
     * "none" and "use" match ignoring case. Any other text is read as a comma list, so "View,
     * Craft" gives 1 | 8 = 9. A trailing comma is dropped by split, but an empty entry in the
     * middle, such as "view,,craft", fails valueOf and throws.
     */
    public static int parse(String text) {
        if (text.equalsIgnoreCase("none")) return 0;
        if (text.equalsIgnoreCase("use")) return USE;
        int mask = 0;
        for (var name : text.split(",")) {
            try {
                mask |= Right.valueOf(name.trim().toUpperCase(Locale.ROOT)).bit();
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Use view,deposit,withdraw,craft,manage; use or none");
            }
        }
        return mask;
    }

    /**
     * Names are listed in enum order and bits above MANAGE are ignored, so 9 gives "view,craft"
     * and 15 gives the four names rather than "use".
     */
    public static String describe(int mask) {
        if (mask == 0) return "none";
        return String.join(",", Arrays.stream(Right.values()).filter(r -> (mask & r.bit()) != 0)
                .map(r -> r.name().toLowerCase(Locale.ROOT)).toList());
    }
}
