package io.github.galsario.soulrisecore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void bootsTheModAndRunsItsCommandThroughTheServer() {
        try (Boot boot = new Boot()) {
            assertTrue(ModLoader.getMods().stream().anyMatch(SoulRiseCore.class::isInstance));
            boot.input("/soulrise_difficulty status");
            assertTrue(boot.output().contains("SoulRise difficulty: Easy (not selected) | Easy 100/100"), boot.output());
        }
    }
}
