// Stand-in for Minecraft's PostChain: loads a post-effect JSON through the resource manager.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final ResourceLocation location;
    private int width;
    private int height;
    private boolean closed;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget target, ResourceLocation location)
            throws IOException {
        this.location = location;
        Resource resource = resources.m_213713_(location)
                .orElseThrow(() -> new FileNotFoundException("Post chain not found: " + location));
        String json;
        try (InputStream in = resource.open()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8).strip();
        }
        // Only a rough text check is made; Minecraft parses the whole JSON and builds its targets
        // and passes.
        if (!json.startsWith("{") || !json.contains("\"passes\"")) {
            throw new IOException("Post chain " + location + " is not a JSON object with passes");
        }
        this.width = target.width;
        this.height = target.height;
    }

    /**
     * No shader pass is run; the method only refuses a closed chain.
     */
    public void m_110023_(float partialTick) {
        if (closed) {
            throw new IllegalStateException("Post chain " + location + " is closed");
        }
    }

    public void m_110025_(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void close() {
        closed = true;
    }
}
