// Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory; closing it frees the image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture implements AutoCloseable {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) { this.pixels = pixels; }

    @Override
    public void close() { pixels.close(); }
}
