// Stand-in for Minecraft's ServerTickRateManager: the server's target tick rate, vanilla's 20
// ticks a second; nothing in the stand-in changes it.
package net.minecraft.server;

public class ServerTickRateManager {
    private final float tickrate = 20;

    /** The time one tick may take at the target rate: 50 ms at 20 ticks a second. */
    public float millisecondsPerTick() { return 1000 / tickrate; }
}
