// Stand-in for Pufferfish's Attributes: its STEALTH, RANGED_DAMAGE and ARMOR_SHRED attributes, registered in the attribute registry.
package net.puffish.attributesmod.api;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class PuffishAttributes {
    public static final Attribute STEALTH = register("stealth", 0.0, -1024.0, 1024.0);
    public static final Attribute RANGED_DAMAGE = register("ranged_damage", 0.0, -1024.0, 1024.0);
    public static final Attribute ARMOR_SHRED = register("armor_shred", 0.0, -1024.0, 1024.0);

    private PuffishAttributes() {
    }

    public static void register() {
    }

    private static Attribute register(String name, double base, double min, double max) {
        Attribute attribute = new RangedAttribute("puffish_attributes.attribute.name." + name, base, min, max);
        return Registry.m_122965_(BuiltInRegistries.ATTRIBUTE, new ResourceLocation("puffish_attributes", name), attribute);
    }
}
