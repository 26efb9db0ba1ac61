// Stand-in for Minecraft's Level: a world with its game time.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public abstract class Level {
    private long gameTime;

    public long getGameTime() { return gameTime; }
    public void tickTime() { gameTime++; }
    public abstract boolean isClientSide();

    /** A sound or particle event at a position; the stand-in has neither, so this is a no-op. */
    public void levelEvent(int type, BlockPos pos, int data) { }
}
