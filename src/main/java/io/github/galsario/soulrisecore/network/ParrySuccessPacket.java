/*
 * An empty signal that, on arrival, calls ClientParryFeedback.trigger on the game thread. It goes
 * through DistExecutor, so the call happens only on the client dist. encode writes nothing and
 * decode always yields INSTANCE.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.client.ClientParryFeedback;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public enum ParrySuccessPacket {
    INSTANCE;

    public static void encode(ParrySuccessPacket message, FriendlyByteBuf buf) {}

    public static ParrySuccessPacket decode(FriendlyByteBuf buf) {
        return INSTANCE;
    }

    public static void handle(ParrySuccessPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientParryFeedback::trigger));
        context.setPacketHandled(true);
    }
}
