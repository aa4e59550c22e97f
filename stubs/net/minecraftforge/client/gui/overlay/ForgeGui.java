// Stand-in for Forge's ForgeGui: the in-game HUD, with the heights taken by the status bars on each side.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    // 39 at the start of a frame, raised by 10 for each row of bars drawn on that side (health, armor, food, air).
    public int leftHeight = 39;
    public int rightHeight = 39;

    public ForgeGui(Minecraft minecraft) {
        super(minecraft, minecraft.m_91291_());
    }
}
