// Stand-in for Minecraft's ItemTags: vanilla item tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}

    /** SWORDS */
    public static final TagKey<Item> f_271388_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("swords"));
}
