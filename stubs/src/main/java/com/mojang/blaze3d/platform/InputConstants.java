// Stand-in for Blaze3D's InputConstants: which keys are held down. The console holds none.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() { }

    public static boolean isKeyDown(int key) { return false; }
}
