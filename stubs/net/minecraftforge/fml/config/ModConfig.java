// Stand-in for FML's ModConfig: one registered config spec and the file it lives in.
package net.minecraftforge.fml.config;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(ForgeConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    // Reads the file under the config folder (if present) and writes it back with every value.
    public void load() {
        spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
    }
}
