// Stand-in for Minecraft's LocalPlayer: the client's player; it mirrors the server player with the same UUID by reading its state, and turns keys into movement input each tick.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    public final Input input = new Input();
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.m_36316_());
        this.serverPlayer = serverPlayer;
        syncPosition();
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** respawn: the server's player list respawns the player (the client-command packet); the client takes the new one. */
    public void m_7583_() {
        Minecraft.m_91087_().respawn(serverPlayer.f_8924_.m_6846_().m_11236_(serverPlayer, false));
    }

    /** Takes the server player's position, facing and motion, as the game's movement packets would. */
    public void syncPosition() {
        m_6034_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
        m_146922_(serverPlayer.m_146908_());
        m_146926_(serverPlayer.m_146909_());
        m_20256_(serverPlayer.m_20184_());
    }

    /** The client player's tick: position from the server, then keys to impulses, Forge's event and the slow-down of item use. */
    public void tickInput(Options options) {
        syncPosition();
        input.tick(options);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        // The shift state, as the game's player-command packet (press/release shift key) carries it to the server.
        m_20260_(input.shiftKeyDown);
        serverPlayer.m_20260_(input.shiftKeyDown);
        if (m_6117_()) {
            input.f_108566_ *= 0.2F;
            input.f_108567_ *= 0.2F;
        }
    }

    @Override
    public UUID m_20148_() {
        return serverPlayer.m_20148_();
    }

    @Override
    public ItemStack m_21205_() {
        return serverPlayer.m_21205_();
    }

    @Override
    public ItemStack m_21211_() {
        return serverPlayer.m_21211_();
    }

    @Override
    public boolean m_6117_() {
        return serverPlayer.m_6117_();
    }

    @Override
    public float m_21223_() {
        return serverPlayer.m_21223_();
    }

    @Override
    public float m_21233_() {
        return serverPlayer.m_21233_();
    }

    @Override
    public int m_21230_() {
        return serverPlayer.m_21230_();
    }

    @Override
    public FoodData m_36324_() {
        return serverPlayer.m_36324_();
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        serverPlayer.m_5661_(message, actionBar);
    }
}
