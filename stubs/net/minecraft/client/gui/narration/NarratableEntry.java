// Stand-in for Minecraft's NarratableEntry: a GUI element that describes itself to the narrator.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    void updateNarration(NarrationElementOutput output);
}
