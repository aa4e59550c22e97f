// Stand-in for Minecraft's (keyboard) Input: movement impulses read from the movement keys each client tick.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    public void tick(Options options) {
        up = options.keyUp.m_90857_();
        down = options.keyDown.m_90857_();
        left = options.keyLeft.m_90857_();
        right = options.keyRight.m_90857_();
        jumping = options.keyJump.m_90857_();
        shiftKeyDown = options.f_92090_.m_90857_();
        f_108567_ = up == down ? 0.0F : up ? 1.0F : -1.0F;
        f_108566_ = left == right ? 0.0F : left ? 1.0F : -1.0F;
        if (shiftKeyDown) {
            // The sneak factor is fixed at 0.3; Minecraft passes one in that Swift Sneak can
            // raise.
            f_108566_ *= 0.3F;
            f_108567_ *= 0.3F;
        }
    }
}
