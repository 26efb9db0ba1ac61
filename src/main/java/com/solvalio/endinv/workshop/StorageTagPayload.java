/*
 * Carries the Storage Tag slot state from server to client: how many tags the store holds, whether
 * one may be taken, a status message and the recipe text. STREAM_CODEC writes the fields in a
 * fixed order and reads them back in that order. On receipt, handle passes the payload to
 * clientReceiver, a replaceable static callback that discards it by default.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** The Storage Tag slot state sent to the client. */
public record StorageTagPayload(int count, boolean canTake, String message, String recipe) implements ModPacketPayload {
    public static final CustomPacketPayload.Type<StorageTagPayload> TYPE =
            new CustomPacketPayload.Type<>(AbstractModInitializer.withModLocation("storage_tag"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StorageTagPayload> STREAM_CODEC = StreamCodec.of((b, p) -> {
        // A negative count goes out as 0, because a var-int of a negative number would be read
        // back as negative.
        b.writeVarInt(Math.max(0, p.count));
        b.writeBoolean(p.canTake);
        // Cutting to 256 characters first keeps writeUtf within the same 256 limit that the reader
        // uses.
        b.writeUtf(cut(p.message), 256);
        b.writeUtf(cut(p.recipe), 256);
    }, b -> new StorageTagPayload(b.readVarInt(), b.readBoolean(), b.readUtf(256), b.readUtf(256)));

    /**
     * Client code replaces this callback to show the state. Until then, received payloads are
     * dropped.
     */
    public static Consumer<StorageTagPayload> clientReceiver = ignored -> {};

    /** Without a recipe text. */
    public StorageTagPayload(int count, boolean canTake, String message) {
        this(count, canTake, message, "");
    }

    /**
     * Only the character count is checked. Text that already fits is returned unchanged.
     */
    private static String cut(String s) { return s.length() > 256 ? s.substring(0, 256) : s; }

    @Override
    public String id() {
        return "storage_tag";
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        // Only handled on the client; a server-side receipt is ignored.
        if (!(context.player() instanceof ServerPlayer)) clientReceiver.accept(this);
    }
}
