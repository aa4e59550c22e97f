// Stand-in for Blaze3D's Window: a fixed framebuffer size and GUI scale (GUI 640x360).
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }

    /**
     * Floors; Minecraft rounds any remainder up.
     */
    public int m_85445_() {
        return width / guiScale;
    }

    public int m_85446_() {
        return height / guiScale;
    }
}
