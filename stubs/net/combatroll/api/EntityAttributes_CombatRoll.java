// Stand-in for Combat Roll's attributes: roll distance, recharge speed and roll count, registered in the attribute registry.
package net.combatroll.api;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class EntityAttributes_CombatRoll {
    public static final Attribute DISTANCE = register("distance", 3.0, 0.0, 24.0);
    public static final Attribute RECHARGE = register("recharge", 1.0, 0.1, 10.0);
    public static final Attribute COUNT = register("count", 1.0, 0.0, 10.0);

    private EntityAttributes_CombatRoll() {
    }

    private static Attribute register(String name, double base, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.name.combatroll." + name, base, min, max);
        return Registry.m_122965_(BuiltInRegistries.ATTRIBUTE, new ResourceLocation("combatroll", name), attribute);
    }
}
