// Stand-in for Minecraft's DamageSource: what dealt damage (its type and tags) and the entity to
// blame, if any: a player's attack, or an explosion with no one behind it.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity entity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public static DamageSource playerAttack(Entity player) {
        return new DamageSource(new Holder<>(new DamageType("player"), Set.of()), player);
    }

    public static DamageSource explosion(@Nullable Entity cause) {
        return new DamageSource(new Holder<>(new DamageType("explosion"), Set.of(DamageTypeTags.IS_EXPLOSION)), cause);
    }

    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }

    @Nullable
    public Entity getEntity() { return entity; }
}
