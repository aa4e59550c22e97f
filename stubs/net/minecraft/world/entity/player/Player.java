// Stand-in for Minecraft's Player: a profile-named living entity with inventory, hunger, attack cooldown and melee attack.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        m_146922_(yRot);
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    @Override
    public float m_20192_() {
        // Only crouching lowers the eyes here, unlike vanilla, where swimming, elytra flight and
        // spin attack give 0.4.
        return m_6047_() ? 1.27F : 1.62F;
    }

    // Ticks fire Forge's PlayerTickEvent before and after the player's own update.
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    // ---- inventory ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - 2);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.ordinal() - 2, stack);
        }
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    // drop: the stack leaves the player as an item entity just below the eyes.
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        // traceItem is ignored, and the item gets no throw motion or pickup delay, unlike vanilla.
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        m_9236_().m_7967_(item);
        return item;
    }

    public double m_20188_() {
        return m_20186_() + m_20192_();
    }

    // ---- combat ----

    public float m_36333_() {
        return (float) (1.0D / m_21133_(Attributes.f_22283_) * 20.0D);
    }

    public float m_36403_(float partialTicks) {
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTicks) / m_36333_()));
    }

    public void m_36334_() {
        attackStrengthTicker = 0;
    }

    public boolean m_7099_(Player other) {
        // Always true, unlike vanilla, which refuses when both players are on one team with
        // friendly fire off.
        return true;
    }

    // attack: vanilla melee, ATTACK_DAMAGE (plus enchantment bonus) scaled by the attack cooldown, as player_attack damage.
    public void m_5706_(Entity target) {
        // Unlike vanilla, there are no critical hits, sweep or knockback, and Forge's
        // AttackEntityEvent is not posted.
        float damage = (float) m_21133_(Attributes.f_22281_);
        float bonus = EnchantmentHelper.m_44833_(m_21205_(),
                target instanceof LivingEntity living ? living.m_6336_() : MobType.f_21640_);
        float strength = m_36403_(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        bonus *= strength;
        m_36334_();
        if (damage > 0.0F || bonus > 0.0F) {
            target.m_6469_(m_9236_().damageSources().playerAttack(this), damage + bonus);
        }
    }

    // ---- messages ----

    // displayClientMessage: chat or action-bar text, printed to standard output.
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[ACTION BAR] " : "[CHAT] ") + message.getString());
    }
}
