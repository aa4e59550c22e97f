// Stand-in for Minecraft's DamageTypeTags: vanilla damage type tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    /** BYPASSES_INVULNERABILITY */
    TagKey<DamageType> f_268738_ = create("bypasses_invulnerability");
    /** BYPASSES_RESISTANCE */
    TagKey<DamageType> f_268630_ = create("bypasses_resistance");
    TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    TagKey<DamageType> BYPASSES_COOLDOWN = create("bypasses_cooldown");
    /** IS_EXPLOSION */
    TagKey<DamageType> f_268415_ = create("is_explosion");
    /** IS_PROJECTILE */
    TagKey<DamageType> f_268524_ = create("is_projectile");

    private static TagKey<DamageType> create(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(name));
    }
}
