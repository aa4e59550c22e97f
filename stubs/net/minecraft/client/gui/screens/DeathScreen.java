// Stand-in for Minecraft's DeathScreen: "You Died!" with a "Respawn" button that has the server respawn the player.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen() {
        super(Component.m_237113_("You Died!"));
    }

    @Override
    protected void m_7856_() {
        // Only a respawn button here; the game also shows the death cause, the score and a
        // title-screen button.
        m_142416_(Button.m_253074_(Component.m_237113_("Respawn"), button -> minecraft.f_91074_.m_7583_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 72, 200, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x80802020);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 30, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
