// Stand-in for Minecraft's client: the one client instance (player, level, screen, options, GUI) plus the host's client loop: login, tick, keys, clicks, frames and screenshots.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import net.bettercombat.client.BetterCombatClient;
import net.combatroll.client.RollManager;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;

    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final Gui f_91065_;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;

    /**
     * Fixed size, unlike the game's window, which follows the operating system window and can be
     * resized.
     */
    private final Window window = new Window(1280, 720, 2);
    private final RenderTarget mainRenderTarget = new RenderTarget(1280, 720);
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
    private final SoundManager soundManager = new SoundManager();
    private final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private int mouseX = -1;
    private int mouseY = -1;
    private GuiGraphics lastFrame;

    private Minecraft() {
        f_91065_ = new ForgeGui(this);
    }

    /**
     * Creates the instance lazily on the first call, unlike the game, whose single instance is
     * made at startup and stored by its constructor.
     */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** The owner joined: the client gets a level and a player mirroring the server's, then Forge's LoggingIn fires. */
    public void login(ServerPlayer serverPlayer) {
        f_91073_ = new ClientLevel(serverPlayer.m_284548_());
        f_91074_ = new LocalPlayer(f_91073_, serverPlayer);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(null, f_91074_, null));
    }

    /** The respawn packet: a new LocalPlayer mirrors the new server player and the death screen closes. */
    public void respawn(ServerPlayer serverPlayer) {
        f_91074_ = new LocalPlayer(f_91073_, serverPlayer);
        m_91152_(null);
    }

    public void logout() {
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null, f_91074_, null));
        }
        m_91152_(null);
        f_91074_ = null;
        f_91073_ = null;
    }

    /**
     * Unlike the game, a null screen never falls back to the title screen when no level is loaded,
     * nor to the death screen for a dead player; here tick opens that one.
     */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null) {
            old.removed();
        }
        f_91080_ = screen;
        if (screen != null) {
            keyboardHandler.releaseAll();
            System.out.println("[Screen] opened: " + screen.getTitle().getString());
            screen.init(this, window.m_85445_(), window.m_85446_());
        } else if (old != null) {
            System.out.println("[Screen] closed: " + old.getTitle().getString());
        }
    }

    /** One client tick, then one frame. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null && f_91074_.serverPlayer().m_21224_() && !(f_91080_ instanceof DeathScreen)) m_91152_(new DeathScreen());
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        if (f_91074_ != null && f_91080_ == null) {
            handleKeybinds();
        }
        if (f_91074_ != null) {
            f_91074_.tickInput(f_91066_);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        keyboardHandler.tick();
        render();
    }

    /** The vanilla keys, acting on the server player as the game's packets would; Better Combat swings the attack. */
    private void handleKeybinds() {
        ServerPlayer serverPlayer = f_91074_.serverPlayer();
        if (serverPlayer.m_6117_()) {
            if (!f_91066_.f_92095_.m_90857_()) {
                serverPlayer.m_5810_();
            }
            while (f_91066_.keyAttack.m_90859_()) {
            }
            while (f_91066_.f_92095_.m_90859_()) {
            }
        } else {
            while (f_91066_.keyAttack.m_90859_()) {
                startAttack(serverPlayer);
            }
            while (f_91066_.f_92095_.m_90859_()) {
                serverPlayer.m_21205_().m_41682_(serverPlayer.m_284548_(), serverPlayer, InteractionHand.MAIN_HAND);
            }
        }
        KeyMapping roll = KeyboardHandler.findMapping("roll");
        while (roll != null && roll.m_90859_()) {
            RollManager.tryRoll(f_91074_);
        }
    }

    /** Swings at the nearest living entity within the player's reach (or at nothing). */
    private void startAttack(ServerPlayer serverPlayer) {
        double reach = serverPlayer.m_21133_(ForgeMod.ENTITY_REACH.get());
        // Unlike the game, which attacks whatever the crosshair ray hits, this takes the nearest
        // matching living entity within reach, whichever way the player faces.
        LivingEntity target = serverPlayer.m_284548_()
                .m_6443_(LivingEntity.class, serverPlayer.m_20191_().m_82400_(reach),
                        entity -> entity != serverPlayer && entity.m_6084_() && !entity.m_5833_())
                .stream()
                .filter(entity -> entity.m_20280_(serverPlayer) <= reach * reach)
                .min(Comparator.comparingDouble(entity -> entity.m_20280_(serverPlayer)))
                .orElse(null);
        List<Entity> targets = target == null ? List.of() : List.of(target);
        BetterCombatClient.performAttack(f_91074_, targets, target);
        if (target != null) {
            serverPlayer.m_5706_(target);
        }
    }

    /** Draws a frame: the HUD between RenderGuiEvent.Pre and Post, then the open screen; keeps it for screenshots. */
    public void render() {
        GuiGraphics graphics = new GuiGraphics(window.m_85445_(), window.m_85446_());
        // Always zero here, while the game passes the elapsed fraction of the current tick for
        // smooth motion between ticks.
        float partialTick = 0.0F;
        if (f_91073_ != null && f_91074_ != null && (!f_91066_.f_92062_ || f_91080_ != null)) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, graphics, partialTick))) {
                f_91065_.render(graphics, partialTick);
                MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
            }
        }
        if (f_91080_ != null) {
            f_91080_.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
        lastFrame = graphics;
    }

    /** Presses a key by name for the given ticks (see KeyboardHandler.pressKey). */
    public boolean pressKey(String name, int ticks) {
        return keyboardHandler.pressKey(name, ticks);
    }

    /** A left click on the open screen at GUI coordinates; the mouse stays there for later frames. */
    public boolean click(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (f_91080_ == null) {
            System.out.println("No screen is open to click on");
            return false;
        }
        return f_91080_.mouseClicked(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    public void screenshot(Path file) throws IOException {
        if (lastFrame == null) {
            render();
        }
        Screenshot.write(lastFrame, file);
    }

    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    public Window m_91268_() {
        return window;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
