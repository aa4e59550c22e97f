// Stand-in for Blaze3D's RenderTarget: a framebuffer of a given size; binding it does nothing.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void m_83947_(boolean setViewport) {
    }
}
