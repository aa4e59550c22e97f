// Stand-in for Minecraft's StructurePlacement: decides which chunks may start a structure set's structures.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Map;
import java.util.Random;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * Keeps only a salt and a frequency, and fromJson accepts only random_spread. Minecraft also reads
 * concentric_rings placements and the locate offset, exclusion zone and frequency reduction
 * method.
 */
public abstract class StructurePlacement {
    private final int salt;
    private final float frequency;

    protected StructurePlacement(int salt, float frequency) {
        this.salt = salt;
        this.frequency = frequency;
    }

    public int salt() { return salt; }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        if (!isPlacementChunk(state, chunkX, chunkZ)) return false;
        if (frequency >= 1.0F) return true;
        Random random = new Random(salt * 341873128712L + chunkX * 132897987541L + state.getLevelSeed() + chunkZ);
        return random.nextFloat() < frequency;
    }

    public BlockPos m_227039_(ChunkPos chunk) {
        return new BlockPos(chunk.m_45604_(), 0, chunk.m_45605_());
    }

    // Builds a placement from the "placement" object of a structure_set json.
    public static StructurePlacement fromJson(Map<String, Object> json) {
        String type = String.valueOf(json.get("type"));
        if (!type.equals("minecraft:random_spread") && !type.equals("random_spread")) {
            throw new IllegalArgumentException("Unsupported structure placement type " + type);
        }
        String spread = String.valueOf(json.getOrDefault("spread_type", "linear"));
        return new RandomSpreadStructurePlacement(
                ((Number) json.get("salt")).intValue(),
                ((Number) json.getOrDefault("frequency", 1.0F)).floatValue(),
                ((Number) json.get("spacing")).intValue(),
                ((Number) json.get("separation")).intValue(),
                spread.equals("triangular") ? RandomSpreadType.TRIANGULAR : RandomSpreadType.LINEAR);
    }
}
