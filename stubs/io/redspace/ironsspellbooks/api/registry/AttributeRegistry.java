// Stand-in for Iron's Spells' AttributeRegistry: mana, regen, spell power/resist, cooldown and cast-time attributes.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AttributeRegistry {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "irons_spellbooks");

    public static final RegistryObject<Attribute> MAX_MANA = register("max_mana", 100.0, 0.0, 1000000.0);
    public static final RegistryObject<Attribute> MANA_REGEN = register("mana_regen", 1.0, 0.0, 100.0);
    public static final RegistryObject<Attribute> SPELL_POWER = register("spell_power", 1.0, 0.0, 10.0);
    public static final RegistryObject<Attribute> SPELL_RESIST = register("spell_resist", 1.0, 0.0, 10.0);
    public static final RegistryObject<Attribute> COOLDOWN_REDUCTION = register("cooldown_reduction", 1.0, -100.0, 100.0);
    public static final RegistryObject<Attribute> CAST_TIME_REDUCTION = register("cast_time_reduction", 1.0, -100.0, 100.0);
    public static final RegistryObject<Attribute> CASTING_MOVESPEED = register("casting_movespeed", 1.0, 0.0, 10.0);

    private AttributeRegistry() {
    }

    public static void register(IEventBus bus) {
        ATTRIBUTES.register(bus);
    }

    private static RegistryObject<Attribute> register(String name, double base, double min, double max) {
        return ATTRIBUTES.register(name, () -> new RangedAttribute("attribute.irons_spellbooks." + name, base, min, max));
    }

    // Iron's soft cap for reduction attributes: values above 1.5 approach 1.8.
    public static double softCap(double value) {
        if (value <= 1.5) return value;
        double x = value - 1.5;
        return 1.5 + (x * 0.3 / (x + 0.3));
    }
}
