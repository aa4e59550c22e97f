/*
 * Server-to-client message that tells the class-selection screen whether to open, whether to
 * close, and what message to show. On the client it is passed whole to ClientClassSelectionState
 * on the main thread; on a server dist the queued work does nothing.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.client.classchoice.ClientClassSelectionState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ClassSelectionStatePacket(boolean open, boolean close, String message) {
    public static void encode(ClassSelectionStatePacket message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.open);
        buf.writeBoolean(message.close);
        // The message limit is 256 here and in decode; both sides must use the same value.
        buf.m_130072_(message.message, 256);
    }

    public static ClassSelectionStatePacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the two booleans come back as open then close,
        // matching the write order.
        return new ClassSelectionStatePacket(buf.readBoolean(), buf.readBoolean(), buf.m_130136_(256));
    }

    public static void handle(ClassSelectionStatePacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientClassSelectionState.accept(message)));
        context.setPacketHandled(true);
    }
}
