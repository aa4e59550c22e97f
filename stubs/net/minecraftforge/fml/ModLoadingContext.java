// Stand-in for FML's ModLoadingContext: the mod being loaded and the configs it registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Keeps every registered config in one shared list without its type or owning mod, where FML ties
 * each config to its mod container.
 */
public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId = "minecraft";

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, String.format(Locale.ROOT, "%s-%s.toml", activeModId, type.extension()));
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(spec, fileName));
    }

    void setActiveModId(String modId) {
        activeModId = modId;
    }

    List<ModConfig> configs() {
        return configs;
    }
}
