/*
 * Carries difficulty state to the client: five flags, the current level id, a health and damage
 * pair for each of four tiers, and a message text. encode writes the fields in record order, and
 * decode reads them back in that same order. The single constructor call relies on Java evaluating
 * its arguments left to right. handle queues ClientDifficultyState.accept, and DistExecutor runs
 * it only on the client dist, so the client class is not touched elsewhere.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.client.difficulty.ClientDifficultyState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record DifficultyStatePacket(boolean open, boolean required, boolean close, boolean selected, boolean canManage, String currentLevel,
        int easyHealth, int easyDamage, int normalHealth, int normalDamage, int highHealth, int highDamage,
        int extremeHealth, int extremeDamage, String message) {
    public static void encode(DifficultyStatePacket message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.open);
        buf.writeBoolean(message.required);
        buf.writeBoolean(message.close);
        buf.writeBoolean(message.selected);
        buf.writeBoolean(message.canManage);
        // Each string carries its own bound, 32 for the level id and 256 for the message, and
        // decode uses the same numbers in the same positions.
        buf.m_130072_(message.currentLevel, 32);
        buf.m_130130_(message.easyHealth);
        buf.m_130130_(message.easyDamage);
        buf.m_130130_(message.normalHealth);
        buf.m_130130_(message.normalDamage);
        buf.m_130130_(message.highHealth);
        buf.m_130130_(message.highDamage);
        buf.m_130130_(message.extremeHealth);
        buf.m_130130_(message.extremeDamage);
        buf.m_130072_(message.message, 256);
    }

    public static DifficultyStatePacket decode(FriendlyByteBuf buf) {
        return new DifficultyStatePacket(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.m_130136_(32),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130136_(256));
    }

    public static void handle(DifficultyStatePacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientDifficultyState.accept(message)));
        context.setPacketHandled(true);
    }
}
