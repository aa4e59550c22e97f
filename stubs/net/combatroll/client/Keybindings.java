// Stand-in for Combat Roll's key bindings: the roll key (R), registered with the game's keys.
package net.combatroll.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "combatroll", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Keybindings {
    public static final KeyMapping roll = new KeyMapping(
            "keybinds.combatroll.roll", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "category.combatroll");

    private Keybindings() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(roll);
    }
}
