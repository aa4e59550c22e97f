// Stand-in for Minecraft's NoiseBasedChunkGenerator: stone up to the seeded surface, carved by caves, water up to sea level.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Builds each column from simple layers of bedrock, stone, carved caves and water, not from
 * Minecraft's noise router and generator settings.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor height, RandomState random) {
        int minY = height.m_141937_();
        int surface = random.surfaceHeight(x, z);
        BlockState[] blocks = new BlockState[height.m_141928_()];
        for (int i = 0; i < blocks.length; i++) {
            int y = minY + i;
            if (y == minY) blocks[i] = BlockState.BEDROCK;
            else if (y <= surface) blocks[i] = y < surface - 3 && random.isCave(x, y, z) ? BlockState.AIR : BlockState.STONE;
            else blocks[i] = y < RandomState.SEA_LEVEL ? BlockState.WATER : BlockState.AIR;
        }
        return new NoiseColumn(minY, blocks);
    }
}
