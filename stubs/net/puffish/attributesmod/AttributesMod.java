// Stand-in for Pufferfish's Attributes' mod class: loading the mod registers its attributes; a player's projectile
// damage follows RANGED_DAMAGE, whose modifiers act on the damage in play (a dynamic attribute has no base of its own).
package net.puffish.attributesmod;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.puffish.attributesmod.api.PuffishAttributes;

@Mod("puffish_attributes")
@Mod.EventBusSubscriber(modid = "puffish_attributes", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AttributesMod {
    public AttributesMod() {
        PuffishAttributes.register();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getSource().m_7639_() instanceof Player player && event.getSource().m_269533_(DamageTypeTags.f_268524_)) {
            event.setAmount((float) player.m_21051_(PuffishAttributes.RANGED_DAMAGE).applyTo(event.getAmount()));
        }
    }
}
