package com.solvalio.endinv.workshop;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * How many items of this workshop's contents a member may withdraw per window.
 *
 * <p>A member resolves to their own per-player limit, or else their role's limit, or
 * else the default. -1 means no limit.</p>
 *
 * @param defaults      what every member without their own limit may take; -1 is unlimited
 * @param roles         limits by role name
 * @param members       limits by player, stronger than the roles
 * @param windowMinutes the recurring window in minutes; after it everyone's count is zero
 */
public record WithdrawalQuota(
        int defaults,
        Map<String, Integer> roles,
        Map<UUID, Integer> members,
        int windowMinutes) {

    /**
     * Valid limits are −1 through MAX_LIMIT; −1 means no limit.
     */
    public static final int NONE = -1;
    /** The highest withdrawal limit in items. */
    public static final int MAX_LIMIT = 1_000_000;
    /** One week in minutes. */
    public static final int MAX_WINDOW = 10_080;

    /** No limits for anyone. */
    public static final WithdrawalQuota UNLIMITED =
            new WithdrawalQuota(NONE, Map.of(), Map.of(), 60);

    /**
     * Missing fields default to no limit, empty maps and a 60-minute window. Decoded values still
     * go through the validating constructor.
     */
    public static final Codec<WithdrawalQuota> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("defaults", NONE).forGetter(WithdrawalQuota::defaults),
            Codec.unboundedMap(Codec.STRING, Codec.INT)
                    .optionalFieldOf("roles", Map.of()).forGetter(WithdrawalQuota::roles),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.INT)
                    .optionalFieldOf("members", Map.of()).forGetter(WithdrawalQuota::members),
            Codec.INT.optionalFieldOf("window_minutes", 60)
                    .forGetter(WithdrawalQuota::windowMinutes)
    ).apply(i, WithdrawalQuota::new));

    public WithdrawalQuota(int defaults, Map<String, Integer> roles,
                           Map<UUID, Integer> members, int windowMinutes) {
        // Each limit must be within −1..1,000,000. At most 64 roles and 1,024 members are allowed.
        if (!valid(defaults) || roles.size() > 64
                || members.size() > 1024
                || roles.values().stream().anyMatch(n -> !valid(n))
                || members.values().stream().anyMatch(n -> !valid(n)))
            throw new IllegalArgumentException("Limits are 0-" + MAX_LIMIT + " items or none");
        if (windowMinutes < 1 || windowMinutes > MAX_WINDOW)
            throw new IllegalArgumentException("The window is 1-" + MAX_WINDOW + " minutes");
        // Every role name must also pass SharingRights.validateRole.
        roles.keySet().forEach(SharingRights::validateRole);
        this.defaults = defaults;
        // Stored as unmodifiable copies, so later changes to the caller's maps have no effect
        // here.
        this.roles = Map.copyOf(roles);
        this.members = Map.copyOf(members);
        this.windowMinutes = windowMinutes;
    }

    private static boolean valid(int n) { return n >= NONE && n <= MAX_LIMIT; }

    /** The limit effective for this member, or NONE: their own limit, else their
     *  role's, else the default. */
    public int limitFor(UUID member, SharingRights rights) {
        // A member's own entry wins even when it is NONE, which makes that member unlimited
        // despite any role or default.
        Integer own = members.get(member);
        if (own != null) return own;
        String role = rights.assignments().get(member);
        Integer roleLimit = role == null ? null : roles.get(role);
        // A role with no limit of its own falls back to the default.
        return roleLimit != null ? roleLimit : defaults;
    }

    /**
     * True when at least one limit anywhere is not NONE.
     */
    public boolean any() {
        return defaults != NONE || roles.values().stream().anyMatch(n -> n != NONE)
                || members.values().stream().anyMatch(n -> n != NONE);
    }

    /** The window length in ticks. */
    public long windowTicks() { return windowMinutes * 20L * 60L; }

    /**
     * Each with-method builds a new record through the constructor, so an invalid value throws
     * IllegalArgumentException.
     */
    public WithdrawalQuota withDefaults(int limit) {
        return new WithdrawalQuota(limit, roles, members, windowMinutes);
    }
    public WithdrawalQuota withWindow(int minutes) {
        return new WithdrawalQuota(defaults, roles, members, minutes);
    }
    public WithdrawalQuota withRole(String role, int limit) {
        LinkedHashMap<String, Integer> copy = new LinkedHashMap<>(roles);
        // NONE removes the entry, so the role stops overriding the default instead of pinning it
        // to unlimited.
        if (limit == NONE) copy.remove(role); else copy.put(role, limit);
        return new WithdrawalQuota(defaults, copy, members, windowMinutes);
    }
    public WithdrawalQuota withMember(UUID member, int limit) {
        LinkedHashMap<UUID, Integer> copy = new LinkedHashMap<>(members);
        // NONE removes the entry, so the member falls back to their role or the default.
        if (limit == NONE) copy.remove(member); else copy.put(member, limit);
        return new WithdrawalQuota(defaults, roles, copy, windowMinutes);
    }

    public static String describe(int limit) {
        return limit == NONE ? "no limit" : limit + " items";
    }
}
