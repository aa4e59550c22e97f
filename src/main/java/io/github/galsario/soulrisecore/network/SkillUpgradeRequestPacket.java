/*
 * Forwards a skill id from the sending player to ClassTreeService.purchase. The call is queued
 * onto the game thread and skipped when the context has no sender. The id is the one field,
 * written in encode and read in decode with the same bound of 64.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SkillUpgradeRequestPacket(String skillId) {
    public static void encode(SkillUpgradeRequestPacket message, FriendlyByteBuf buf) {
        buf.m_130072_(message.skillId, 64);
    }

    public static SkillUpgradeRequestPacket decode(FriendlyByteBuf buf) {
        return new SkillUpgradeRequestPacket(buf.m_130136_(64));
    }

    public static void handle(SkillUpgradeRequestPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) {
                return;
            }
            ClassTreeService.purchase(player, message.skillId);
        });
        context.setPacketHandled(true);
    }
}
