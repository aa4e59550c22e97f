/*
 * At every client login, takes the Puffish skills open key out of use, so the change is applied
 * again each session. The filter compares by identity, so a repeat pass finds nothing to remove
 * and leaves the array's contents unchanged.
 */
package io.github.galsario.soulrisecore.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.galsario.soulrisecore.SoulRiseCore;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.puffish.skillsmod.client.SkillsClientMod;

@Mod.EventBusSubscriber(
        modid = SoulRiseCore.MOD_ID,
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class PuffishUiSuppressor {
    private PuffishUiSuppressor() {
    }

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Unbind the Puffish skills key and drop it from the controls list
        KeyMapping puffishOpen = SkillsClientMod.OPEN_KEY_BINDING;
        puffishOpen.m_90848_(InputConstants.f_84822_);
        // Builds a new array without that one instance, compared by reference, and assigns it
        // back; the other mappings keep their order.
        minecraft.f_91066_.f_92059_ = Arrays.stream(minecraft.f_91066_.f_92059_)
                .filter(mapping -> mapping != puffishOpen)
                .toArray(KeyMapping[]::new);
        // m_90854_ runs last, after both the binding and the array have been changed.
        KeyMapping.m_90854_();
    }
}
