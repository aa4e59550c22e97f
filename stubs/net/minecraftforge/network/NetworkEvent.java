// Stand-in for Forge's NetworkEvent: holds the Context a packet handler receives.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    // Context of one received packet; the stand-in delivers in-process, so enqueued work runs at once.
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        // The sending player on the server side; null on the client side.
        public ServerPlayer getSender() {
            return sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        // Nothing reads the flag: delivery is synchronous and ends with the handler.
        public void setPacketHandled(boolean handled) {
        }
    }
}
