// Stand-in for Minecraft's ServerChunkCache: a level's chunk generator with its seeded state.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    /**
     * A fixed no-argument generator; Minecraft's comes from the dimension's settings.
     */
    private final ChunkGenerator generator = new NoiseBasedChunkGenerator();
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState;

    public ServerChunkCache(ServerLevel level) {
        this.randomState = new RandomState(level.m_7328_());
        this.structureState = new ChunkGeneratorStructureState(level.m_7328_());
    }

    public ChunkGenerator m_8481_() { return generator; }

    public RandomState m_214994_() { return randomState; }

    public ChunkGeneratorStructureState m_255415_() { return structureState; }
}
