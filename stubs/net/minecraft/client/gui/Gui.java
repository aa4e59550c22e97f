// Stand-in for Minecraft's in-game HUD: a plain hotbar with the held item, health, armor and food rows.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public class Gui {
    protected final Minecraft minecraft;

    /**
     * The item renderer is ignored here, while the game keeps it for drawing hotbar items.
     */
    public Gui(Minecraft minecraft, ItemRenderer itemRenderer) {
        this.minecraft = minecraft;
    }

    /**
     * Flat rectangles stand in for the game's textured sprites, and only the main-hand item is
     * drawn, always in the first slot under a fixed highlight, without experience bar or
     * crosshair.
     */
    public void render(GuiGraphics graphics, float partialTick) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        int left = width / 2 - 91;
        graphics.m_280509_(left, height - 22, left + 182, height, 0x90000000);
        for (int slot = 1; slot < 9; slot++) {
            graphics.m_280509_(left + slot * 20, height - 21, left + slot * 20 + 1, height - 1, 0x60FFFFFF);
        }
        graphics.m_280509_(left - 1, height - 23, left + 23, height - 22, 0xFFFFFFFF);
        graphics.m_280509_(left - 1, height - 22, left, height, 0xFFFFFFFF);
        graphics.m_280509_(left + 22, height - 22, left + 23, height, 0xFFFFFFFF);
        graphics.m_280480_(player.m_21205_(), left + 3, height - 19);

        int leftHeight = 39;
        int hearts = (int) Math.ceil(player.m_21233_() / 2.0F);
        int rows = Math.max(1, (hearts + 9) / 10);
        for (int index = 0; index < hearts; index++) {
            int x = left + (index % 10) * 8;
            int y = height - leftHeight - 1 - (index / 10) * 10;
            float filled = player.m_21223_() - index * 2;
            graphics.m_280509_(x, y, x + 7, y + 7, 0xFF3A0A0A);
            if (filled > 0) {
                graphics.m_280509_(x, y, x + (filled >= 2 ? 7 : 4), y + 7, 0xFFE01818);
            }
        }
        leftHeight += rows * 10;
        int armor = player.m_21230_();
        for (int index = 0; armor > 0 && index < 10; index++) {
            int x = left + index * 8;
            int y = height - leftHeight - 1;
            int filled = armor - index * 2;
            graphics.m_280509_(x, y, x + 7, y + 7, 0xFF303030);
            if (filled > 0) {
                graphics.m_280509_(x, y, x + (filled >= 2 ? 7 : 4), y + 7, 0xFFC8C8C8);
            }
        }
        if (armor > 0) {
            leftHeight += 10;
        }

        int rightHeight = 39;
        int food = player.m_36324_().m_38702_();
        for (int index = 0; index < 10; index++) {
            int x = left + 182 - 9 - index * 8;
            int y = height - rightHeight - 1;
            int filled = food - index * 2;
            graphics.m_280509_(x, y, x + 7, y + 7, 0xFF3A2A10);
            if (filled > 0) {
                graphics.m_280509_(x + (filled >= 2 ? 0 : 3), y, x + 7, y + 7, 0xFFC07830);
            }
        }
        rightHeight += 10;

        if (this instanceof ForgeGui forgeGui) {
            forgeGui.leftHeight = leftHeight;
            forgeGui.rightHeight = rightHeight;
        }
    }
}
