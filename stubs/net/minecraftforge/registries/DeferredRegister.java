// Stand-in for Forge's DeferredRegister: collects entries of one mod and registers them when bound to the mod bus.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private record Entry<T>(RegistryObject<? extends T> object, Supplier<? extends T> supplier) {
    }

    private final IForgeRegistry<T> registry;
    private final String modid;
    private final List<Entry<T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        Entry<T> entry = new Entry<>(object, supplier);
        // A repeated name is not refused here; Forge's DeferredRegister throws
        // IllegalArgumentException on a duplicate.
        entries.add(entry);
        if (registered) add(entry);
        return object;
    }

    // The stand-in has no registration phase: entries go into the registry now, later ones as they are added.
    public void register(IEventBus bus) {
        if (registered) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        registered = true;
        entries.forEach(this::add);
    }

    @SuppressWarnings("unchecked")
    private void add(Entry<T> entry) {
        T value = entry.supplier().get();
        registry.register(entry.object().getId(), value);
        ((RegistryObject<T>) entry.object()).bind(value);
    }
}
