// Stand-in for Minecraft's ChunkGeneratorStructureState: the seed and noises structure placement runs on.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGeneratorStructureState {
    private final long seed;
    private final RandomState randomState;

    public ChunkGeneratorStructureState(long seed, RandomState randomState) {
        this.seed = seed;
        this.randomState = randomState;
    }

    public long getLevelSeed() { return seed; }

    public RandomState randomState() { return randomState; }
}
