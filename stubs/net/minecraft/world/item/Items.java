// Stand-in for Minecraft's Items: the vanilla items the mod and its data name, registered under their ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only the items listed here, whereas Minecraft's Items holds every vanilla item as a
 * field; the static block also registers one item under another mod's namespace, which the real
 * class never does.
 */
public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42522_ = register("compass", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(5.0F, -2.4F, new Item.Properties()));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties()));
    public static final Item f_42717_ = register("crossbow", new CrossbowItem(new Item.Properties()));
    public static final Item f_42412_ = register("arrow", new Item(new Item.Properties()));
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new Item(new Item.Properties()));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item(new Item.Properties()));

    static {
        // Simply Swords' iron chakram, the modpack's chakram (a Better Combat weapon).
        Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("simplyswords", "iron_chakram"), new SwordItem(3.0F, -2.0F, new Item.Properties()));
        register("wooden_sword", new SwordItem(3.0F, -2.4F, new Item.Properties()));
        register("stone_sword", new SwordItem(4.0F, -2.4F, new Item.Properties()));
        register("golden_sword", new SwordItem(3.0F, -2.4F, new Item.Properties()));
        register("diamond_sword", new SwordItem(6.0F, -2.4F, new Item.Properties()));
        register("netherite_sword", new SwordItem(7.0F, -2.4F, new Item.Properties()));
        register("diamond_pickaxe", new DiggerItem(4.0F, -2.8F, new Item.Properties()));
        register("netherite_axe", new DiggerItem(9.0F, -3.0F, new Item.Properties()));
        String[] singles = {"shield", "totem_of_undying", "iron_chestplate", "netherite_chestplate", "writable_book",
                "spyglass", "enchanted_book"};
        for (String id : singles) register(id, new Item(new Item.Properties().m_41487_(1)));
        register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
        String[] plain = {"clock", "sugar", "golden_apple", "feather", "blaze_powder", "nether_star",
                "glistering_melon_slice", "ender_eye", "obsidian", "sculk_catalyst", "echo_shard", "fermented_spider_eye",
                "anvil", "amethyst_shard", "experience_bottle", "ghast_tear", "glowstone_dust", "rabbit_foot", "target",
                "flint", "piston"};
        for (String id : plain) register(id, new Item(new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", id), item);
    }
}
