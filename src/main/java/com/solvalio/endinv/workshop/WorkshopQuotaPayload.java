/*
 * Server reply that carries a workshop's quota state to the client: status and message, whether
 * the viewer may edit, the quota if present, UUID-to-name pairs, role names, and the viewer's own
 * limit, used amount and ticks left. `of` builds the reply from a WorkshopOperations.QuotaView and
 * cuts the message to 256 characters so the constructor's check passes. writePayload and
 * readPayload use one fixed field order, and writeQuota and readQuota are shared with the request
 * payload. handle passes the reply to clientReceiver only when the context player is not a
 * ServerPlayer.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Server reply with a workshop's quota, resolved member names and the player's own allowance. */
public record WorkshopQuotaPayload(UUID source, WorkshopOperations.Status status, String message,
		boolean editable, Optional<WithdrawalQuota> quota, Map<UUID, String> names,
		List<String> roles, int limit, int used, long ticksLeft) implements ModPacketPayload {
	/**
	 * Caps shared by the constructor and the decoders, so an oversized reply fails both when built
	 * and when read.
	 */
	public static final int MAX_MEMBERS = 1024, MAX_ROLES = 64;
	public static final CustomPacketPayload.Type<WorkshopQuotaPayload> TYPE = new CustomPacketPayload.Type<>(
			AbstractModInitializer.withModLocation("workshop_quota"));
	public static final StreamCodec<RegistryFriendlyByteBuf, WorkshopQuotaPayload> STREAM_CODEC = StreamCodec.of(
			(b, p) -> writePayload(b, p), b -> readPayload(b));
	/**
	 * volatile makes a newly set receiver visible to the thread that handles packets; the default
	 * drops replies.
	 */
	public static volatile Consumer<WorkshopQuotaPayload> clientReceiver = ignored -> {};

	public WorkshopQuotaPayload {
		Objects.requireNonNull(source); Objects.requireNonNull(status); Objects.requireNonNull(quota);
		names = Map.copyOf(names); roles = List.copyOf(roles);
		if (message.length() > 256 || names.size() > MAX_MEMBERS || roles.size() > MAX_ROLES)
			throw new IllegalArgumentException("Quota reply too large");
	}

	static WorkshopQuotaPayload of(UUID source, WorkshopOperations.QuotaView view) {
		// The cut keeps the first 256 characters, matching the constructor check and the 256 limit
		// on the wire.
		String message = view.message().length() > 256 ? view.message().substring(0, 256) : view.message();
		WithdrawalQuotas.Allowance mine = view.mine();
		return new WorkshopQuotaPayload(source, view.status(), message, view.editable(), view.quota(),
				view.names(), view.roles(), mine.limit(), mine.used(), mine.ticksLeft());
	}

	/** Encodes one quota: defaults, window, role limits and member limits. */
	static void writeQuota(RegistryFriendlyByteBuf b, WithdrawalQuota q) {
		// Defaults is a fixed four-byte int, and the window and sizes are VarInts; readQuota must
		// read them in this exact order.
		b.writeInt(q.defaults()); b.writeVarInt(q.windowMinutes()); b.writeVarInt(q.roles().size());
		q.roles().forEach((r, n) -> { b.writeUtf(r, 32); b.writeInt(n); });
		b.writeVarInt(q.members().size());
		q.members().forEach((u, n) -> { b.writeUUID(u); b.writeInt(n); });
	}

	static WithdrawalQuota readQuota(RegistryFriendlyByteBuf b) {
		int defaults = b.readInt(); int window = b.readVarInt(); int nr = b.readVarInt();
		// The count is bounded before the loop, so a negative or oversized length fails at once
		// instead of looping.
		if (nr < 0 || nr > MAX_ROLES) throw new DecoderException("Too many roles");
		Map<String, Integer> roles = new LinkedHashMap<>();
		// A repeated role name overwrites the earlier value.
		for (int i = 0; i < nr; i++) roles.put(b.readUtf(32), b.readInt());
		int nm = b.readVarInt();
		if (nm < 0 || nm > MAX_MEMBERS) throw new DecoderException("Too many members");
		Map<UUID, Integer> members = new LinkedHashMap<>();
		for (int i = 0; i < nm; i++) members.put(b.readUUID(), b.readInt());
		// The quota's own IllegalArgumentException is rethrown as a DecoderException, so a
		// malformed packet fails as a decode error.
		try {
			return new WithdrawalQuota(defaults, roles, members, window);
		} catch (IllegalArgumentException e) {
			throw new DecoderException(e.getMessage());
		}
	}

	@Override public String id() { return "workshop_quota"; }
	@Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

	@Override public void handle(ModPacketContext context) {
		// On the server side the reply is ignored.
		if (!(context.player() instanceof ServerPlayer)) clientReceiver.accept(this);
	}

	private static WorkshopQuotaPayload readPayload(RegistryFriendlyByteBuf b) {
		UUID source = b.readUUID(); WorkshopOperations.Status status = b.readEnum(WorkshopOperations.Status.class);
		String message = b.readUtf(256); boolean editable = b.readBoolean();
		Optional<WithdrawalQuota> quota = b.readBoolean() ? Optional.of(readQuota(b)) : Optional.empty();
		int nn = b.readVarInt();
		if (nn < 0 || nn > MAX_MEMBERS) throw new DecoderException("Too many names");
		Map<UUID, String> names = new LinkedHashMap<>();
		for (int i = 0; i < nn; i++) names.put(b.readUUID(), b.readUtf(48));
		int nr = b.readVarInt();
		if (nr < 0 || nr > MAX_ROLES) throw new DecoderException("Too many roles");
		List<String> roles = new ArrayList<>();
		for (int i = 0; i < nr; i++) roles.add(b.readUtf(32));
		// Java evaluates the arguments left to right, so limit, used and ticksLeft are read in the
		// order writePayload writes them.
		return new WorkshopQuotaPayload(source, status, message, editable, quota, names, roles,
				b.readInt(), b.readVarInt(), b.readVarLong());
	}

	private static void writePayload(RegistryFriendlyByteBuf b, WorkshopQuotaPayload p) {
		b.writeUUID(p.source); b.writeEnum(p.status); b.writeUtf(p.message, 256); b.writeBoolean(p.editable);
		b.writeBoolean(p.quota.isPresent()); p.quota.ifPresent(q -> writeQuota(b, q));
		b.writeVarInt(p.names.size());
		p.names.forEach((u, n) -> { b.writeUUID(u); b.writeUtf(n, 48); });
		b.writeVarInt(p.roles.size()); p.roles.forEach(r -> b.writeUtf(r, 32));
		// Types must match the reader: limit is a plain int, used a VarInt and ticksLeft a
		// VarLong.
		b.writeInt(p.limit); b.writeVarInt(p.used); b.writeVarLong(p.ticksLeft);
	}
}
