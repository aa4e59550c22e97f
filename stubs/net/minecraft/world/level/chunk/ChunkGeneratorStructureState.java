// Stand-in for Minecraft's ChunkGeneratorStructureState: the seed and noises structure placement runs on.
package net.minecraft.world.level.chunk;

public class ChunkGeneratorStructureState {
    private final long seed;

    public ChunkGeneratorStructureState(long seed) {
        this.seed = seed;
    }

    public long getLevelSeed() { return seed; }
}
