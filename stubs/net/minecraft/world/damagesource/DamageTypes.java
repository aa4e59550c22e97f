// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types (their data ships in stubs/data/minecraft).
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only six of vanilla's damage type keys, each built the vanilla way from the damage type
 * registry and a minecraft-namespace name.
 */
public interface DamageTypes {
    ResourceKey<DamageType> f_268671_ = key("fall");
    ResourceKey<DamageType> f_268464_ = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> FIREWORKS = key("fireworks");
    ResourceKey<DamageType> f_268440_ = key("thorns");
    ResourceKey<DamageType> f_286979_ = key("generic_kill");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
