// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment and the vanilla/Forge damage path.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Multimap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    protected int attackStrengthTicker;
    protected float lastHurt;
    protected ItemStack useItem = ItemStack.f_41583_;
    protected int useItemRemaining;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = (float) instance(Attributes.f_22276_).m_22135_(); // no overridable calls while constructing
    }

    // ---- attributes ----

    // Every attribute is present, created on first use at the type's base value.
    public AttributeInstance m_21051_(Attribute attribute) {
        // Never null here; vanilla's getAttribute gives null for an attribute the type's supplier
        // lacks, so code that skips a null instance always goes on here.
        return instance(attribute);
    }

    private AttributeInstance instance(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, key -> {
            AttributeInstance instance = new AttributeInstance(key);
            instance.setBaseValue(m_6095_().baseValue(key));
            return instance;
        });
    }

    public double m_21133_(Attribute attribute) {
        return m_21051_(attribute).m_22135_();
    }

    // ---- health ----

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public float m_6103_() {
        return absorptionAmount;
    }

    public void m_7911_(float amount) {
        absorptionAmount = Math.max(0.0F, amount);
    }

    public int m_21230_() {
        return (int) Math.floor(m_21133_(Attributes.f_22284_));
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        amount = MinecraftForge.EVENT_BUS.post(event) ? 0.0F : event.getAmount();
        if (amount > 0.0F && health > 0.0F) m_21153_(health + amount);
    }

    // ---- damage ----

    // hurt: LivingAttackEvent, invulnerability frames (unless the source bypasses the cooldown), actuallyHurt, knockback from the attacker, death.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Vanilla's hurt also handles shield blocking, wake-up from sleep, the hurt sound, the
        // last attacker and the Totem of Undying before die; none of that happens here.
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_9236_().m_5776_() || m_21224_()) return false;
        boolean fresh = true;
        if (f_19802_ > 10 && !source.m_269533_(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
        }
        Entity attacker = source.m_7639_();
        if (fresh && attacker != null && !source.m_269533_(DamageTypeTags.f_268415_)) {
            double dx = attacker.m_20185_() - m_20185_();
            double dz = attacker.m_20189_() - m_20189_();
            if (dx * dx + dz * dz < 1.0E-4D) {
                dx = 0.0D; // vanilla picks a tiny random direction here; a fixed one keeps runs repeatable
                dz = 0.01D;
            }
            m_147240_(0.4D, dx, dz);
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    // actuallyHurt: LivingHurtEvent, armor, resistance, absorption, LivingDamageEvent, then health.
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        amount = MinecraftForge.EVENT_BUS.post(hurt) ? 0.0F : hurt.getAmount();
        if (amount <= 0.0F) return;
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount);
        float afterAbsorption = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorption));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorption);
        afterAbsorption = MinecraftForge.EVENT_BUS.post(damage) ? 0.0F : damage.getAmount();
        if (afterAbsorption != 0.0F) m_21153_(m_21223_() - afterAbsorption);
    }

    // getDamageAfterArmorAbsorb
    protected float m_21161_(DamageSource source, float amount) {
        // Armor loses no durability here; vanilla's getDamageAfterArmorAbsorb first calls
        // hurtArmor.
        if (source.m_269533_(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        return CombatRules.m_19272_(amount, m_21230_(), (float) m_21133_(Attributes.f_22285_));
    }

    // getDamageAfterMagicAbsorb: the Resistance effect takes 20% per level.
    protected float m_6515_(DamageSource source, float amount) {
        // Enchantment protection is not applied here, unlike vanilla, which reduces damage further
        // by Protection-type enchantments unless the source bypasses enchantments.
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(DamageTypeTags.f_268630_)) {
            int reduction = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - reduction) / 25.0F, 0.0F);
        }
        return amount;
    }

    // die: LivingDeathEvent (cancelled: stays alive), then the entity is dead; non-players leave the level.
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        dead = true;
        // Vanilla drops loot, sets the dying pose and removes the entity only after its death
        // animation; here a non-player is removed at once and drops nothing.
        if (!(this instanceof Player)) m_142687_(RemovalReason.KILLED);
    }

    // knockback through Forge's LivingKnockBackEvent, reduced by knockback resistance.
    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = ForgeHooks.onLivingKnockBack(this, (float) strength, x, z);
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1.0D - m_21133_(Attributes.f_22278_));
        if (strength <= 0.0D) return;
        f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(event.getRatioX(), 0.0D, event.getRatioZ()).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0D - push.f_82479_,
                m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - push.f_82481_);
    }

    public boolean m_6779_(LivingEntity target) {
        return target.m_6084_() && !target.m_5833_();
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    public boolean m_5803_() {
        return false;
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance instance) {
        // No canBeAffected check and no Forge MobEffectEvent here, unlike vanilla, so an undead
        // mob takes Poison and no listener can stop or see the effect.
        MobEffect effect = instance.m_19544_();
        MobEffectInstance existing = activeEffects.get(effect);
        if (existing == null) {
            activeEffects.put(effect, instance);
            effect.addAttributeModifiers(this, instance.getAmplifier());
            return true;
        }
        if (existing.update(instance)) {
            effect.removeAttributeModifiers(this, existing.getAmplifier());
            effect.addAttributeModifiers(this, existing.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        effect.removeAttributeModifiers(this, removed.getAmplifier());
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    // ---- equipment and item use ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21211_() {
        return useItem;
    }

    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        useItemRemaining = stack.m_41779_();
    }

    // releaseUsingItem: the item reacts to being let go (a bow shoots), then use stops.
    public void m_5810_() {
        if (!useItem.m_41619_()) useItem.m_41674_(m_9236_(), this, useItemRemaining);
        m_5184_();
    }

    public void m_5184_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    // Swaps the attribute modifiers of equipment that changed since the last tick (vanilla's detectEquipmentUpdates).
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack current = m_6844_(slot);
            if (ItemStack.m_41728_(previous, current)) continue;
            applyModifiers(previous.m_41638_(slot), false);
            applyModifiers(current.m_41638_(slot), true);
            lastEquipment.put(slot, current.m_41777_());
        }
    }

    private void applyModifiers(Multimap<Attribute, AttributeModifier> modifiers, boolean add) {
        for (Map.Entry<Attribute, AttributeModifier> entry : modifiers.entries()) {
            AttributeInstance instance = m_21051_(entry.getKey());
            instance.m_22130_(entry.getValue());
            if (add) instance.m_22118_(entry.getValue());
        }
    }

    // ---- ticking and saving ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19802_ > 0) f_19802_--;
        attackStrengthTicker++;
        detectEquipmentUpdates();
        // When the use time runs out this only stops use; vanilla completes it through
        // finishUsingItem, so food and potions are never consumed here.
        if (m_6117_()) {
            // Use stops when the item leaves the hand or its use time runs out (a bow's never does in practice;
            // a crossbow, used on release, stays drawn).
            if (useItem != m_21205_() && useItem != m_21206_()
                    || --useItemRemaining <= 0 && !useItem.m_150930_(net.minecraft.world.item.Items.f_42717_)) m_5184_();
        }
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            if (!instance.tick(this, () -> { })) m_21195_(instance.m_19544_());
        }
        if (health > m_21233_()) m_21153_(m_21233_());
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only health and absorption are saved; vanilla also writes hurt and death times,
        // attributes, active effects and more.
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorptionAmount);
    }
}
