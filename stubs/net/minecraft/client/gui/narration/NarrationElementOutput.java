// Stand-in for Minecraft's NarrationElementOutput: receives the narrated parts of a GUI element.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void m_169146_(NarratedElementType type, Component contents);
}
