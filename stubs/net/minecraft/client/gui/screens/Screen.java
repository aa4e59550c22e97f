// Stand-in for Minecraft's Screen: a GUI page sized to the window that holds widgets, draws them and passes clicks and keys to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.glfw.GLFW;

public abstract class Screen implements Renderable {
    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Minecraft minecraft;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component getTitle() {
        return f_96539_;
    }

    /** Called by Minecraft.setScreen: sizes the screen, builds its widgets, then fires ScreenEvent.Init.Post. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        focused = null;
        m_7856_();
        // Only Init.Post is posted; Forge also posts a cancelable ScreenEvent.Init.Pre before the
        // widgets are built.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
    }

    protected void m_7856_() {
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    public void addEventWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) {
            renderables.add(renderable);
        }
        children.add(listener);
    }

    protected void removeWidget(GuiEventListener listener) {
        renderables.remove(listener);
        children.remove(listener);
    }

    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Darkens the world behind the screen (or fills the plain menu background when no world is loaded). */
    public void m_280273_(GuiGraphics graphics) {
        // This is one flat fill; Minecraft draws a gradient from 0xC0101010 to 0xD0101010 over a
        // loaded world and tiles the dirt texture when no world is loaded.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, minecraft.f_91073_ != null ? 0xC0101010 : 0xFF2B2118);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        // Keys other than Escape only reach the focused widget; Minecraft's Screen also moves
        // focus with Tab and the arrow keys.
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null) {
            focused.setFocused(false);
        }
        if (listener != null) {
            listener.setFocused(true);
        }
        focused = listener;
    }

    public boolean m_6913_() {
        return true;
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        minecraft.m_91152_(null);
    }

    public void m_86600_() {
    }

    public void removed() {
    }
}
