// Stand-in for Blaze3D's InputConstants: keyboard/mouse key identities (GLFW codes).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class InputConstants {
    /** UNKNOWN */
    public static final Key f_84822_ = Type.KEYSYM.getOrCreate(-1);

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public Key getOrCreate(int value) {
            // Names here are always the prefix, a dot and the number, or unknown. Minecraft gives
            // known keys readable names, such as key.keyboard.a.
            return keys.computeIfAbsent(value, v -> new Key(prefix + "." + (v == -1 ? "unknown" : v), this, v));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }

        @Override public boolean equals(Object o) { return o instanceof Key k && k.type == type && k.value == value; }
        @Override public int hashCode() { return Objects.hash(type, value); }
        @Override public String toString() { return name; }
    }
}
