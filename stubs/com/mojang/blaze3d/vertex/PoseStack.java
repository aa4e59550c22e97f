// Stand-in for Blaze3D's PoseStack: a stack of 2D scale transforms applied to recorded GUI drawing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] pose = {1.0F, 1.0F};

    public void m_85836_() {
        stack.push(pose.clone());
    }

    public void m_85849_() {
        pose = stack.pop();
    }

    public void m_85841_(float x, float y, float z) {
        pose[0] *= x;
        pose[1] *= y;
    }

    public float scaleY() {
        return pose[1];
    }

    public int x(double x) {
        return Math.round((float) x * pose[0]);
    }

    public int y(double y) {
        return Math.round((float) y * pose[1]);
    }
}
