// Stand-in for Blaze3D's NativeImage: an image in memory, ARGB pixels, read from a PNG or made blank;
// closing it frees the pixels.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private BufferedImage pixels;

    public NativeImage(int width, int height, boolean clear) { pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }

    private NativeImage(BufferedImage read) { pixels = read; }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("not a PNG");
        return new NativeImage(read);
    }

    public int getWidth() { return pixels.getWidth(); }
    public int getHeight() { return pixels.getHeight(); }
    public int getPixel(int x, int y) { return pixels.getRGB(x, y); }
    public void setPixel(int x, int y, int argb) { pixels.setRGB(x, y, argb); }

    @Override
    public void close() { pixels = null; }
}
