/*
 * Declares two key mappings under one controls category, Z for the class ability and N for the
 * skill tree. They are registered on the mod bus and polled each tick by ClientParryInput.
 */
package io.github.galsario.soulrisecore.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.galsario.soulrisecore.SoulRiseCore;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(
        modid = SoulRiseCore.MOD_ID,
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class CoreKeyMappings {
    public static final KeyMapping CLASS_ABILITY = new KeyMapping(
            "key.soulrise_core.class_ability",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            "key.categories.soulrise"
    );
    public static final KeyMapping SKILL_TREE = new KeyMapping(
            "key.soulrise_core.skill_tree",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            "key.categories.soulrise"
    );

    private CoreKeyMappings() {
    }

    /**
     * The fields exist from class load, but they appear in controls and receive presses only after
     * this event registers them.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(CLASS_ABILITY);
        event.register(SKILL_TREE);
    }
}
