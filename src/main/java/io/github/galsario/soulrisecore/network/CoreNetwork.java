/*
 * Owns the mod's single Forge SimpleChannel. It registers every packet type on it with a fixed
 * numeric id and direction, and offers one-line helpers that build and send packets. The sendX
 * helpers go from client to server; sendToPlayer and sendParrySuccess go from server to one
 * player. register is expected to run once during setup, before any helper is used.
 */
package io.github.galsario.soulrisecore.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class CoreNetwork {
    /**
     * The protocol version string. The client and server acceptance checks are both
     * PROTOCOL::equals, so a peer reporting any other version is not accepted. Any change to a
     * packet's wire layout calls for a new value here.
     */
    private static final String PROTOCOL = "12";
    /**
     * The channel is named soulrise_core:main. The supplier reports the local version, and the two
     * predicates test the remote side's version.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("soulrise_core", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private CoreNetwork() {}

    /**
     * Ids 0 to 13 identify each packet type on the wire and must be unique and identical on both
     * sides. Renumbering or reordering them while PROTOCOL stays the same would mismatch peers.
     * The Optional direction ties each type to one flow: PLAY_TO_SERVER for input and requests,
     * PLAY_TO_CLIENT for tree, HUD, selection, difficulty and parry-success state.
     */
    public static void register() {
        CHANNEL.registerMessage(0, ParryInputPacket.class, ParryInputPacket::encode, ParryInputPacket::decode, ParryInputPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, ClassAbilityInputPacket.class, ClassAbilityInputPacket::encode, ClassAbilityInputPacket::decode, ClassAbilityInputPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(2, WindCutInputPacket.class, WindCutInputPacket::encode, WindCutInputPacket::decode, WindCutInputPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(3, SkillTreeRequestPacket.class, SkillTreeRequestPacket::encode, SkillTreeRequestPacket::decode, SkillTreeRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(4, ClassTreeDataPacket.class, ClassTreeDataPacket::encode, ClassTreeDataPacket::decode, ClassTreeDataPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(5, SkillUpgradeRequestPacket.class, SkillUpgradeRequestPacket::encode, SkillUpgradeRequestPacket::decode, SkillUpgradeRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(6, ClassHudStatePacket.class, ClassHudStatePacket::encode, ClassHudStatePacket::decode, ClassHudStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(7, ClassSelectionRequestPacket.class, ClassSelectionRequestPacket::encode, ClassSelectionRequestPacket::decode, ClassSelectionRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(8, ClassSelectionStatePacket.class, ClassSelectionStatePacket::encode, ClassSelectionStatePacket::decode, ClassSelectionStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(9, DifficultyStatePacket.class, DifficultyStatePacket::encode, DifficultyStatePacket::decode, DifficultyStatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(10, DifficultyMenuRequestPacket.class, DifficultyMenuRequestPacket::encode, DifficultyMenuRequestPacket::decode, DifficultyMenuRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(11, DifficultySelectionRequestPacket.class, DifficultySelectionRequestPacket::encode, DifficultySelectionRequestPacket::decode, DifficultySelectionRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(12, ParrySuccessPacket.class, ParrySuccessPacket::encode, ParrySuccessPacket::decode, ParrySuccessPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(13, ClassRespecRequestPacket.class, ClassRespecRequestPacket::encode, ClassRespecRequestPacket::decode, ClassRespecRequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * The shared instance is reused because the packet carries no data.
     */
    public static void sendParryInput() {
        CHANNEL.sendToServer(ParryInputPacket.INSTANCE);
    }

    /**
     * shifted is the packet's only payload.
     */
    public static void sendClassAbilityInput(boolean shifted) {
        CHANNEL.sendToServer(new ClassAbilityInputPacket(shifted));
    }

    public static void sendWindCutInput() {
        CHANNEL.sendToServer(WindCutInputPacket.INSTANCE);
    }

    /**
     * With open set to false, the server still sends tree data when a tree is active, but it will
     * not open class selection.
     */
    public static void sendSkillTreeRequest(boolean open) {
        CHANNEL.sendToServer(new SkillTreeRequestPacket(open));
    }

    public static void sendSkillUpgrade(String skillId) {
        CHANNEL.sendToServer(new SkillUpgradeRequestPacket(skillId));
    }

    public static void sendClassSelection(String rootId) {
        CHANNEL.sendToServer(new ClassSelectionRequestPacket(rootId));
    }

    public static void sendClassRespecRequest() {
        CHANNEL.sendToServer(ClassRespecRequestPacket.INSTANCE);
    }

    public static void sendDifficultyMenuRequest() {
        CHANNEL.sendToServer(DifficultyMenuRequestPacket.INSTANCE);
    }

    public static void sendDifficultySelection(String levelId) {
        CHANNEL.sendToServer(new DifficultySelectionRequestPacket(levelId));
    }

    /**
     * Server-side only, since it needs the target ServerPlayer.
     */
    public static void sendParrySuccess(ServerPlayer player) {
        sendToPlayer(player, ParrySuccessPacket.INSTANCE);
    }

    /**
     * This sends to exactly the given player via PacketDistributor.PLAYER. message must be an
     * instance of one of the classes registered above.
     */
    public static void sendToPlayer(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
