// Stand-in for Minecraft's Attributes: the vanilla generic attributes with their defaults and ranges, registered under their ids.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Attributes {
    public static final Attribute f_22276_ = new RangedAttribute("attribute.name.generic.max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute f_22278_ = new RangedAttribute("attribute.name.generic.knockback_resistance", 0.0D, 0.0D, 1.0D);
    public static final Attribute f_22279_ = new RangedAttribute("attribute.name.generic.movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Attribute f_22281_ = new RangedAttribute("attribute.name.generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Attribute f_22283_ = new RangedAttribute("attribute.name.generic.attack_speed", 4.0D, 0.0D, 1024.0D);
    public static final Attribute f_22284_ = new RangedAttribute("attribute.name.generic.armor", 0.0D, 0.0D, 30.0D);
    public static final Attribute f_22285_ = new RangedAttribute("attribute.name.generic.armor_toughness", 0.0D, 0.0D, 20.0D);

    static {
        // Registered once all exist (id minecraft:generic.<name>): registering starts the registries' bootstrap,
        // whose entity types read the fields above.
        for (Attribute attribute : new Attribute[]{f_22276_, f_22278_, f_22279_, f_22281_, f_22283_, f_22284_, f_22285_}) {
            Registry.m_122965_(BuiltInRegistries.ATTRIBUTE, new ResourceLocation(attribute.toString().replace("attribute.name.", "")), attribute);
        }
    }
}
