/*
 * Reserves ingredients out of a shared source inventory or returns them, writes an audit entry for
 * each outcome the ledger records, and lists the reservations a player may see. execute checks the
 * request's shape, the player's state and a per-player budget of 128 units, then hashes the
 * request into a fingerprint. Inside SourceInventory.withStableTransfers it passes the ledger a
 * callback that runs operate. operate does its checks and item moves under the source inventory's
 * exclusive lock, and adds or removes ledger entries through the paired callbacks given to
 * moveFiniteCustody. All shared state is read from ServerLevelEndInv.levelEndInvData.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.transfer.MenuTransfers;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class WorkshopReservations {
    private WorkshopReservations() {
    }

    /**
     * RESERVE must carry items and no reservation id, and CANCEL must carry a reservation id and
     * no items; execute rejects any other combination.
     */
    public enum Action {
        RESERVE, CANCEL
    }

    /**
     * The ledger's epoch, the highest sequence the ledger reports for this player, and whether the
     * ledger is available.
     */
    public record Session(UUID epoch, long highest, boolean available) {
    }

    public record Request(UUID epoch, long sequence, UUID source, Action action, UUID reservation, Map<ItemKey, Integer> items) {
        /**
         * A null item map becomes an empty one, so later size and entrySet calls need no null
         * check; Map.copyOf also rejects null keys or values.
         */
        public Request {
            items = items == null ? Map.of() : Map.copyOf(items);
        }
    }

    /**
     * variants is the number of item entries and units is the total item count.
     */
    public record Summary(UUID id, UUID source, UUID actor, long createdMillis, int variants, long units) {
    }

    /**
     * Before level data is loaded, this returns the default UUID, sequence 0 and available false.
     */
    public static Session session(ServerPlayer player) {
        var data = ServerLevelEndInv.levelEndInvData;
        return data == null ? new Session(ModInfo.DEFAULT_UUID, 0, false)
                : new Session(data.reservations().epoch(), data.reservations().highest(player.getUUID()), data.reservations().available());
    }

    public static ReservationLedger.Receipt execute(ServerPlayer player, Request request) {
        // Sequence must be between 1 and Long.MAX_VALUE - 1, and at most 128 item kinds are
        // allowed. Each count must be positive and each key must make a non-empty stack; for
        // example, a CANCEL that also lists items is rejected here.
        if (request == null || request.epoch() == null || request.source() == null || request.action() == null || request.sequence() <= 0 || request.sequence() == Long.MAX_VALUE || request.items().size() > 128
                || request.items().entrySet().stream().anyMatch(entry -> entry.getValue() <= 0 || entry.getKey().toStack(1).isEmpty())
                || (request.action() == Action.RESERVE && (request.reservation() != null || request.items().isEmpty())) || (request.action() == Action.CANCEL && (request.reservation() == null || !request.items().isEmpty())))
            return result(ReservationLedger.Status.INVALID_REQUEST, request, ModInfo.DEFAULT_UUID, "Invalid custody request");
        // For RESERVE the job id comes from ReservationLedger.id over epoch, player and sequence;
        // for CANCEL it is the id named in the request.
        var job = request.action() == Action.RESERVE ? ReservationLedger.id(request.epoch(), player.getUUID(), request.sequence()) : request.reservation();
        if (player.hasDisconnected() || !player.isAlive()) return result(ReservationLedger.Status.NO_ACCESS, request, job, "Actor unavailable");
        // Anything less than the full 128 units granted is reported as THROTTLED.
        if (MenuTransfers.claim(player, 128) != 128) return result(ReservationLedger.Status.THROTTLED, request, job, "Server tick budget exhausted");
        String fingerprint;
        // Encoding failures and the size and depth limits inside fingerprint all surface as
        // INVALID_REQUEST instead of escaping.
        try {
            fingerprint = fingerprint(player, request);
        } catch (RuntimeException e) {
            return result(ReservationLedger.Status.INVALID_REQUEST, request, job, "Invalid or oversized exact item intent");
        }
        return SourceInventory.withStableTransfers(() -> {
            var data = ServerLevelEndInv.levelEndInvData;
            if (data == null) return result(ReservationLedger.Status.LEDGER_UNAVAILABLE, request, job, "Storage unavailable");
            var ledger = data.reservations();
            // The reservation is read before the ledger runs because a successful cancel removes
            // it, and its items are still needed below for the audit.
            var before = request.action() == Action.CANCEL ? ledger.get(job) : null;
            var decision = ledger.execute(player.getUUID(), request.epoch(), request.sequence(), fingerprint, request.source(), job,
                    () -> operate(player, request, job, ledger));
            // When the ledger records nothing, the receipt is returned without marking data dirty
            // or writing an audit entry.
            if (!decision.recorded()) return decision.receipt();
            data.setDirty();
            var r = decision.receipt();
            // moved holds the request's items for RESERVED and the earlier reservation's items for
            // RETURNED; for every other status it stays empty.
            var moved = new LinkedHashMap<ItemKey, Integer>();
            if (r.status() == ReservationLedger.Status.RESERVED) moved.putAll(request.items());
            if (r.status() == ReservationLedger.Status.RETURNED && before != null)
                before.items().forEach(item -> moved.put(item.toKey(), item.count()));
            var auditAction = request.action() == Action.RESERVE ? WorkshopOperations.Action.RESERVE_INGREDIENTS : WorkshopOperations.Action.CANCEL_RESERVATION;
            var auditRequest = new WorkshopOperations.Request(request.epoch(), request.sequence(), request.source(), -1L, auditAction, job.toString());
            var outcome = new WorkshopAudit.Outcome(r.status().name(), -1, moved.entrySet().stream().map(entry -> ItemStackLike.asKey(entry.getKey(), entry.getValue())).toList(), List.of(), List.of(), r.message());
            // The tick count is widened as unsigned and the player name is clipped to 64
            // characters.
            if (data.audit().available())
                data.audit().append(System.currentTimeMillis(), Integer.toUnsignedLong(player.level().getServer().getTickCount()), new WorkshopAudit.Actor(player.getUUID(), WorkshopAudit.clip(player.getName().getString(), 64)), auditRequest, outcome, Optional.of(job));
            return decision.receipt();
        });
    }

    /**
     * Runs under the source inventory's exclusive item lock, so the stock checks and moves below
     * see one consistent state.
     */
    private static ReservationLedger.Receipt operate(ServerPlayer player, Request req, UUID job, ReservationLedger ledger) {
        var inv = ServerLevelEndInv.levelEndInvData.fromUUID(req.source());
        // A missing source gets the same message as a permission failure.
        if (inv == null) return result(ReservationLedger.Status.NO_ACCESS, req, job, "Custody unavailable or permission denied");
        return inv.withExclusiveItems(() -> {
            if (req.action() == Action.RESERVE) {
                // Checks run in this order: withdrawal quota, withdraw and craft rights, infinity
                // mode, ledger capacity, then stock.
                if (WithdrawalQuotas.limited(player, inv))
                    return result(ReservationLedger.Status.NO_ACCESS, req, job, "Members with a withdrawal limit can't reserve ingredients");
                if (!WorkshopPermissions.allows(player, inv, SharingRights.Right.WITHDRAW) || !WorkshopPermissions.allows(player, inv, SharingRights.Right.CRAFT))
                    return result(ReservationLedger.Status.NO_ACCESS, req, job, "Withdraw and craft permissions required");
                if (inv.isInfinityMode()) return result(ReservationLedger.Status.INVALID_REQUEST, req, job, "Finite custody requires infinity mode disabled");
                if (ledger.full()) return result(ReservationLedger.Status.LEDGER_FULL, req, job, "Active custody limit reached; existing jobs retained");
                // Available stock is the count minus the amount the workshop policy retains,
                // computed in long to avoid int overflow; for example, 10 held with 4 retained
                // leaves 6, so a request for 7 gets MISSING_ITEMS.
                for (var e : req.items().entrySet())
                    if ((long) inv.count(e.getKey()) - inv.getWorkshopPolicy().retained(e.getKey()) < e.getValue())
                        return result(ReservationLedger.Status.MISSING_ITEMS, req, job, "Exact available ingredients missing; nothing claimed");
                var reservation = new ReservationLedger.Reservation(job, req.source(), player.getUUID(), req.sequence(), System.currentTimeMillis(),
                        req.items().entrySet().stream().map(entry -> ItemStackLike.asKey(entry.getKey(), entry.getValue())).toList());
                // The first callback adds the reservation to the ledger and the second removes it
                // by job id; a false return means the move failed.
                if (!inv.moveFiniteCustody(req.items(), false, () -> ledger.put(reservation), () -> ledger.remove(job)))
                    return result(ReservationLedger.Status.MISSING_ITEMS, req, job, "Source changed; nothing claimed");
                return new ReservationLedger.Receipt(ReservationLedger.Status.RESERVED, req.source(), job, reservation.items().size(), reservation.units(),
                        "Ingredients held in source-owned custody; no player items delivered");
            }
            var reserved = ledger.get(job);
            // Cancelling needs an existing reservation from the same source, made either by this
            // player or by someone the player can override with MANAGE.
            if (reserved == null || !reserved.source().equals(req.source())
                    || (!reserved.actor().equals(player.getUUID()) && !WorkshopPermissions.allows(player, inv, SharingRights.Right.MANAGE)))
                return result(ReservationLedger.Status.NO_ACCESS, req, job, "Custody unavailable or permission denied");
            // Rebuilds the item map from the stored stacks in their stored order.
            var items = new LinkedHashMap<ItemKey, Integer>();
            reserved.items().forEach(s -> items.put(s.toKey(), s.count()));
            // Moves back toward the source with the callbacks reversed: the first removes the job,
            // and the second restores the captured reservation.
            if (!inv.moveFiniteCustody(items, true, () -> ledger.remove(job), () -> ledger.put(reserved)))
                return result(ReservationLedger.Status.BLOCKED_CAPACITY, req, job, "Free source capacity and disable infinity mode; custody retained intact");
            return new ReservationLedger.Receipt(ReservationLedger.Status.RETURNED, req.source(), job, reserved.items().size(), reserved.units(),
                    "All ingredients returned to original source");
        });
    }

    /**
     * An empty Optional means the list could not be produced; an empty list means nothing is
     * visible to this player.
     */
    public static Optional<List<Summary>> list(ServerPlayer player) {
        var data = ServerLevelEndInv.levelEndInvData;
        if (data == null || player.hasDisconnected() || !player.isAlive() || MenuTransfers.claim(player, 128) != 128 || !data.reservations().available()) return Optional.empty();
        return Optional.of(data.reservations().active().stream().filter(r -> visible(player, r))
                .map(r -> new Summary(r.id(), r.source(), r.actor(), r.createdMillis(), r.items().size(), r.units())).toList());
    }

    /**
     * Players always see their own reservations; other reservations need MANAGE on a source that
     * still exists.
     */
    private static boolean visible(ServerPlayer p, ReservationLedger.Reservation r) {
        var inv = ServerLevelEndInv.levelEndInvData.fromUUID(r.source());
        return r.actor().equals(p.getUUID()) || (inv != null && WorkshopPermissions.allows(p, inv, SharingRights.Right.MANAGE));
    }

    /**
     * Failure receipts report zero variants and units, and fall back to the default UUID when the
     * request or its source is null.
     */
    private static ReservationLedger.Receipt result(ReservationLedger.Status status, Request req, UUID job, String message) {
        return new ReservationLedger.Receipt(status, req != null && req.source() != null ? req.source() : ModInfo.DEFAULT_UUID, job, 0, 0, message);
    }

    // SHA-256 over the request's identity and its items in canonical, sorted form.
    private static String fingerprint(ServerPlayer player, Request req) {
        // Items are encoded with registry-aware ops so that registry-backed data serializes as
        // well.
        var ops = player.level().registryAccess().createSerializationContext(JsonOps.INSTANCE);
        var rows = new ArrayList<String>();
        for (var e : req.items().entrySet()) {
            var json = ItemStackLike.CODEC.encodeStart(ops, ItemStackLike.asKey(e.getKey(), e.getValue())).getOrThrow();
            var out = new StringBuilder();
            canonical(json, out, 0);
            rows.add(out.toString());
        }
        // Sorting the rows makes the hash independent of map iteration order; the sequence and
        // player are not part of the body.
        Collections.sort(rows);
        var body = req.epoch() + "|" + req.source() + "|" + req.action() + "|" + req.reservation() + "|" + String.join("|", rows);
        var bytes = body.getBytes(StandardCharsets.UTF_8);
        // The body is capped at 65,536 UTF-8 bytes.
        if (bytes.length > 65_536)
            throw new IllegalArgumentException("Intent too large");
        try {
            // HexFormat.of() yields lowercase hex, 64 characters for SHA-256.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Writes JSON with object keys sorted so equal content always yields the same text.
    private static void canonical(JsonElement json, StringBuilder out, int depth) {
        // Nesting deeper than 64 levels or output longer than 65,536 characters is rejected, and
        // the check runs at each element.
        if (depth > 64 || out.length() > 65_536)
            throw new IllegalArgumentException("Intent too deep or large");
        if (json.isJsonObject()) {
            out.append('{');
            var first = true;
            for (var key : new TreeSet<>(json.getAsJsonObject().keySet())) {
                if (!first) out.append(',');
                first = false;
                // Keys are written through JsonPrimitive so they are quoted and escaped as JSON
                // strings.
                out.append(new JsonPrimitive(key)).append(':');
                canonical(json.getAsJsonObject().get(key), out, depth + 1);
            }
            out.append('}');
        } else if (json.isJsonArray()) {
            out.append('[');
            var first = true;
            for (var element : json.getAsJsonArray()) {
                if (!first) out.append(',');
                first = false;
                canonical(element, out, depth + 1);
            }
            out.append(']');
        } else out.append(json);
    }
}
