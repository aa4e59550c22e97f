// Stand-in for Minecraft's NoiseColumn: the generated blocks of one x/z column, from its minimum Y upward.
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    public BlockState m_183556_(int y) {
        int index = y - minY;
        return index < 0 || index >= column.length ? BlockState.AIR : column[index];
    }
}
