// Stand-in for Forge's SimpleChannel: delivers messages in-process and at once, encoded to a FriendlyByteBuf and decoded back.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Messages are matched by their exact class. The registered index is only written into log lines,
 * while Forge sends it as the message's discriminator.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        codecs.put(messageType, new Codec<>(index, encoder, decoder, handler, direction));
    }

    // From the client to the server, sent by the server's player with the client player's UUID.
    public <M> void sendToServer(M message) {
        Minecraft minecraft = Minecraft.m_91087_();
        MinecraftServer server = MinecraftServer.current();
        if (minecraft == null || minecraft.f_91074_ == null || server == null) return;
        ServerPlayer sender = server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
        if (sender != null) deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    // From the server to the target players; only the client's own player has a client to receive it.
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null) return;
        UUID clientId = minecraft.f_91074_.m_20148_();
        for (ServerPlayer player : target.players()) {
            if (player != null && player.m_20148_().equals(clientId)) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        if (codec.direction().isPresent() && codec.direction().get() != direction) {
            LOGGER.error("Message {} (id {}) on channel {} may not go {}", message.getClass().getName(), codec.index(), name, direction);
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encoder().accept(message, buf);
        // The message is decoded from the same buffer straight after encoding, and the handler
        // runs on the calling thread before send returns. Forge instead handles the packet later,
        // on the receiving side's network thread.
        M received = codec.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        codec.handler().accept(received, () -> context);
    }
}
