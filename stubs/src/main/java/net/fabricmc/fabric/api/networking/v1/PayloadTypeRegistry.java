// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, per direction.
// Sending a payload runs it through its codec, as a real connection does, so a payload type that
// was never registered fails and every codec is used both ways.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> C2S = new PayloadTypeRegistry<>(), S2C = new PayloadTypeRegistry<>();
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry() { }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() { return C2S; }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() { return S2C; }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) throw new IllegalArgumentException("Payload type already registered: " + type.id());
    }

    boolean has(CustomPacketPayload.Type<?> type) { return codecs.containsKey(type); }

    private StreamCodec<? super B, ?> codec(CustomPacketPayload.Type<?> type) {
        StreamCodec<? super B, ?> codec = codecs.get(type);
        if (codec == null) throw new IllegalArgumentException("Payload type not registered: " + type.id());
        return codec;
    }

    /** The payload as the other side reads it: written with its codec, then read back. */
    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> T transfer(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, T payload) {
        ByteBuf bytes = Unpooled.buffer();
        ((StreamCodec<? super RegistryFriendlyByteBuf, T>) registry.codec(payload.type())).encode(new RegistryFriendlyByteBuf(bytes), payload);
        return (T) read(registry, payload.type(), bytes);
    }

    /**
     * The payload the bytes of a packet carry, read with the codec of its type as a connection reads
     * it: whatever the codec throws, or bytes it leaves unread, refuse the packet.
     */
    static CustomPacketPayload read(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload.Type<?> type, ByteBuf bytes) {
        Object payload;
        try {
            payload = registry.codec(type).decode(new RegistryFriendlyByteBuf(bytes));
        } catch (DecoderException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new DecoderException(e);
        }
        if (bytes.isReadable()) throw new DecoderException("Packet " + type.id() + " was larger than expected: " + bytes.readableBytes() + " bytes extra");
        return (CustomPacketPayload) payload;
    }
}
