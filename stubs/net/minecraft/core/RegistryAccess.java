// Stand-in for Minecraft's RegistryAccess: built-in registries plus the data-driven ones read from classpath data/.
package net.minecraft.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.DataFiles;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.MiniJson;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class RegistryAccess {
    private final Map<ResourceLocation, Registry<?>> registries = new HashMap<>();

    public RegistryAccess() {
        for (Registry<?> r : BuiltInRegistries.ALL) registries.put(r.key().m_135782_(), r);
    }

    /** registry */
    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> r = registries.get(key.m_135782_());
        if (r == null) {
            r = loadDataRegistry(key.m_135782_());
            if (r != null) registries.put(key.m_135782_(), r);
        }
        return Optional.ofNullable((Registry<E>) r);
    }

    /** registryOrThrow */
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /**
     * Only these three data registries are read, lazily on first request; Minecraft loads every
     * data-driven registry when the world's data packs load.
     */
    private Registry<?> loadDataRegistry(ResourceLocation name) {
        if (name.equals(Registries.f_268580_.m_135782_())) {
            // Only message_id and exhaustion are read; other damage type fields such as scaling
            // are not.
            return readDataRegistry(Registries.f_268580_, json -> new DamageType((String) json.get("message_id"),
                    json.get("exhaustion") instanceof Number n ? n.floatValue() : 0.0F));
        }
        if (name.equals(Registries.f_256944_.m_135782_())) {
            return readDataRegistry(Registries.f_256944_, Structure::fromJson);
        }
        if (name.equals(Registries.f_256998_.m_135782_())) {
            Registry<Structure> structures = m_175515_(Registries.f_256944_);
            return readDataRegistry(Registries.f_256998_, json -> StructureSet.fromJson(json,
                    id -> structures.m_246971_(ResourceKey.m_135785_(Registries.f_256944_, id))));
        }
        return null;
    }

    /** A registry of the data/<ns>/<registry path>/<name>.json files (the last on the classpath wins), each read by fromJson. */
    private static <T> Registry<T> readDataRegistry(ResourceKey<Registry<T>> key, Function<Map<String, Object>, T> fromJson) {
        Registry<T> reg = new Registry<>(key);
        for (Map.Entry<ResourceLocation, List<String>> e : DataFiles.list(key.m_135782_().m_135815_()).entrySet()) {
            List<String> texts = e.getValue();
            reg.add(e.getKey(), fromJson.apply(MiniJson.parseObject(texts.get(texts.size() - 1))));
        }
        return reg;
    }
}
