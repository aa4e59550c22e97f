/*
 * Carries a server timestamp plus a full ClassHudSnapshot from server to client. encode writes
 * serverNow first, then every snapshot field in one fixed order. decode reads them back in that
 * same order and rebuilds the snapshot through its positional constructor. handle queues the work
 * onto the main thread and, only on the client dist, passes the whole packet to
 * ClientClassHudState. The many long fields are written raw, each as a fixed-size value, with
 * serverNow as the first value on the wire.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.client.hud.ClientClassHudState;
import io.github.galsario.soulrisecore.hud.ClassHudSnapshot;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * serverNow sits outside the snapshot and always comes before it on the wire; state must be
 * non-null, because encode reads its fields with no check.
 */
public record ClassHudStatePacket(long serverNow, ClassHudSnapshot state) {
    /**
     * The write order is the wire format. Any field added, removed or moved here must be mirrored
     * at the same position in decode, or every later value is read from the wrong bytes. Each
     * call's kind must match too: a writeLong read back with m_130242_ would shift every field
     * after it.
     */
    public static void encode(ClassHudStatePacket msg, FriendlyByteBuf buf) {
        ClassHudSnapshot s = msg.state;
        buf.writeLong(msg.serverNow);
        // Int-like fields go through m_130130_ and are read back with m_130242_ at the same
        // position in decode; longs and floats use the plain fixed-size calls.
        buf.m_130130_(s.classType());
        buf.writeLong(s.parryCooldownUntil());
        buf.writeLong(s.counterUntil());
        buf.m_130130_(s.counterDamagePercent());
        buf.m_130130_(s.penetrationPercent());
        buf.m_130130_(s.specialization());
        buf.writeLong(s.harvestUntil());
        buf.writeLong(s.harvestCooldownUntil());
        buf.m_130130_(s.harvestTier());
        buf.writeLong(s.duelistRegenUntil());
        buf.m_130130_(s.duelistRegenLevel());
        buf.m_130130_(s.swordMasterStacks());
        buf.m_130130_(s.swordMasterCap());
        buf.writeLong(s.swordMasterUntil());
        buf.m_130130_(s.responseArmor());
        buf.writeLong(s.responseArmorUntil());
        buf.m_130130_(s.responseDashPercent());
        buf.writeLong(s.responseDashUntil());
        // Booleans are paired one-to-one with readBoolean calls in decode, so the two guardian
        // flags come back as active, then ready.
        buf.writeBoolean(s.guardianGuardActive());
        buf.writeBoolean(s.guardianGuardReady());
        buf.writeLong(s.guardianGuardStartedAt());
        buf.m_130130_(s.guardianGuardHits());
        buf.writeLong(s.retaliationUntil());
        buf.writeLong(s.retaliationCooldownUntil());
        buf.m_130130_(s.retaliationDamagePercent());
        buf.writeLong(s.oathUntil());
        buf.writeLong(s.oathCooldownUntil());
        buf.writeLong(s.lastWallUntil());
        buf.writeLong(s.lastWallCooldownUntil());
        buf.writeLong(s.deathSaveCooldownUntil());
        // The adaptation label is written with a limit of 64, matching the m_130136_(64) read in
        // decode; the two limits must stay equal.
        buf.m_130072_(s.adaptationLabel(), 64);
        buf.m_130130_(s.adaptationHits());
        // Floats such as the deferred debt keep their fractional part on the wire, unlike the
        // int-like fields around them.
        buf.writeFloat(s.deferredDebt());
        buf.writeLong(s.deferredNextDue());
        buf.writeBoolean(s.fortifiedGuard());
        buf.m_130130_(s.guardianArmorBonus());
        buf.m_130130_(s.guardianAttackSpeedPercent());
        buf.writeBoolean(s.guardianDebuffReady());
        buf.writeLong(s.assassinHiddenCooldownUntil());
        buf.writeLong(s.assassinOpenerUntil());
        buf.m_130130_(s.assassinOpenerDamagePercent());
        buf.m_130130_(s.assassinAttackSpeedPercent());
        buf.writeLong(s.assassinInvisibleUntil());
        buf.writeLong(s.assassinBloodyCooldownUntil());
        buf.writeLong(s.assassinAdrenalineCooldownUntil());
        buf.m_130130_(s.assassinAdrenalineCount());
        buf.writeFloat(s.assassinTemporaryHp());
        buf.writeFloat(s.assassinOpenerDamage());
        buf.m_130130_(s.assassinVampirismRank());
        buf.writeLong(s.marksmanFocusReadyAt());
        buf.m_130130_(s.marksmanFocusBonusPercent());
        buf.writeLong(s.marksmanHailUntil());
        buf.writeLong(s.marksmanSpecializationCooldownUntil());
        buf.writeLong(s.marksmanWindUntil());
        buf.writeFloat(s.marksmanTemporaryHp());
        buf.writeLong(s.marksmanAimUntil());
        buf.writeLong(s.marksmanAimCooldownUntil());
        buf.writeLong(s.marksmanWeakSpotCooldownUntil());
        buf.writeLong(s.marksmanKnockbackCooldownUntil());
        buf.writeLong(s.mageShieldCooldownUntil());
        buf.m_130130_(s.mageShieldArmor());
        buf.writeBoolean(s.mageCriticalActive());
        buf.writeBoolean(s.mageOutputActive());
        buf.writeBoolean(s.mageReinforcementActive());
        buf.writeLong(s.mageReinforcementCooldownUntil());
        buf.m_130130_(s.mageManaPercent());
        buf.m_130130_(s.mageReaderPrimed());
        buf.writeLong(s.mageSilentCooldownUntil());
        buf.writeLong(s.mageChantCooldownUntil());
        buf.writeBoolean(s.mageAlwaysReady());
        buf.writeLong(s.mageEtherealUntil());
        // This is the last value written, and decode's final readFloat corresponds to it, so new
        // fields belong after it on both sides.
        buf.writeFloat(s.mageTemporaryHp());
    }

    /**
     * This relies on Java evaluating constructor arguments left to right, so the inline buf reads
     * happen in exactly the order encode wrote them. The argument order must also match
     * ClassHudSnapshot's component order, since the constructor is positional.
     */
    public static ClassHudStatePacket decode(FriendlyByteBuf buf) {
        // serverNow is read into a local first, so it is consumed before any snapshot field, as
        // encode wrote it.
        long serverNow = buf.readLong();
        return new ClassHudStatePacket(serverNow, new ClassHudSnapshot(buf.m_130242_(), buf.readLong(), buf.readLong(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readLong(), buf.readLong(), buf.m_130242_(), buf.readLong(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readLong(), buf.m_130242_(), buf.readLong(), buf.m_130242_(), buf.readLong(), buf.readBoolean(), buf.readBoolean(),
                buf.readLong(), buf.m_130242_(), buf.readLong(), buf.readLong(), buf.m_130242_(), buf.readLong(), buf.readLong(), buf.readLong(), buf.readLong(), buf.readLong(), buf.m_130136_(64), buf.m_130242_(), buf.readFloat(), buf.readLong(), buf.readBoolean(),
                buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.readLong(), buf.readLong(), buf.m_130242_(), buf.m_130242_(), buf.readLong(), buf.readLong(), buf.readLong(), buf.m_130242_(), buf.readFloat(), buf.readFloat(), buf.m_130242_(), buf.readLong(), buf.m_130242_(), buf.readLong(), buf.readLong(), buf.readLong(), buf.readFloat(), buf.readLong(), buf.readLong(), buf.readLong(), buf.readLong(),
                buf.readLong(), buf.m_130242_(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readLong(), buf.m_130242_(), buf.m_130242_(), buf.readLong(), buf.readLong(), buf.readBoolean(), buf.readLong(), buf.readFloat()));
    }

    /**
     * enqueueWork defers the body to the main thread. DistExecutor.unsafeRunWhenOn with
     * Dist.CLIENT runs the inner lambda only on the client, so a dedicated server never touches
     * ClientClassHudState.
     */
    public static void handle(ClassHudStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientClassHudState.accept(msg)));
        // The packet is marked handled at once; the queued work still runs later on the main
        // thread.
        context.setPacketHandled(true);
    }
}
