// Stand-in for Minecraft's KeyboardHandler: presses keys by mapping name for a number of ticks (to the open screen if any) and releases them when their hold runs out.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.PauseScreen;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Map<InputConstants.Key, Integer> heldKeys = new LinkedHashMap<>();

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * "escape", a mapping's name ("key.use") or its last part ("use", "class_ability"), held for the given ticks;
     * false when no such key exists.
     */
    public boolean pressKey(String name, int ticks) {
        if (name.equals("escape")) {
            pressKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_ESCAPE), ticks);
            return true;
        }
        KeyMapping mapping = findMapping(name);
        if (mapping == null) {
            return false;
        }
        if (mapping.isUnbound()) {
            System.out.println("Key " + mapping.getName() + " is not bound");
            return true;
        }
        pressKey(mapping.getKey(), ticks);
        return true;
    }

    public void pressKey(InputConstants.Key key, int ticks) {
        if (minecraft.f_91080_ != null) {
            if (key.getType() != InputConstants.Type.MOUSE) {
                // Scan code and modifiers are always 0 here; the game passes the real ones from
                // the GLFW callback.
                minecraft.f_91080_.keyPressed(key.getValue(), 0, 0);
            }
            return;
        }
        if (key.getValue() == GLFW.GLFW_KEY_ESCAPE && key.getType() == InputConstants.Type.KEYSYM) {
            if (minecraft.f_91073_ != null) {
                minecraft.m_91152_(new PauseScreen(true));
            }
            return;
        }
        KeyMapping.click(key);
        KeyMapping.set(key, true);
        heldKeys.merge(key, Math.max(1, ticks), Math::max);
    }

    static KeyMapping findMapping(String name) {
        KeyMapping exact = KeyMapping.get(name.startsWith("key.") ? name : "key." + name);
        if (exact != null) {
            return exact;
        }
        return KeyMapping.all().stream()
                .filter(mapping -> mapping.getName().endsWith("." + name))
                .findFirst()
                .orElse(null);
    }

    /** Called at the end of each client tick: a key held for N ticks is released after the Nth. */
    public void tick() {
        Iterator<Map.Entry<InputConstants.Key, Integer>> held = heldKeys.entrySet().iterator();
        while (held.hasNext()) {
            Map.Entry<InputConstants.Key, Integer> entry = held.next();
            entry.setValue(entry.getValue() - 1);
            if (entry.getValue() <= 0) {
                KeyMapping.set(entry.getKey(), false);
                held.remove();
            }
        }
    }

    public void releaseAll() {
        heldKeys.clear();
        KeyMapping.releaseAll();
    }
}
