// Stand-in for Minecraft's CrossbowItem: charged while used (loading and firing bolts is not modelled).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 28;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.consume(player.m_21120_(hand));
    }
}
