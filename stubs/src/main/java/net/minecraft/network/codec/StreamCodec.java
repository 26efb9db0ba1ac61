// Stand-in for Minecraft's StreamCodec: an encoder and a decoder of one value type on one kind of buffer.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public void encode(B buffer, V value) { encoder.encode(buffer, value); }
            @Override public V decode(B buffer) { return decoder.decode(buffer); }
        };
    }
}
