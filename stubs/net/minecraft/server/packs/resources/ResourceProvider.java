// Stand-in for Minecraft's ResourceProvider: looks resources up by id.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation id);
}
