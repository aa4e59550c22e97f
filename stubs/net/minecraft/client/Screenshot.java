// Stand-in for Minecraft's Screenshot: paints a recorded GUI frame with Java2D (fills, text, textures; items as blank squares) into a PNG.
package net.minecraft.client;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.packs.resources.Resource;

/**
 * Unlike the game, which reads the rendered framebuffer, this repaints the recorded GUI operations
 * over a flat background, so no world is drawn and items are grey squares.
 */
public final class Screenshot {
    private static final int WORLD_BACKGROUND = 0xFF4A6A8A;

    private Screenshot() {
    }

    public static void write(GuiGraphics frame, Path file) throws IOException {
        BufferedImage image = new BufferedImage(frame.guiWidth(), frame.guiHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setColor(new Color(WORLD_BACKGROUND, true));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (GuiGraphics.Op op : frame.ops()) {
            if (op instanceof GuiGraphics.Fill fill) {
                g.setColor(new Color(fill.color(), true));
                g.fillRect(fill.x1(), fill.y1(), fill.x2() - fill.x1(), fill.y2() - fill.y1());
            } else if (op instanceof GuiGraphics.Text text) {
                drawText(g, text);
            } else if (op instanceof GuiGraphics.Item item) {
                g.setColor(new Color(0xFFD0D0D0, true));
                g.fillRect(item.x(), item.y(), item.size(), item.size());
                g.setColor(new Color(0xFF505050, true));
                g.drawRect(item.x(), item.y(), item.size() - 1, item.size() - 1);
            } else if (op instanceof GuiGraphics.Blit blit) {
                drawTexture(g, blit);
            }
        }
        g.dispose();
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        ImageIO.write(image, "png", file.toFile());
    }

    private static void drawText(Graphics2D g, GuiGraphics.Text text) {
        float size = 9.0F * text.scale();
        // A system monospaced font stands in for the game's bitmap font, so glyph shapes and
        // widths differ from the game.
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10).deriveFont(size));
        int baseline = text.y() + Math.round(7.0F * text.scale());
        if (text.shadow()) {
            int shadow = (text.color() & 0xFCFCFC) >> 2 | (text.color() & 0xFF000000);
            g.setColor(new Color(shadow, true));
            g.drawString(text.text(), text.x() + 1, baseline + 1);
        }
        g.setColor(new Color(text.color(), true));
        g.drawString(text.text(), text.x(), baseline);
    }

    private static void drawTexture(Graphics2D g, GuiGraphics.Blit blit) {
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(blit.texture());
        try (InputStream in = resource.isPresent() ? resource.get().open() : null) {
            BufferedImage texture = in == null ? null : ImageIO.read(in);
            if (texture != null) {
                float sx = texture.getWidth() / (float) blit.textureWidth();
                float sy = texture.getHeight() / (float) blit.textureHeight();
                int u = Math.round(blit.u() * sx);
                int v = Math.round(blit.v() * sy);
                g.setComposite(AlphaComposite.SrcOver);
                g.drawImage(texture, blit.x(), blit.y(), blit.x() + blit.width(), blit.y() + blit.height(),
                        u, v, u + Math.round(blit.width() * sx), v + Math.round(blit.height() * sy), null);
                return;
            }
        } catch (IOException ignored) {
            // An unreadable texture is drawn as the missing-texture square below.
        }
        // Solid magenta here, where the game's missing texture is a magenta and black
        // checkerboard.
        g.setColor(new Color(0xFFF800F8, true));
        g.fillRect(blit.x(), blit.y(), blit.width(), blit.height());
    }
}
