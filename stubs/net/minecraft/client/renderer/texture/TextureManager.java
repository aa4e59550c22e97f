// Stand-in for Minecraft's TextureManager: holds nothing, since GUI drawing is recorded rather than rasterised.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
