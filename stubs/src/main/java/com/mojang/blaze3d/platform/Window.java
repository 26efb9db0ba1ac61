// Stand-in for Blaze3D's Window: the game window's size in GUI pixels, at a fixed GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 1280, height = 720;
    private int guiScale = 2;

    public int getGuiScale() { return guiScale; }
    public void setGuiScale(int scale) { guiScale = scale; }
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }
}
