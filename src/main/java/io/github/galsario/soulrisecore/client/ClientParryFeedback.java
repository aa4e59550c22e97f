/*
 * Gives client feedback for a parry: trigger plays PARRY_SUCCESS at a position read from f_91074_
 * and opens a 140 ms window in which a desaturation PostChain runs before each GUI render. The
 * chain is built on first use and resized when the window size changes. It is closed once the
 * window expires, either by the render hook or by the end-of-tick check, and the static fields are
 * shared by all three entry points. A render failure sets postFailed, which keeps the effect off
 * until a tick sees f_91073_ or f_91074_ null.
 */
package io.github.galsario.soulrisecore.client;

import io.github.galsario.soulrisecore.SoulRiseCore;
import io.github.galsario.soulrisecore.sound.CoreSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = SoulRiseCore.MOD_ID,
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class ClientParryFeedback {
    private static final ResourceLocation DESATURATE =
            new ResourceLocation(SoulRiseCore.MOD_ID, "shaders/post/parry_desaturate.json");
    /**
     * 140,000,000 ns is 140 ms of effect per trigger.
     */
    private static final long EFFECT_NANOS = 140_000_000L;

    /**
     * Deadline in System.nanoTime units; 0 means nothing is pending, which lets the tick handler
     * skip its work.
     */
    private static long activeUntilNanos;
    private static PostChain postChain;
    /**
     * -1 means no chain has been sized yet, so any real width or height differs from it.
     */
    private static int framebufferWidth = -1;
    private static int framebufferHeight = -1;
    private static boolean postFailed;

    private ClientParryFeedback() {
    }

    public static void trigger() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }

        // Taking the max means a repeated trigger never moves the deadline earlier; e.g. a second
        // trigger 50 ms after the first ends the effect 190 ms after the first.
        activeUntilNanos = Math.max(activeUntilNanos, System.nanoTime() + EFFECT_NANOS);
        minecraft.f_91073_.m_7785_(
                minecraft.f_91074_.m_20185_(),
                minecraft.f_91074_.m_20186_(),
                minecraft.f_91074_.m_20189_(),
                CoreSounds.PARRY_SUCCESS.get(),
                SoundSource.MASTER,
                1.0F,
                1.0F,
                false
        );
    }

    @SubscribeEvent
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        // Expiry is also handled here, so a finished chain is released on the next frame even
        // before a tick runs.
        if (System.nanoTime() >= activeUntilNanos) {
            closePostChain();
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // postFailed stops the code from retrying a chain that already threw.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || postFailed) {
            return;
        }

        try {
            ensurePostChain(minecraft);
            if (postChain != null) {
                postChain.m_110023_(event.getPartialTick());
                minecraft.m_91385_().m_83947_(true);
            }
        } catch (Throwable throwable) {
            SoulRiseCore.LOGGER.warn("Disabling SoulRise parry post effect after a render failure", throwable);
            postFailed = true;
            closePostChain();
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            // With no world loaded, all state is reset, including postFailed, so the next session
            // tries the effect again.
            activeUntilNanos = 0L;
            postFailed = false;
            closePostChain();
            return;
        }

        // Checking at tick end closes the chain even when no GUI render event fires.
        if (activeUntilNanos != 0L && System.nanoTime() >= activeUntilNanos) {
            activeUntilNanos = 0L;
            closePostChain();
        }
    }

    /**
     * Builds the chain on first use and calls m_110025_ again only when width or height changed;
     * the stored size makes that happen once per change rather than every frame.
     */
    private static void ensurePostChain(Minecraft minecraft) throws Exception {
        int width = minecraft.m_91268_().m_85441_();
        int height = minecraft.m_91268_().m_85442_();
        if (postChain == null) {
            postChain = new PostChain(
                    minecraft.m_91097_(),
                    minecraft.m_91098_(),
                    minecraft.m_91385_(),
                    DESATURATE
            );
            framebufferWidth = width;
            framebufferHeight = height;
            postChain.m_110025_(width, height);
            return;
        }

        if (framebufferWidth != width || framebufferHeight != height) {
            framebufferWidth = width;
            framebufferHeight = height;
            postChain.m_110025_(width, height);
        }
    }

    /**
     * Does nothing to the chain when none exists, and always resets the stored size to -1.
     */
    private static void closePostChain() {
        if (postChain != null) {
            postChain.close();
            postChain = null;
        }

        framebufferWidth = -1;
        framebufferHeight = -1;
    }
}
