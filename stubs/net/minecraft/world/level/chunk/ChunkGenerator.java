// Stand-in for Minecraft's ChunkGenerator: gives the generated column at x/z and heights read from it.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor height, RandomState random);

    // Highest Y whose block counts for the heightmap type (minimum Y - 1 when none does).
    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        NoiseColumn column = m_214184_(x, z, height, random);
        for (int y = height.m_151558_() - 1; y >= height.m_141937_(); y--) {
            if (type.m_64299_().test(column.m_183556_(y))) return y;
        }
        return height.m_141937_() - 1;
    }
}
