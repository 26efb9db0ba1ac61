package com.solvalio.endinv.network.payloads.toClient;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.util.ItemStackLike;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * What changed in the storage a player's Workshop shows since the revision their client last had:
 * each changed kind with its count now (0 when gone), or with {@code reset} every kind; and the
 * player's rights in it.
 */
public record SourceDeltaPayload(UUID source, long revision, boolean reset, List<ItemStackLike> counts, int rights) implements ModPacketPayload {
    public static final int MAX_KINDS = 4096;
    public static final Type<SourceDeltaPayload> TYPE = new Type<>(AbstractModInitializer.withModLocation("source_delta"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SourceDeltaPayload> STREAM_CODEC = StreamCodec.of((b, p) -> {
        b.writeUUID(p.source);
        b.writeVarLong(p.revision);
        b.writeBoolean(p.reset);
        b.writeVarInt(p.counts.size());
        p.counts.forEach(s -> ItemStackLike.STREAM_CODEC.encode(b, s));
        b.writeVarInt(p.rights);
    }, b -> {
        UUID source = b.readUUID();
        long revision = b.readVarLong();
        boolean reset = b.readBoolean();
        int n = b.readVarInt();
        // Checked before any kind is read, so an oversized count fails as a DecoderException.
        if (n < 0 || n > MAX_KINDS) throw new DecoderException("Too many kinds");
        List<ItemStackLike> counts = new ArrayList<>();
        for (int i = 0; i < n; i++) counts.add(ItemStackLike.STREAM_CODEC.decode(b));
        return new SourceDeltaPayload(source, revision, reset, counts, b.readVarInt());
    });

    /** Volatile, so a receiver installed on one thread is seen by the packet-handling thread. */
    public static volatile Consumer<SourceDeltaPayload> clientReceiver = ignored -> {};

    public SourceDeltaPayload {
        counts = List.copyOf(counts);
    }

    public static SourceDeltaPayload of(UUID source, SourceInventory.Delta delta, int rights) {
        return new SourceDeltaPayload(source, delta.revision(), delta.reset(),
                delta.counts().entrySet().stream().map(e -> ItemStackLike.asKey(e.getKey(), e.getValue())).toList(), rights);
    }

    @Override
    public String id() {
        return "source_delta";
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        if (!(context.player() instanceof ServerPlayer)) clientReceiver.accept(this);
    }
}
