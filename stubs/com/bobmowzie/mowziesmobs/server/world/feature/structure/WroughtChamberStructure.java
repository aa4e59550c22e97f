// Stand-in for Mowzie's Mobs' WroughtChamberStructure: the chamber structure with its generation config (default heights).
package com.bobmowzie.mowziesmobs.server.world.feature.structure;

import java.util.List;
import net.minecraft.world.level.levelgen.structure.Structure;

public class WroughtChamberStructure extends Structure {
    private static final GenerationConfig CONFIG = new GenerationConfig(20.0D, 50.0D);

    public WroughtChamberStructure(List<String> biomes) {
        super(biomes);
    }

    public GenerationConfig getConfig() { return CONFIG; }

    public static class GenerationConfig {
        public final ConfigValue<Double> heightMin;
        public final ConfigValue<Double> heightMax;

        public GenerationConfig(double heightMin, double heightMax) {
            this.heightMin = new ConfigValue<>(heightMin);
            this.heightMax = new ConfigValue<>(heightMax);
        }
    }

    // Like Forge's config values: read live, changed by editing the config.
    public static class ConfigValue<T> {
        private T value;

        public ConfigValue(T value) { this.value = value; }

        public T get() { return value; }

        public void set(T value) { this.value = value; }
    }
}
