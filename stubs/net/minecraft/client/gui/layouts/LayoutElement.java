// Stand-in for Minecraft's LayoutElement: a GUI element with a position.
package net.minecraft.client.gui.layouts;

public interface LayoutElement {
    int m_252754_();

    int m_252907_();
}
