/*
 * Empty client-to-server signal that the player pressed parry. On its main thread, the server
 * picks a class runtime by checking strings in the player's m_19880_ collection and calls that
 * runtime's tryStartParry. A player matching none of the strings is ignored.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.combat.assassin.AssassinRuntime;
import io.github.galsario.soulrisecore.combat.guardian.GuardianRuntime;
import io.github.galsario.soulrisecore.combat.mage.MageRuntime;
import io.github.galsario.soulrisecore.combat.swordsman.SwordsmanRuntime;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Singleton with a private constructor: the packet has no fields, so one shared instance serves
 * every send and decode.
 */
public final class ParryInputPacket {
    public static final ParryInputPacket INSTANCE = new ParryInputPacket();

    private ParryInputPacket() {}

    public static void encode(ParryInputPacket message, FriendlyByteBuf buf) {}

    public static ParryInputPacket decode(FriendlyByteBuf buf) {
        return INSTANCE;
    }

    public static void handle(ParryInputPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Unlike the other request packets, this reads the sender inside the queued task
            // rather than before it.
            ServerPlayer player = context.getSender();
            // A null sender or a failed m_6084_ check drops the input silently, with no reply to
            // the client.
            if (player == null || !player.m_6084_()) {
                return;
            }
            // The checks run in this order and stop at the first match. A player carrying more
            // than one of these strings only gets the first matching runtime's parry: swordsman,
            // then tank, assassin, mage.
            if (player.m_19880_().contains("soulrise_swordsman")) {
                SwordsmanRuntime.tryStartParry(player);
            } else if (player.m_19880_().contains("soulrise_tank")) {
                GuardianRuntime.tryStartParry(player);
            } else if (player.m_19880_().contains("soulrise_assassin")) {
                AssassinRuntime.tryStartParry(player);
            } else if (player.m_19880_().contains("soulrise_mage")) {
                MageRuntime.tryStartParry(player);
            }
        });
        context.setPacketHandled(true);
    }
}
