// Stand-in for Minecraft's BlockPos: an immutable block position, with a mutable cursor variant.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** containing */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Always builds a new BlockPos here, even for a zero offset, where Minecraft's BlockPos
     * returns the same instance.
     */
    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** above */
    @Override
    public BlockPos m_7494_() { return offset(0, 1, 0); }

    /** mutable */
    public MutableBlockPos m_122032_() { return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_()); }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { this(0, 0, 0); }

        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        /** move */
        public MutableBlockPos m_122173_(Direction d) {
            return set(m_123341_() + d.getStepX(), m_123342_() + d.getStepY(), m_123343_() + d.getStepZ());
        }

        /** setY */
        public MutableBlockPos m_142448_(int y) {
            setY(y);
            return this;
        }
    }
}
