// Stand-in for Minecraft's NarratedElementType: the kinds of narrated text.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
