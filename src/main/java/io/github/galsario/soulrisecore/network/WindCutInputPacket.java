/*
 * An empty input signal that calls WindCutRuntime.handleInput for the sending player on the game
 * thread. Nothing is written and decode returns INSTANCE. The queued task does nothing when there
 * is no sender or when m_6084_ is false for it.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.combat.swordsman.WindCutRuntime;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public enum WindCutInputPacket {
    INSTANCE;

    public static void encode(WindCutInputPacket message, FriendlyByteBuf buf) {}

    public static WindCutInputPacket decode(FriendlyByteBuf buf) {
        return INSTANCE;
    }

    public static void handle(WindCutInputPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null || !player.m_6084_()) {
                return;
            }
            WindCutRuntime.handleInput(player);
        });
        context.setPacketHandled(true);
    }
}
