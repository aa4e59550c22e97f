// Stand-in for Forge's ForgeRegistry: here a view of one vanilla BuiltInRegistries registry.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Registry<V> registry;

    public ForgeRegistry(Registry<V> registry) {
        this.registry = registry;
    }

    @Override
    public void register(ResourceLocation key, V value) {
        Registry.m_122965_(registry, key, value);
    }
}
