/*
 * A request with no payload that opens the difficulty menu for its sender through
 * DifficultyRuntime.openPlayerMenu, passing false. encode writes nothing and decode always returns
 * INSTANCE, so the packet's arrival is its whole content.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.difficulty.DifficultyRuntime;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public enum DifficultyMenuRequestPacket {
    INSTANCE;

    public static void encode(DifficultyMenuRequestPacket message, FriendlyByteBuf buf) {}

    public static DifficultyMenuRequestPacket decode(FriendlyByteBuf buf) {
        return INSTANCE;
    }

    public static void handle(DifficultyMenuRequestPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            // getSender gives null when no player sent the packet, so the queued task does nothing
            // then.
            if (player == null) {
                return;
            }
            DifficultyRuntime.openPlayerMenu(player, false);
        });
        context.setPacketHandled(true);
    }
}
