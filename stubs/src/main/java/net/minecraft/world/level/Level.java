// Stand-in for Minecraft's Level: a world with its game time and its furnace fuels.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.FuelValues;

public abstract class Level {
    private final FuelValues fuelValues = new FuelValues();
    private long gameTime;

    public long getGameTime() { return gameTime; }
    public void tickTime() { gameTime++; }
    public abstract boolean isClientSide();

    public FuelValues fuelValues() { return fuelValues; }

    /** A sound or particle event at a position; the stand-in has neither, so this is a no-op. */
    public void levelEvent(int type, BlockPos pos, int data) { }
}
