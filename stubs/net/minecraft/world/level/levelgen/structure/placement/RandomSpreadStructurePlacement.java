// Stand-in for Minecraft's RandomSpreadStructurePlacement: one seeded candidate chunk per spacing x spacing region.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;

    public RandomSpreadStructurePlacement(int salt, float frequency, int spacing, int separation, RandomSpreadType spreadType) {
        super(salt, frequency);
        if (separation >= spacing) throw new IllegalArgumentException("spacing must be larger than separation");
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
    }

    public int m_205003_() { return spacing; }

    // The region holding the chunk gets a random generator seeded from world seed, region and salt;
    // it picks the offset (below spacing - separation) of the region's one candidate chunk.
    public ChunkPos m_227008_(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(regionX * 341873128712L + regionZ * 132897987541L + seed + salt());
        int range = spacing - separation;
        int offsetX = spreadType.evaluate(random, range);
        int offsetZ = spreadType.evaluate(random, range);
        return new ChunkPos(regionX * spacing + offsetX, regionZ * spacing + offsetZ);
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos candidate = m_227008_(state.getLevelSeed(), chunkX, chunkZ);
        return candidate.f_45578_ == chunkX && candidate.f_45579_ == chunkZ;
    }
}
