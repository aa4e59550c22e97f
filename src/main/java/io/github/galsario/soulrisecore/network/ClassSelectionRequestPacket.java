/*
 * Client-to-server request carrying the root id of the class the player picked. The server looks
 * the id up via SoulRiseClass.byRootId and, if it is found, calls ClassSelectionService.select. An
 * unknown id is answered with a ClassSelectionStatePacket with open and close both false and an
 * error message.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.progression.ClassSelectionService;
import io.github.galsario.soulrisecore.progression.SoulRiseClass;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ClassSelectionRequestPacket(String rootId) {
    public static void encode(ClassSelectionRequestPacket message, FriendlyByteBuf buf) {
        // The id limit of 64 is used here and in decode's m_130136_(64); the two must stay equal.
        buf.m_130072_(message.rootId, 64);
    }

    public static ClassSelectionRequestPacket decode(FriendlyByteBuf buf) {
        return new ClassSelectionRequestPacket(buf.m_130136_(64));
    }

    public static void handle(ClassSelectionRequestPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) {
                return;
            }
            // The byRootId lookup is the only check applied here to the client-supplied id. A miss
            // does not select anything and replies to the sender alone.
            SoulRiseClass.byRootId(message.rootId).ifPresentOrElse(selected -> ClassSelectionService.select(player, selected), () -> CoreNetwork.sendToPlayer(player, new ClassSelectionStatePacket(false, false, "Unknown class.")));
        });
        context.setPacketHandled(true);
    }
}
