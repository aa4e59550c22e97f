// Stand-in for Minecraft's BowItem: drawn while used; on release ArrowLooseEvent fires and an arrow is shot.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    // use: starts drawing when the player carries an arrow.
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Forge's ArrowNockEvent is not posted, and creative players still need an arrow, unlike
        // vanilla.
        ItemStack bow = player.m_21120_(hand);
        if (findArrow(player) < 0) return InteractionResultHolder.fail(bow);
        player.m_6672_(hand);
        return InteractionResultHolder.consume(bow);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player)) return;
        int arrowSlot = findArrow(player);
        ArrowLooseEvent event = new ArrowLooseEvent(player, stack, level, m_8105_(stack) - timeLeft, arrowSlot >= 0);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        float power = m_40661_(event.getCharge());
        if (event.getCharge() < 0 || arrowSlot < 0 || power < 0.1F) return;
        if (!level.m_5776_()) {
            // Always a plain Arrow, even for spectral ammunition, and with no critical flag,
            // enchantments or durability loss as in vanilla.
            Arrow arrow = new Arrow(EntityType.ARROW, level);
            arrow.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());
            arrow.m_5602_(player);
            arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, power * 3.0F, 1.0F);
            level.m_7967_(arrow);
        }
        player.m_150109_().f_35974_.get(arrowSlot).m_41774_(1);
    }

    // getPowerForTime: how far a bow drawn for that many ticks is pulled back (1 = full).
    public static float m_40661_(int charge) {
        float seconds = charge / 20.0F;
        return Math.min(1.0F, (seconds * seconds + seconds * 2.0F) / 3.0F);
    }

    private static int findArrow(Player player) {
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_150930_(Items.f_42412_) || stack.m_150930_(Items.SPECTRAL_ARROW)) return slot;
        }
        return -1;
    }
}
