// Stand-in for Iron's Spells' MagicManager: joining syncs mana; each server player tick runs cooldowns, recast windows, casting and mana regen; adds cooldowns.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.setup.PacketDistributor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "irons_spellbooks", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MagicManager {
    public static final int MANA_REGEN_TICKS = 10;
    public static final int CONTINUOUS_CAST_TICK_INTERVAL = 10;
    public static final int RECAST_WINDOW_TICKS = 80;

    private MagicManager() {
    }

    // A joining player's client learns his mana.
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            PacketDistributor.sendToPlayer(player, new SyncManaPacket(MagicData.getPlayerMagicData(player)));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        MagicData magic = MagicData.getPlayerMagicData(player);
        magic.getPlayerCooldowns().tick();
        for (String expired : magic.getPlayerRecasts().tick()) {
            addCooldown(player, SpellRegistry.getSpell(expired));
        }
        if (magic.isCasting()) tickCasting(player, magic);
        if (player.m_9236_().m_46467_() % MANA_REGEN_TICKS == 0) regenerate(player, magic);
    }

    private static void tickCasting(ServerPlayer player, MagicData magic) {
        AbstractSpell spell = SpellRegistry.getSpell(magic.getCastingSpellId());
        int level = magic.getCastingSpellLevel();
        magic.handleCastDuration();
        int remaining = magic.getCastDurationRemaining();
        if (spell.getCastType() == CastType.CONTINUOUS) {
            int elapsed = magic.getCastDuration() - remaining;
            if (remaining > 0 && elapsed % CONTINUOUS_CAST_TICK_INTERVAL == 0) {
                if (magic.getMana() < spell.getManaCost(level)) {
                    magic.resetCastingState();
                    addCooldown(player, spell);
                    return;
                }
                spell.castSpell(player, level, false);
            }
            if (remaining <= 0) {
                magic.resetCastingState();
                addCooldown(player, spell);
            }
        } else if (remaining <= 0) {
            spell.castSpell(player, level, true);
            magic.resetCastingState();
        }
    }

    private static void regenerate(ServerPlayer player, MagicData magic) {
        float max = (float) player.m_21133_(AttributeRegistry.MAX_MANA.get());
        float mana = magic.getMana();
        if (mana == max) return;
        float regen = (float) Math.max(1.0, max * 0.01 * player.m_21133_(AttributeRegistry.MANA_REGEN.get()));
        magic.setMana(mana > max ? max : Math.min(max, mana + regen));
        PacketDistributor.sendToPlayer(player, new SyncManaPacket(magic));
    }

    public static void addCooldownOrRecast(ServerPlayer player, AbstractSpell spell, int spellLevel) {
        int recasts = spell.getRecastCount(spellLevel);
        if (recasts > 1 && !MagicData.getPlayerMagicData(player).getPlayerRecasts()
                .useRecast(spell.getSpellId(), recasts, RECAST_WINDOW_TICKS)) {
            return;
        }
        addCooldown(player, spell);
    }

    public static void addCooldown(ServerPlayer player, AbstractSpell spell) {
        SpellCooldownAddedEvent.Pre pre = new SpellCooldownAddedEvent.Pre(spell, player, spell.getEffectiveCooldown(player));
        if (MinecraftForge.EVENT_BUS.post(pre)) return;
        MagicData.getPlayerMagicData(player).getPlayerCooldowns().addCooldown(spell, pre.getEffectiveCooldown());
        MinecraftForge.EVENT_BUS.post(new SpellCooldownAddedEvent.Post(spell, player, pre.getEffectiveCooldown()));
    }
}
