// Stand-in for Minecraft's Level: a world with its game time, its furnace fuels and the blocks that
// hold data (a chest); other blocks are not kept.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    private final FuelValues fuelValues = new FuelValues();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long gameTime;

    public long getGameTime() { return gameTime; }
    public void tickTime() { gameTime++; }
    public abstract boolean isClientSide();

    public FuelValues fuelValues() { return fuelValues; }

    /** The world has one dimension here, the overworld. */
    public ResourceKey<Level> dimension() { return OVERWORLD; }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** The stand-in world has no chunks to unload: every position is loaded. */
    public boolean isLoaded(BlockPos pos) { return true; }

    /** Places a block with data at the position, or clears it for null (air). */
    public void setBlockEntity(BlockPos pos, BlockEntity entity) {
        if (entity == null) blockEntities.remove(pos);
        else blockEntities.put(pos, entity);
    }

    /** A sound or particle event at a position; the stand-in has neither, so this is a no-op. */
    public void levelEvent(int type, BlockPos pos, int data) { }
}
