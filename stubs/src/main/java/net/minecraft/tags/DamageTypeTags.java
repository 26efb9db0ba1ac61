// Stand-in for Minecraft's DamageTypeTags: the damage-type tags the mod reads.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_EXPLOSION = TagKey.create(Identifier.withDefaultNamespace("damage_type"), Identifier.withDefaultNamespace("is_explosion"));

    private DamageTypeTags() { }
}
