/*
 * Registers a Better Combat attack-hit callback during client setup, and the callback sends a
 * wind-cut input to the server for a main-hand swing that hit no targets.
 */
package io.github.galsario.soulrisecore.client;

import io.github.galsario.soulrisecore.SoulRiseCore;
import io.github.galsario.soulrisecore.network.CoreNetwork;

import net.bettercombat.api.client.BetterCombatClientEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(
        modid = SoulRiseCore.MOD_ID,
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class ClientWindCutInput {
    private ClientWindCutInput() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration to the main thread after parallel setup. Off-hand
        // swings and any swing that hits a target send nothing.
        event.enqueueWork(() -> BetterCombatClientEvents.ATTACK_HIT.register((player, attackHand, targets, cursorTarget) -> {
            if (targets.isEmpty() && !attackHand.isOffHand()) {
                CoreNetwork.sendWindCutInput();
            }
        }));
    }
}
