// Stand-in for Minecraft's ItemRenderer: holds nothing; GuiGraphics records item icons instead of rendering models.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
