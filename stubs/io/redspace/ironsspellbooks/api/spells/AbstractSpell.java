// Stand-in for Iron's Spells' AbstractSpell: a spell's costs and timings, and the server cast path (checks, events, mana, effect, cooldown).
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.setup.PacketDistributor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;

public abstract class AbstractSpell {
    private final String spellId;
    private final String name;
    private final String school;
    private final CastType castType;
    private final int castTime;
    private final int baseManaCost;
    private final int manaCostPerLevel;
    private final int cooldown;
    private final int recasts;

    protected AbstractSpell(String spellId, String name, String school, CastType castType, int castTime,
            int baseManaCost, int manaCostPerLevel, int cooldown, int recasts) {
        this.spellId = spellId;
        this.name = name;
        this.school = school;
        this.castType = castType;
        this.castTime = castTime;
        this.baseManaCost = baseManaCost;
        this.manaCostPerLevel = manaCostPerLevel;
        this.cooldown = cooldown;
        this.recasts = recasts;
    }

    // The spell's effect, run on the server each time it goes off.
    protected abstract void onCast(ServerLevel level, int spellLevel, ServerPlayer caster);

    public String getSpellId() {
        return spellId;
    }

    public ResourceLocation getSpellResource() {
        return new ResourceLocation(spellId);
    }

    public String getSchool() {
        return school;
    }

    public CastType getCastType() {
        return castType;
    }

    public int getCastTime(int spellLevel) {
        return castTime;
    }

    public int getManaCost(int spellLevel) {
        return baseManaCost + manaCostPerLevel * (spellLevel - 1);
    }

    public int getRecastCount(int spellLevel) {
        return recasts;
    }

    /**
     * This stub shows the spell's name as literal text, while Iron's Spells gives a translatable
     * component keyed by the spell's id, so the real name follows the client's language.
     */
    public MutableComponent getDisplayName(Player player) {
        return Component.m_237113_(name);
    }

    public int getEffectiveCastTime(int spellLevel, LivingEntity entity) {
        double factor = entity == null ? 1.0
                : 2.0 - AttributeRegistry.softCap(entity.m_21133_(AttributeRegistry.CAST_TIME_REDUCTION.get()));
        return (int) Math.round(getCastTime(spellLevel) * factor);
    }

    public int getEffectiveCooldown(LivingEntity entity) {
        double factor = 2.0 - AttributeRegistry.softCap(entity.m_21133_(AttributeRegistry.COOLDOWN_REDUCTION.get()));
        return (int) Math.round(cooldown * factor);
    }

    /**
     * Here only the general spell power attribute scales the base value, while Iron's Spells also
     * multiplies in the power attribute of the spell's school.
     */
    public float getSpellPower(float base, LivingEntity caster) {
        return (float) (base * caster.m_21133_(AttributeRegistry.SPELL_POWER.get()));
    }

    // Refuses while casting, on cooldown or short of mana; SpellPreCastEvent may cancel; then casts or starts casting.
    public boolean attemptInitiateCast(ServerPlayer player, int spellLevel) {
        MagicData magic = MagicData.getPlayerMagicData(player);
        if (castType == CastType.NONE) return false;
        if (magic.isCasting()) {
            player.m_5661_(Component.m_237113_("Already casting a spell"), true);
            return false;
        }
        if (magic.getPlayerCooldowns().isOnCooldown(this)) {
            player.m_5661_(Component.m_237113_(name + " is on cooldown"), true);
            return false;
        }
        if (magic.getMana() < getManaCost(spellLevel)) {
            player.m_5661_(Component.m_237113_("Not enough mana to cast " + name), true);
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new SpellPreCastEvent(player, spellId, spellLevel))) return false;
        if (castType == CastType.INSTANT) {
            castSpell(player, spellLevel, true);
            return true;
        }
        magic.initiateCast(this, spellLevel, getEffectiveCastTime(spellLevel, player));
        if (castType == CastType.CONTINUOUS) castSpell(player, spellLevel, false);
        return true;
    }

    // SpellOnCastEvent sets the mana spent; then the effect, then the cooldown (or a recast).
    public void castSpell(ServerPlayer player, int spellLevel, boolean triggerCooldown) {
        MagicData magic = MagicData.getPlayerMagicData(player);
        SpellOnCastEvent event = new SpellOnCastEvent(player, spellId, spellLevel, getManaCost(spellLevel));
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getManaCost() > 0) {
            magic.setMana(magic.getMana() - event.getManaCost());
            PacketDistributor.sendToPlayer(player, new SyncManaPacket(magic));
        }
        onCast(player.m_284548_(), spellLevel, player);
        if (triggerCooldown) MagicManager.addCooldownOrRecast(player, this, spellLevel);
    }
}
