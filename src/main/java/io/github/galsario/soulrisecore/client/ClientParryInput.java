/*
 * Turns client key state into server requests at the end of each client tick. A fresh press of
 * f_92095_ while holding a parry weapon sends a parry input. Each queued press of SKILL_TREE or
 * CLASS_ABILITY sends its own packet, and useWasDown carries the previous tick's state so presses
 * can be detected.
 */
package io.github.galsario.soulrisecore.client;

import io.github.galsario.soulrisecore.SoulRiseCore;
import io.github.galsario.soulrisecore.combat.assassin.AssassinWeaponUtil;
import io.github.galsario.soulrisecore.network.CoreNetwork;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = SoulRiseCore.MOD_ID,
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class ClientParryInput {
    private static boolean useWasDown;

    private ClientParryInput() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        boolean useIsDown = minecraft.f_91066_.f_92095_.m_90857_();
        // useWasDown is still updated while f_91080_ is set or no world is loaded, so a hold that
        // began then does not count as a new press later.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            useWasDown = useIsDown;
            return;
        }

        if (useIsDown && !useWasDown && AssassinWeaponUtil.isParryWeapon(minecraft.f_91074_.m_21205_())) {
            CoreNetwork.sendParryInput();
        }
        // The loops drain every press queued since the last tick, so two quick taps send two
        // requests.
        while (CoreKeyMappings.SKILL_TREE.m_90859_()) {
            CoreNetwork.sendSkillTreeRequest(true);
        }
        while (CoreKeyMappings.CLASS_ABILITY.m_90859_()) {
            CoreNetwork.sendClassAbilityInput(minecraft.f_91066_.f_92090_.m_90857_());
        }
        useWasDown = useIsDown;
    }
}
