/*
 * Client-to-server request for the class tree, with a flag saying whether the screen should open.
 * The server gives one of three answers. It sends tree data when ClassTreeRegistry has an active
 * tree for the player. It sends a chat notice when the player has a class but no tree. It opens
 * class selection when the player has no class and asked to open.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.progression.ClassSelectionService;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeRegistry;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SkillTreeRequestPacket(boolean open) {
    public static void encode(SkillTreeRequestPacket message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.open);
    }

    public static SkillTreeRequestPacket decode(FriendlyByteBuf buf) {
        return new SkillTreeRequestPacket(buf.readBoolean());
    }

    public static void handle(SkillTreeRequestPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) {
                return;
            }
            // Branch order matters: an active tree wins without hasChosenClass being checked at
            // all. The notice branch ignores the open flag, so it is sent even for open=false, and
            // only the last branch requires open to be true.
            if (ClassTreeRegistry.active(player).isPresent()) {
                ClassTreeService.send(player, message.open, "");
            } else if (ClassSelectionService.hasChosenClass(player)) {
                player.m_5661_(Component.m_237113_("[SoulRise] This class tree is not available yet."), false);
            } else if (message.open) {
                ClassSelectionService.open(player);
            }
        });
        context.setPacketHandled(true);
    }
}
