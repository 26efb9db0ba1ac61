// Stand-in for Blaze3D's Window: the game window, 1280x720, and its size in GUI pixels at its GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 1280, height = 720;
    private int guiScale = 2;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScale() { return guiScale; }

    /** The largest scale up to the one asked for (0 for no limit) that keeps a GUI of at least 320x240. */
    public int calculateScale(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while (scale != guiScale && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        if (forceUnicode && scale % 2 != 0) scale++;
        return scale;
    }
    public void setGuiScale(int scale) { guiScale = scale; }
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }
}
