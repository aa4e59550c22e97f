/*
 * Decides whether the item behind a player's current attack counts as a sword. currentAttackStack
 * asks Better Combat for the hand of the ongoing combo step and uses m_21205_ when no step is
 * found, and isCurrentSwordAttack passes that stack to isSword.
 */
package io.github.galsario.soulrisecore.combat.swordsman;

import net.bettercombat.api.AttackHand;
import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.logic.PlayerAttackProperties;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

public final class SwordAttackUtil {
    /**
     * Lets extra items count as swords for this class through the item tag
     * soulrise:swordsman_swords.
     */
    private static final TagKey<Item> SWORDSMAN_SWORDS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("soulrise", "swordsman_swords"));

    private SwordAttackUtil() {
    }

    public static boolean isSword(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_41720_() instanceof SwordItem
                || stack.m_204117_(ItemTags.f_271388_)
                || stack.m_204117_(SWORDSMAN_SWORDS));
    }

    public static ItemStack currentAttackStack(Player player) {
        if (player instanceof PlayerAttackProperties properties) {
            int combo = properties.getComboCount();
            // A negative combo count means there is no step to look up, so the fallback at the end
            // is used.
            if (combo >= 0) {
                AttackHand attack = PlayerAttackHelper.getCurrentAttack(player, combo);
                if (attack != null && !attack.itemStack().m_41619_()) {
                    return attack.itemStack();
                }
            }
        }
        return player.m_21205_();
    }

    /**
     * Unlike currentAttackStack, this has no fallback: a negative combo or a null attack gives the
     * ItemStack.f_41583_ constant instead of the player's held stack.
     */
    public static ItemStack attackStackForCombo(Player player, int combo) {
        if (combo < 0) {
            return ItemStack.f_41583_;
        }
        AttackHand attack = PlayerAttackHelper.getCurrentAttack(player, combo);
        return attack == null ? ItemStack.f_41583_ : attack.itemStack();
    }

    public static boolean isCurrentSwordAttack(Player player) {
        return isSword(currentAttackStack(player));
    }
}
