// Stand-in for Minecraft's Holder: a registry entry (key + value).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();

    /** is(ResourceKey) */
    default boolean m_203565_(ResourceKey<T> key) {
        return m_203543_().map(k -> k.equals(key)).orElse(false);
    }

    /** is(TagKey): consults the tags loaded from the classpath */
    default boolean m_203656_(TagKey<T> tag) {
        return m_203543_().map(k -> k.registry().equals(tag.registry().m_135782_())
                && TagLoader.contains(tag, k.m_135782_())).orElse(false);
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        public Reference(ResourceKey<T> key) { this.key = key; }

        void bind(T value) { this.value = value; }

        public boolean isBound() { return value != null; }

        @Override
        public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }

        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
