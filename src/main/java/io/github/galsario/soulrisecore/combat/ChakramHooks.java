/*
 * Raises a player's melee damage against a living target by 20% when the attack is made with an
 * item in the soulrise:chakrams item tag, and the player has the soulrise_ranger tag. The handler
 * runs at the lowest Forge priority, so it scales the amount left by earlier handlers. It resolves
 * the attacking hand through BetterCombat's combo state. After scaling, it hands the same event to
 * MarksmanRuntime and can log a debug line.
 */
package io.github.galsario.soulrisecore.combat;

import io.github.galsario.soulrisecore.SoulRiseCore;
import io.github.galsario.soulrisecore.combat.marksman.MarksmanRuntime;

import net.bettercombat.api.AttackHand;
import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.logic.PlayerAttackProperties;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies the +20 % Marksman bonus to direct Chakram hits.
 *
 * <p>The held item is read from the current BetterCombat {@link AttackHand}.</p>
 */
@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChakramHooks {
    private static final String MARKSMAN_TAG = "soulrise_ranger";
    private static final String DEBUG_TAG = "soulrise_chakram_debug";
    private static final String DATA_NAMESPACE = "soulrise";
    private static final float MARKSMAN_MULTIPLIER = 1.20F;

    private static final TagKey<Item> CHAKRAMS = TagKey.m_203882_(Registries.f_256913_,
            new ResourceLocation(DATA_NAMESPACE, "chakrams"));

    private ChakramHooks() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        // Only damage whose m_7639_() source is a server-side player is considered; every other
        // source returns early.
        if (!(source.m_7639_() instanceof ServerPlayer player)) {
            return;
        }

        // Damage dealt internally by MarksmanRuntime is not boosted again here.
        if (MarksmanRuntime.isInternalDamage(source)) {
            return;
        }

        if (!player.m_19880_().contains(MARKSMAN_TAG)) {
            return;
        }

        // Sources carrying the DamageTypeTags.f_268524_ tag are skipped even when all other checks
        // pass.
        if (source.m_269533_(DamageTypeTags.f_268524_)) {
            return;
        }

        // The m_7640_() entity must be the player itself, so damage delivered through another
        // entity is not boosted.
        if (source.m_7640_() != player) {
            return;
        }

        if (!(player instanceof PlayerAttackProperties combatPlayer)) {
            return;
        }

        // A negative combo count is treated as having no current attack, and nothing changes.
        int comboCount = combatPlayer.getComboCount();
        if (comboCount < 0) {
            return;
        }

        // A null result means BetterCombat reports no active attack for this combo index.
        AttackHand attackHand = PlayerAttackHelper.getCurrentAttack(player, comboCount);
        if (attackHand == null) {
            return;
        }

        ItemStack heldItem = attackHand.itemStack();
        if (heldItem.m_41619_() || !heldItem.m_204117_(CHAKRAMS)) {
            return;
        }

        // The unscaled amount is kept only for the debug log; for example, 10.0 becomes 12.0.
        float before = event.getAmount();
        float after = before * MARKSMAN_MULTIPLIER;
        event.setAmount(after);
        // This runs after setAmount, so MarksmanRuntime sees the boosted amount.
        MarksmanRuntime.handleDirectChakramHit(player, event.getEntity(), event);

        if (player.m_19880_().contains(DEBUG_TAG)) {
            SoulRiseCore.LOGGER.info(
                    "Marksman chakram debug for {}: item={}, hand={}, combo={}, input={}, final={}",
                    player.m_36316_().getName(), heldItem.m_41720_(), attackHand.isOffHand() ? "off" : "main",
                    comboCount, before, after);
        }
    }
}
