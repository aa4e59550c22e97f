// Stand-in for Minecraft's ChunkPos: a 16x16 column position in chunk coordinates.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public int m_45604_() { return f_45578_ << 4; }

    public int m_45605_() { return f_45579_ << 4; }

    public int m_151390_() { return (f_45578_ << 4) + 8; }

    public int m_151393_() { return (f_45579_ << 4) + 8; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos other && other.f_45578_ == f_45578_ && other.f_45579_ == f_45579_;
    }

    /**
     * Minecraft's ChunkPos hashes with a different formula, so hashed positions may iterate in
     * another order.
     */
    @Override
    public int hashCode() { return 31 * f_45578_ + f_45579_; }

    @Override
    public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
