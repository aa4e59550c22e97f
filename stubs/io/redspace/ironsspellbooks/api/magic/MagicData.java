// Stand-in for Iron's Spells' MagicData: a player's mana, casting state, cooldowns and recasts (per server, by UUID; the client keeps its own mana).
package io.redspace.ironsspellbooks.api.magic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import io.redspace.ironsspellbooks.api.events.ChangeManaEvent;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

public class MagicData {
    private static final Map<MinecraftServer, Map<UUID, MagicData>> DATA = new WeakHashMap<>();
    private static final Map<MinecraftServer, Map<UUID, MagicData>> CLIENT = new WeakHashMap<>();

    private ServerPlayer serverPlayer;
    private float mana;
    private String castingSpellId = "";
    private int castingSpellLevel;
    private int castDuration;
    private int castDurationRemaining;
    private final PlayerCooldowns cooldowns;
    private final PlayerRecasts recasts;

    private MagicData(float mana, PlayerCooldowns cooldowns, PlayerRecasts recasts) {
        this.mana = mana;
        this.cooldowns = cooldowns;
        this.recasts = recasts;
    }

    // A client-side player gets its own record: mana only from SyncManaPacket, cooldowns and recasts read from the server's.
    public static synchronized MagicData getPlayerMagicData(LivingEntity entity) {
        MinecraftServer server = entity.m_20194_() != null ? entity.m_20194_() : MinecraftServer.current();
        MagicData data = DATA.computeIfAbsent(server, s -> new HashMap<>()).computeIfAbsent(entity.m_20148_(),
                id -> new MagicData((float) entity.m_21133_(AttributeRegistry.MAX_MANA.get()), new PlayerCooldowns(), new PlayerRecasts()));
        if (entity.m_9236_().m_5776_()) {
            MagicData server0 = data;
            return CLIENT.computeIfAbsent(server, s -> new HashMap<>()).computeIfAbsent(entity.m_20148_(),
                    id -> new MagicData(0.0F, server0.cooldowns, server0.recasts));
        }
        if (entity instanceof ServerPlayer player) data.serverPlayer = player;
        return data;
    }

    public float getMana() {
        return mana;
    }

    // Posts ChangeManaEvent for a server player; a cancelled event leaves the mana as it was.
    public void setMana(float newMana) {
        if (serverPlayer == null) {
            mana = newMana;
            return;
        }
        ChangeManaEvent event = new ChangeManaEvent(serverPlayer, this, mana, newMana);
        if (!MinecraftForge.EVENT_BUS.post(event)) mana = event.getNewMana();
    }

    // Client-side update from SyncManaPacket (no event).
    public void setManaFromServer(float newMana) {
        mana = newMana;
    }

    public boolean isCasting() {
        return !castingSpellId.isEmpty();
    }

    public String getCastingSpellId() {
        return castingSpellId;
    }

    public int getCastingSpellLevel() {
        return castingSpellLevel;
    }

    public int getCastDuration() {
        return castDuration;
    }

    public int getCastDurationRemaining() {
        return castDurationRemaining;
    }

    public void initiateCast(AbstractSpell spell, int spellLevel, int duration) {
        castingSpellId = spell.getSpellId();
        castingSpellLevel = spellLevel;
        castDuration = duration;
        castDurationRemaining = duration;
    }

    public void handleCastDuration() {
        castDurationRemaining--;
    }

    public void resetCastingState() {
        castingSpellId = "";
        castingSpellLevel = 0;
        castDuration = 0;
        castDurationRemaining = 0;
    }

    public PlayerCooldowns getPlayerCooldowns() {
        return cooldowns;
    }

    public PlayerRecasts getPlayerRecasts() {
        return recasts;
    }
}
