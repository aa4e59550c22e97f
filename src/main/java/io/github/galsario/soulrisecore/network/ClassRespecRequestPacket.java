/*
 * Client-to-server request with no payload that asks the server to respec the sender's class. On
 * the server thread it calls ClassRespecService.use. On success it reopens class selection;
 * otherwise it sends the tree through ClassTreeService with the failure message.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.progression.ClassRespecService;
import io.github.galsario.soulrisecore.progression.ClassSelectionService;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Single-constant enum: the packet has no data, so encode writes nothing and decode always returns
 * INSTANCE.
 */
public enum ClassRespecRequestPacket {
    INSTANCE;

    public static void encode(ClassRespecRequestPacket message, FriendlyByteBuf buf) {}

    public static ClassRespecRequestPacket decode(FriendlyByteBuf buf) {
        return INSTANCE;
    }

    public static void handle(ClassRespecRequestPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The sender is captured before queueing and can be null, which is why the queued task
        // checks it first.
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player == null) {
                return;
            }
            ClassRespecService.UseResult result = ClassRespecService.use(player);
            if (result.success()) {
                ClassSelectionService.open(player);
            } else {
                // false is passed as the second argument here, whereas SkillTreeRequestPacket
                // forwards its open flag in that position.
                ClassTreeService.send(player, false, result.message());
            }
        });
        context.setPacketHandled(true);
    }
}
