// Stand-in for Minecraft's StructureManager: answers whether a structure can start in a chunk.
package net.minecraft.world.level;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) {
        this.level = level;
    }

    // Chunks are never generated here, so a start the placement and the biome at the chunk's middle
    // allow is reported as needing the chunk (as vanilla does for chunks not yet generated).
    public StructureCheckResult m_220473_(ChunkPos chunk, Structure structure, boolean skipKnownStructures) {
        Registry<StructureSet> sets = level.m_9598_().m_6632_(Registries.f_256998_).orElse(null);
        if (sets == null) return StructureCheckResult.START_NOT_PRESENT;
        ServerChunkCache chunks = level.m_7726_();
        for (StructureSet set : sets) {
            boolean holds = set.f_210003_().stream().anyMatch(entry -> entry.f_210026_().m_203334_() == structure);
            if (!holds || !set.f_210004_().m_255071_(chunks.m_255415_(), chunk.f_45578_, chunk.f_45579_)) continue;
            String biome = chunks.m_214994_().biome(chunk.m_151390_(), chunk.m_151393_());
            if (structure.biomes().contains(biome)) return StructureCheckResult.CHUNK_LOAD_NEEDED;
        }
        return StructureCheckResult.START_NOT_PRESENT;
    }
}
