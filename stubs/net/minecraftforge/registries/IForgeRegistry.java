// Stand-in for Forge's IForgeRegistry: a registry of game objects keyed by ResourceLocation.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);
}
