// Stand-in for Pufferfish's data loading: reads data/<ns>/puffish_skills/categories/<name>/*.json through DataFiles.
package net.puffish.skillsmod.impl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.DataFiles;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.MiniJson;
import net.puffish.skillsmod.api.Category;

public final class CategoryLoader {
    private static Map<ResourceLocation, Category> categories;

    private CategoryLoader() {
    }

    // Each <name>/category.json makes category <ns>:<name>, with the definitions.json and skills.json beside it.
    public static synchronized Map<ResourceLocation, Category> categories() {
        // Categories load once, on the first call, and are kept; this stub never reloads them,
        // unlike Pufferfish Skills, which reloads with /reload.
        if (categories == null) {
            Map<ResourceLocation, List<String>> files = DataFiles.list("puffish_skills/categories");
            Map<ResourceLocation, Category> loaded = new LinkedHashMap<>();
            for (ResourceLocation file : files.keySet()) {
                if (!file.m_135815_().endsWith("/category")) continue;
                String ns = file.getNamespace(), dir = file.m_135815_().substring(0, file.m_135815_().lastIndexOf('/') + 1);
                ResourceLocation id = new ResourceLocation(ns, dir.substring(0, dir.length() - 1));
                loaded.put(id, new Category(id, read(files, file), read(files, new ResourceLocation(ns, dir + "definitions")),
                        read(files, new ResourceLocation(ns, dir + "skills"))));
            }
            categories = Collections.unmodifiableMap(loaded);
        }
        return categories;
    }

    // The last classpath root's copy of the file wins, as with datapacks.
    private static Map<String, Object> read(Map<ResourceLocation, List<String>> files, ResourceLocation file) {
        List<String> texts = files.get(file);
        return texts == null ? Map.of() : MiniJson.parseObject(texts.get(texts.size() - 1));
    }
}
