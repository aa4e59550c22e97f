// Stand-in for Pufferfish's client mod: its "open skills" key mapping (K), registered with the game's keys.
package net.puffish.skillsmod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "puffish_skills", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SkillsClientMod {
    public static final KeyMapping OPEN_KEY_BINDING = new KeyMapping(
            "key.puffish_skills.open", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "category.puffish_skills.skills");

    private SkillsClientMod() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_KEY_BINDING);
    }
}
