package com.solvalio.endinv.storage;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** The tracked containers a player may see, with what their request did (empty when it only asked). */
public record StorageIndexPayload(List<TrackedContainer> entries, String message) implements ModPacketPayload {
    public static final int MAX_ENTRIES = 256;
    public static final Type<StorageIndexPayload> TYPE = new Type<>(AbstractModInitializer.withModLocation("storage_index"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageIndexPayload> STREAM_CODEC = StreamCodec.of((b, p) -> {
        b.writeVarInt(p.entries.size());
        p.entries.forEach(e -> TrackedContainer.STREAM_CODEC.encode(b, e));
        b.writeUtf(p.message, 256);
    }, b -> {
        int n = b.readVarInt();
        // Checked before any entry is read, so an oversized count fails as a DecoderException.
        if (n < 0 || n > MAX_ENTRIES) throw new DecoderException("Too many tracked containers");
        List<TrackedContainer> entries = new ArrayList<>();
        for (int i = 0; i < n; i++) entries.add(TrackedContainer.STREAM_CODEC.decode(b));
        return new StorageIndexPayload(entries, b.readUtf(256));
    });

    /** Volatile, so a receiver installed on one thread is seen by the packet-handling thread. */
    public static volatile Consumer<StorageIndexPayload> clientReceiver = ignored -> {};

    /** At most {@link #MAX_ENTRIES} containers reach the client, the rest are left out. */
    public StorageIndexPayload {
        entries = List.copyOf(entries.subList(0, Math.min(entries.size(), MAX_ENTRIES)));
    }

    @Override
    public String id() {
        return "storage_index";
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
