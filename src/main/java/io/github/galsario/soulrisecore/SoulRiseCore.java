/*
 * Serves as the mod entry point: the @Mod annotation ties this class to MOD_ID, and the
 * constructor does the one-time setup. It registers sounds on the mod event bus, then the network
 * channel, then the COMMON difficulty config, then the five combat skill sets, and finally logs
 * that setup is complete.
 */
package io.github.galsario.soulrisecore;

import com.mojang.logging.LogUtils;

import io.github.galsario.soulrisecore.combat.assassin.AssassinSkills;
import io.github.galsario.soulrisecore.combat.guardian.GuardianSkills;
import io.github.galsario.soulrisecore.combat.mage.MageSkills;
import io.github.galsario.soulrisecore.combat.marksman.MarksmanSkills;
import io.github.galsario.soulrisecore.combat.swordsman.SwordsmanSkills;
import io.github.galsario.soulrisecore.difficulty.DifficultyConfig;
import io.github.galsario.soulrisecore.network.CoreNetwork;
import io.github.galsario.soulrisecore.sound.CoreSounds;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(SoulRiseCore.MOD_ID)
public final class SoulRiseCore {
    public static final String MOD_ID = "soulrise_core";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once when the mod loader builds the class. Sounds go in first because they need the mod
     * event bus, and the skill initializers run in the order written.
     */
    public SoulRiseCore() {
        CoreSounds.register(FMLJavaModLoadingContext.get().getModEventBus());
        CoreNetwork.register();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, DifficultyConfig.SPEC);
        SwordsmanSkills.initialize();
        GuardianSkills.initialize();
        AssassinSkills.initialize();
        MarksmanSkills.initialize();
        MageSkills.initialize();

        LOGGER.info("SoulRise Core class runtime, input, progression, and compatibility hooks initialized");
    }
}
