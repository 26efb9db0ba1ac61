// Stand-in for Minecraft's MouseHandler. The console's mouse is the point a click line names, in GUI
// pixels, so a new GUI scale leaves nothing to resync.
package net.minecraft.client;

public class MouseHandler {
    public void resyncMousePosition() { }
}
