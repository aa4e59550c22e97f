// Stand-in for Minecraft's KeyMapping: a named key binding with a bound key, a held state and a click counter, kept in a global registry.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /**
     * The category is dropped in this stub; the game's KeyMapping stores it and gives it back from
     * getCategory.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        ALL.put(name, this);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A physical key went down: every mapping bound to it counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) {
            mapping.clickCount++;
        }
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) {
            mapping.setDown(down);
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.setDown(false);
        }
    }

    /** resetMapping: rebuild the key lookup from every mapping's current key. */
    public static void m_90854_() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            if (!mapping.isUnbound()) {
                MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
            }
        }
    }

    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    public static Collection<KeyMapping> all() {
        return ALL.values();
    }

    public boolean m_90857_() {
        return isDown;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    /** setKey: takes effect for input after m_90854_ (resetMapping), as in the game. */
    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.f_84822_);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + "=" + key.getName();
    }
}
