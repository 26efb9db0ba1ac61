// Stand-in for Minecraft's BlockAttachedEntity: an entity hung on a block, such as an item frame; a
// hit breaks it and it drops its item.
package net.minecraft.world.entity.decoration;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class BlockAttachedEntity extends Entity {
    protected BlockAttachedEntity(Level level) { super(level, UUID.randomUUID()); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved()) return false;
        discard();
        dropItem(level, source.getEntity());
        return true;
    }

    public abstract void dropItem(ServerLevel level, Entity breaker);
}
