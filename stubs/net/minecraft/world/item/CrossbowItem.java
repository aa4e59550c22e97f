// Stand-in for Minecraft's CrossbowItem: drawn for 25 ticks it loads an arrow or a firework rocket (off hand first, then arrows in the inventory); used again it shoots it.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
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
        ItemStack crossbow = player.m_21120_(hand);
        CompoundTag tag = crossbow.m_41784_();
        if (tag.m_128471_("Charged")) {
            tag.m_128379_("Charged", false);
            // Only the ammunition's id was stored, so a loaded rocket comes back without its NBT,
            // unlike vanilla, which keeps the whole stack.
            if (!level.m_5776_()) shoot(level, player, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(tag.m_128461_("ChargedProjectile")))));
            return InteractionResultHolder.consume(crossbow);
        }
        if (findAmmo(player).m_41619_()) return InteractionResultHolder.fail(crossbow);
        player.m_6672_(hand);
        return InteractionResultHolder.consume(crossbow);
    }

    // releaseUsing: drawn for the full charge time (25 ticks), one piece of ammunition is loaded.
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player) || m_8105_(stack) - timeLeft < 25 || stack.m_41784_().m_128471_("Charged")) return;
        ItemStack ammo = findAmmo(player);
        if (ammo.m_41619_()) return;
        stack.m_41784_().m_128359_("ChargedProjectile", BuiltInRegistries.f_257033_.m_7981_(ammo.m_41720_()).toString());
        stack.m_41784_().m_128379_("Charged", true);
        ammo.m_41774_(1);
    }

    private static void shoot(Level level, Player player, ItemStack ammo) {
        Projectile projectile;
        float speed;
        // Unlike vanilla, there is no multishot, no piercing and no durability loss.
        if (ammo.m_150930_(Items.FIREWORK_ROCKET)) {
            projectile = new FireworkRocketEntity(level, ammo, player, player.m_20185_(), player.m_20188_() - 0.15D, player.m_20189_());
            speed = 1.6F;
        } else {
            projectile = new Arrow(EntityType.ARROW, level);
            projectile.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());
            projectile.m_5602_(player);
            speed = 3.15F;
        }
        projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, speed, 1.0F);
        level.m_7967_(projectile);
    }

    private static ItemStack findAmmo(Player player) {
        ItemStack offhand = player.m_21206_();
        // Unlike vanilla's arrow tags, spectral and tipped arrows don't count here.
        if (offhand.m_150930_(Items.f_42412_) || offhand.m_150930_(Items.FIREWORK_ROCKET)) return offhand;
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (inventory.m_8020_(slot).m_150930_(Items.f_42412_)) return inventory.m_8020_(slot);
        }
        return ItemStack.f_41583_;
    }
}
