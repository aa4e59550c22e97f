// Stand-in for Blaze3D's RenderTarget: a framebuffer of a given size; binding it only records that it is bound.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;
    private boolean boundForWrite;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void m_83947_(boolean setViewport) {
        boundForWrite = true;
    }

    public boolean isBoundForWrite() {
        return boundForWrite;
    }
}
