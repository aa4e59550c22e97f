// Stand-in for Minecraft's ReloadableResourceManager: serves <assets|data>/<ns>/<path> from the classpath.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ReloadableResourceManager implements ResourceManager {
    private final PackType type;

    public ReloadableResourceManager(PackType type) { this.type = type; }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = ReloadableResourceManager.class.getClassLoader();
        URL url = cl.getResource(type.getDirectory() + "/" + id.getNamespace() + "/" + id.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    }
}
