/*
 * Starts the game through Boot, runs /soulrise_difficulty status, and checks that the captured
 * output reports Easy, not selected, at 100/100.
 */
package io.github.galsario.soulrisecore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void bootsTheModAndRunsItsCommandThroughTheServer() {
        try (Boot boot = new Boot()) {
            boot.input("/soulrise_difficulty status");
            assertTrue(boot.output().contains("SoulRise difficulty: Easy (not selected) | Easy 100/100"), boot.output());
        }
    }
}
