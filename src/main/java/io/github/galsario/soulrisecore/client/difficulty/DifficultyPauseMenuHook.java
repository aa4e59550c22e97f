/*
 * Adds a "SoulRise Difficulty" button to the pause screen when the last difficulty packet granted
 * `canManage`. Clicking the button only sends a menu request to the server. Any screen that
 * follows comes from the server's reply through `ClientDifficultyState`.
 */
package io.github.galsario.soulrisecore.client.difficulty;

import io.github.galsario.soulrisecore.network.CoreNetwork;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "soulrise_core", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DifficultyPauseMenuHook {
    private DifficultyPauseMenuHook() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // `canManage` stays false until a packet arrives, so the button is absent before then.
        if (!(event.getScreen() instanceof PauseScreen) || !ClientDifficultyState.canManage()) return;
        int width = 140;
        // Bottom-right placement: the 140-wide button ends 8 px from the right edge, and its 20-px
        // height leaves 8 px below it. On a 427x240 screen it sits at x=279, y=212.
        int x = event.getScreen().f_96543_ - width - 8;
        int y = event.getScreen().f_96544_ - 28;
        event.addListener(Button.m_253074_(Component.m_237113_("SoulRise Difficulty"), button -> CoreNetwork.sendDifficultyMenuRequest())
                .m_252987_(x, y, width, 20)
                .m_253136_());
    }
}
