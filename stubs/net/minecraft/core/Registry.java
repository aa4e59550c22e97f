// Stand-in for Minecraft's Registry: ids <-> values, with holders; vanilla's MappedRegistry folded in.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** register: adds value under id and returns it. */
    @SuppressWarnings("unchecked")
    public static <T> T m_122965_(Registry<? super T> registry, ResourceLocation id, T value) {
        ((Registry<Object>) registry).add(id, value);
        return value;
    }

    /**
     * No frozen state is kept, so an add is taken at any time; Minecraft's registries reject
     * registration once they are frozen.
     */
    public void add(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
        holders.computeIfAbsent(id, i -> new Holder.Reference<>(ResourceKey.m_135785_(key, i))).bind(value);
    }

    /** key: this registry's key */
    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** get; null if absent */
    public T m_7745_(ResourceLocation id) { return id == null ? null : byId.get(id); }

    /** get by ResourceKey */
    public T get(ResourceKey<T> key) { return key == null ? null : m_7745_(key.m_135782_()); }

    /** getKey; null if absent */
    public ResourceLocation m_7981_(T value) { return byValue.get(value); }

    /** getOptional */
    public Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    /** containsKey */
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        Holder.Reference<T> h = holders.get(key.m_135782_());
        return h != null && h.isBound() ? Optional.of(h) : Optional.empty();
    }

    /** getHolderOrThrow */
    public Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key.m_135782_() + ": " + key.m_135782_()));
    }

    @Override
    public Iterator<T> iterator() { return java.util.Collections.unmodifiableCollection(byId.values()).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
