// Stand-in for Minecraft's VehicleEntity: a boat or minecart; a hit breaks it into its item.
package net.minecraft.world.entity.vehicle;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    protected VehicleEntity(Level level) { super(level, UUID.randomUUID()); }

    protected abstract Item getDropItem();

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any hit breaks it here; vanilla adds up damage and breaks it only past a threshold.
        if (isRemoved()) return false;
        discard();
        spawnAtLocation(level, new ItemStack(getDropItem()));
        return true;
    }
}
