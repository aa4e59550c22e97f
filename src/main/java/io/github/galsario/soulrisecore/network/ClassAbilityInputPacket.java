/*
 * Passes one boolean, shifted, from the sending player to ClassAbilityDispatcher.handle, and
 * encodes and decodes it as a single boolean. handle reads the sender before it queues the work
 * and marks the packet handled at once. The queued task ignores a null sender or one for which
 * m_6084_ is false.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.combat.ClassAbilityDispatcher;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ClassAbilityInputPacket(boolean shifted) {
    public static void encode(ClassAbilityInputPacket message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.shifted);
    }

    public static ClassAbilityInputPacket decode(FriendlyByteBuf buf) {
        return new ClassAbilityInputPacket(buf.readBoolean());
    }

    public static void handle(ClassAbilityInputPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        // The body runs later on the game thread, not on the network thread that calls handle.
        context.enqueueWork(() -> {
            if (player == null || !player.m_6084_()) {
                return;
            }
            ClassAbilityDispatcher.handle(player, message.shifted);
        });
        context.setPacketHandled(true);
    }
}
