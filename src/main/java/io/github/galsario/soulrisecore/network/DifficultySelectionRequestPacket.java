/*
 * Sends a chosen difficulty level id from a player to DifficultyRuntime.handlePlayerSelection,
 * which runs on the game thread with the sender. A null sender ends the task without a call. The
 * id is the only field.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.difficulty.DifficultyRuntime;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record DifficultySelectionRequestPacket(String levelId) {
    public static void encode(DifficultySelectionRequestPacket message, FriendlyByteBuf buf) {
        buf.m_130072_(message.levelId, 32);
    }

    public static DifficultySelectionRequestPacket decode(FriendlyByteBuf buf) {
        // decode reads with the same bound of 32 that encode writes with, so a change to it must
        // be made in both methods.
        return new DifficultySelectionRequestPacket(buf.m_130136_(32));
    }

    public static void handle(DifficultySelectionRequestPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) {
                return;
            }
            DifficultyRuntime.handlePlayerSelection(player, message.levelId);
        });
        context.setPacketHandled(true);
    }
}
