// Stand-in for Minecraft's RandomState: the seeded noises that shape terrain, caves and biomes.
package net.minecraft.world.level.levelgen;

/**
 * Derives terrain height, caves and a biome id from its own seeded value noise. Minecraft's
 * RandomState is built from generator settings and supplies the noise router and climate sampler;
 * surfaceHeight, isCave and biome are not part of the real class.
 */
public class RandomState {
    public static final int SEA_LEVEL = 63;
    private static final int CONTINENTS = 1, HILLS = 2, TEMPERATURE = 3, HUMIDITY = 4, CAVES = 5, CAVE_DETAIL = 6;

    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }

    public int surfaceHeight(int x, int z) {
        double continents = noise(CONTINENTS, x / 768.0, 0, z / 768.0);
        double hills = noise(HILLS, x / 96.0, 0, z / 96.0);
        return 68 + (int) Math.round(continents * 45 + hills * 10);
    }

    public boolean isCave(int x, int y, int z) {
        double value = noise(CAVES, x / 32.0, y / 16.0, z / 32.0) + 0.35 * noise(CAVE_DETAIL, x / 8.0, y / 6.0, z / 8.0);
        return value > 0.38;
    }

    public String biome(int x, int z) {
        int surface = surfaceHeight(x, z);
        double temperature = noise(TEMPERATURE, x / 640.0, 0, z / 640.0);
        double humidity = noise(HUMIDITY, x / 512.0, 0, z / 512.0);
        boolean cold = temperature < -0.25;
        if (surface < SEA_LEVEL - 1) return cold ? "minecraft:frozen_ocean" : surface < 45 ? "minecraft:deep_ocean" : "minecraft:ocean";
        if (surface <= SEA_LEVEL) return cold ? "minecraft:snowy_beach" : "minecraft:beach";
        if (cold) return humidity > 0 ? "minecraft:snowy_taiga" : "minecraft:snowy_plains";
        if (temperature < 0) return humidity > 0.1 ? "minecraft:taiga" : "minecraft:plains";
        if (temperature < 0.3) return humidity > 0.3 ? "minecraft:dark_forest" : humidity > -0.1 ? "minecraft:forest" : "minecraft:plains";
        return humidity > 0.3 ? "minecraft:jungle" : humidity > -0.2 ? "minecraft:savanna" : "minecraft:desert";
    }

    // Smooth value noise in [-1, 1]: seeded random values at lattice points, blended in between.
    private double noise(int channel, double x, double y, double z) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        double fx = smooth(x - x0), fy = smooth(y - y0), fz = smooth(z - z0);
        double result = 0;
        for (int corner = 0; corner < 8; corner++) {
            int dx = corner & 1, dy = (corner >> 1) & 1, dz = (corner >> 2) & 1;
            double weight = (dx == 1 ? fx : 1 - fx) * (dy == 1 ? fy : 1 - fy) * (dz == 1 ? fz : 1 - fz);
            result += weight * lattice(channel, x0 + dx, y0 + dy, z0 + dz);
        }
        return result;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    private double lattice(int channel, int x, int y, int z) {
        long h = mix(seed + channel * 0x9E3779B97F4A7C15L);
        h = mix(h ^ x * 0xC2B2AE3D27D4EB4FL);
        h = mix(h ^ y * 0x165667B19E3779F9L);
        h = mix(h ^ z * 0x27D4EB2F165667C5L);
        return (h >>> 11) * 0x1.0p-52 - 1.0;
    }

    private static long mix(long h) {
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }
}
