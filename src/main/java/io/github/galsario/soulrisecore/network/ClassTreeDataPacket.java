/*
 * Server-to-client snapshot of a player's class tree: an open flag, the class id, point totals,
 * respec count, one rank per entry and a status message. encode writes a length before the ranks
 * so that decode knows how many to read. handle passes the rebuilt record to ClientClassTreeState
 * on the client's main thread.
 */
package io.github.galsario.soulrisecore.network;

import io.github.galsario.soulrisecore.client.tree.ClientClassTreeState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * ranks is an array, so the record's generated equals and hashCode compare it by reference, not by
 * contents.
 */
public record ClassTreeDataPacket(boolean open, String classId, int earnedPoints, int spentPoints, int availablePoints,
                                  int respecRemaining,
                                  int[] ranks, String message) {
    public static void encode(ClassTreeDataPacket message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.open);
        // classId uses a limit of 32, smaller than the 64 used for ids in other packets; decode
        // reads it with the same 32.
        buf.m_130072_(message.classId, 32);
        buf.m_130130_(message.earnedPoints);
        buf.m_130130_(message.spentPoints);
        buf.m_130130_(message.availablePoints);
        buf.m_130130_(message.respecRemaining);
        // A length prefix comes before the ranks, and encode sends the whole array without capping
        // it.
        buf.m_130130_(message.ranks.length);
        for (int rank : message.ranks) {
            buf.m_130130_(rank);
        }
        buf.m_130072_(message.message, 256);
    }

    public static ClassTreeDataPacket decode(FriendlyByteBuf buf) {
        boolean open = buf.readBoolean();
        String classId = buf.m_130136_(32);
        int earned = buf.m_130242_();
        int spent = buf.m_130242_();
        int available = buf.m_130242_();
        int respec = buf.m_130242_();
        // The count is clamped to 64 before the array is allocated, so the allocation never
        // exceeds 64 entries. A tree with up to 64 ranks round-trips exactly: a prefix of 10 gives
        // a 10-entry array and 10 reads.
        int count = Math.min(buf.m_130242_(), 64);
        int[] ranks = new int[count];
        for (int i = 0; i < count; i++) {
            ranks[i] = buf.m_130242_();
        }
        // The message is read after the ranks, matching encode's order.
        String msg = buf.m_130136_(256);
        return new ClassTreeDataPacket(open, classId, earned, spent, available, respec, ranks, msg);
    }

    public static void handle(ClassTreeDataPacket message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientClassTreeState.accept(message)));
        context.setPacketHandled(true);
    }
}
