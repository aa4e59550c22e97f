// Stand-in for Minecraft's tag loading: resolves tags from classpath data/<ns>/tags/<registry dir>/<name>.json.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.DataFiles;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.MiniJson;

public final class TagLoader {
    private static final Map<ResourceLocation, Map<ResourceLocation, List<String>>> FILES = new HashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> RESOLVED = new HashMap<>();

    private TagLoader() {}

    /** True when the entry with this id (in the tag's registry) is in the tag. */
    public static synchronized boolean contains(TagKey<?> tag, ResourceLocation id) {
        return id != null && members(tag).contains(id);
    }

    /** Every entry id in the tag, nested tags resolved. */
    public static synchronized Set<ResourceLocation> members(TagKey<?> tag) {
        Set<ResourceLocation> cached = RESOLVED.get(tag);
        if (cached == null) {
            cached = resolve(tag.registry().m_135782_(), tag.location(), new HashSet<>());
            RESOLVED.put(tag, cached);
        }
        return cached;
    }

    private static Set<ResourceLocation> resolve(ResourceLocation registry, ResourceLocation tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        // A tag met again during its own resolution adds nothing; Minecraft reports such cycles as
        // errors.
        if (!visiting.add(tag)) return out;
        List<String> texts = files(registry).get(tag);
        // An unknown nested tag adds nothing; Minecraft errors when a required reference is
        // missing.
        if (texts == null) return out;
        for (String text : texts) {
            Map<String, Object> json = MiniJson.parseObject(text);
            if (Boolean.TRUE.equals(json.get("replace"))) out.clear();
            Object values = json.get("values");
            if (!(values instanceof List<?> list)) continue;
            for (Object value : list) {
                // Object entries' required flag is ignored and ids go unchecked against the
                // registry, where Minecraft fails on missing required entries.
                String id = value instanceof Map<?, ?> m ? (String) m.get("id") : (String) value;
                if (id.startsWith("#")) out.addAll(resolve(registry, new ResourceLocation(id.substring(1)), visiting));
                else out.add(new ResourceLocation(id));
            }
        }
        visiting.remove(tag);
        return out;
    }

    private static Map<ResourceLocation, List<String>> files(ResourceLocation registry) {
        return FILES.computeIfAbsent(registry, r -> {
            Map<ResourceLocation, List<String>> all = new LinkedHashMap<>();
            String path = r.m_135815_();
            String legacy = switch (path) {
                case "item" -> "items";
                case "block" -> "blocks";
                case "entity_type" -> "entity_types";
                case "fluid" -> "fluids";
                case "game_event" -> "game_events";
                default -> null;
            };
            for (String folder : legacy == null ? List.of(path) : List.of(legacy, path)) {
                DataFiles.list("tags/" + folder).forEach((k, v) -> all.computeIfAbsent(k, x -> new java.util.ArrayList<>()).addAll(v));
            }
            return all;
        });
    }
}
