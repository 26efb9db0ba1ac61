/*
 * Client request naming a workshop by UUID, with an optional Edit; no edit means load the current
 * quota. On the server, handle calls answer, which runs either WorkshopOperations.saveQuota with
 * the expected snapshot, the edited quota and the names to add, or WorkshopOperations.quota. It
 * then sends the resulting WorkshopQuotaPayload back to the same player. Both quotas go over the
 * wire through WorkshopQuotaPayload's writeQuota and readQuota, followed by the name-to-limit
 * additions.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;

import io.netty.handler.codec.DecoderException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Client request to load a workshop's quota or to save an edited one against an expected snapshot. */
public record WorkshopQuotaRequestPayload(UUID source, Optional<Edit> edit) implements ModPacketPayload {
	/**
	 * Caps how many members can be added by name in one edit, both in Edit and in the decoder.
	 */
	public static final int MAX_ADDED = 16;
	public static final CustomPacketPayload.Type<WorkshopQuotaRequestPayload> TYPE = new CustomPacketPayload.Type<>(
			AbstractModInitializer.withModLocation("workshop_quota_request"));
	public static final StreamCodec<RegistryFriendlyByteBuf, WorkshopQuotaRequestPayload> STREAM_CODEC = StreamCodec.of(
			(b, p) -> writeRequest(b, p), b -> readRequest(b));

	public WorkshopQuotaRequestPayload { Objects.requireNonNull(source); Objects.requireNonNull(edit); }

	/** Saves the edit if present, otherwise loads the quota, and builds the reply for the player. */
	public static WorkshopQuotaPayload answer(ServerPlayer player, WorkshopQuotaRequestPayload request) {
		// map and orElseGet mean exactly one of the two operations runs.
		WorkshopOperations.QuotaView view = request.edit.map(e -> WorkshopOperations.saveQuota(player,
				request.source, e.expected(), e.edited(), e.addByName()))
				.orElseGet(() -> WorkshopOperations.quota(player, request.source));
		return WorkshopQuotaPayload.of(request.source, view);
	}

	@Override public String id() { return "workshop_quota_request"; }
	@Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

	@Override public void handle(ModPacketContext context) {
		// Only a server-side receipt produces a reply; on the client nothing happens.
		if (context.player() instanceof ServerPlayer player)
			ModInfo.getPacketDistributor().sendToPlayer(player, answer(player, this));
	}

	public record Edit(WithdrawalQuota expected, WithdrawalQuota edited,
					   Map<String, Integer> addByName) {
		public Edit {
			// Names must be 1-48 non-blank characters, and limits must lie between
			// WithdrawalQuota.NONE and MAX_LIMIT inclusive.
			Objects.requireNonNull(expected); Objects.requireNonNull(edited); addByName = Map.copyOf(addByName);
			if (addByName.size() > MAX_ADDED || addByName.keySet().stream().anyMatch(n -> n.isBlank() || n.length() > 48)
					|| addByName.values().stream().anyMatch(n -> n < WithdrawalQuota.NONE || n > WithdrawalQuota.MAX_LIMIT))
				throw new IllegalArgumentException("Invalid member limits");
		}
	}

	private static WorkshopQuotaRequestPayload readRequest(RegistryFriendlyByteBuf b) {
		UUID source = b.readUUID(); Optional<Edit> edit = Optional.empty();
		// The flag written by writeRequest says whether two quotas and the additions follow.
		if (b.readBoolean()) {
			WithdrawalQuota expected = WorkshopQuotaPayload.readQuota(b), edited = WorkshopQuotaPayload.readQuota(b);
			int n = b.readVarInt();
			if (n < 0 || n > MAX_ADDED) throw new DecoderException("Too many members");
			Map<String, Integer> added = new LinkedHashMap<>();
			// A name repeated in the packet keeps its last limit.
			for (int i = 0; i < n; i++) added.put(b.readUtf(48), b.readInt());
			// Edit's IllegalArgumentException becomes a DecoderException, so invalid additions
			// reject the whole packet.
			try { edit = Optional.of(new Edit(expected, edited, added)); }
			catch (IllegalArgumentException e) { throw new DecoderException(e.getMessage()); }
		}
		return new WorkshopQuotaRequestPayload(source, edit);
	}

	private static void writeRequest(RegistryFriendlyByteBuf b, WorkshopQuotaRequestPayload p) {
		b.writeUUID(p.source); b.writeBoolean(p.edit.isPresent());
		// Expected goes before edited, matching the order readRequest assigns them.
		p.edit.ifPresent(e -> { WorkshopQuotaPayload.writeQuota(b, e.expected()); WorkshopQuotaPayload.writeQuota(b, e.edited());
			b.writeVarInt(e.addByName().size()); e.addByName().forEach((n, l) -> { b.writeUtf(n, 48); b.writeInt(l); }); });
	}
}
