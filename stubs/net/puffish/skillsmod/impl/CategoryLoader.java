// Stand-in for Pufferfish's data loading: reads data/<ns>/puffish_skills/categories/<name>/*.json from the classpath.
package net.puffish.skillsmod.impl;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.MiniJson;
import net.puffish.skillsmod.api.Category;

public final class CategoryLoader {
    private static Map<ResourceLocation, Category> categories;

    private CategoryLoader() {
    }

    public static synchronized Map<ResourceLocation, Category> categories() {
        if (categories == null) {
            Map<ResourceLocation, Category> loaded = new LinkedHashMap<>();
            try {
                Enumeration<URL> roots = CategoryLoader.class.getClassLoader().getResources("data");
                while (roots.hasMoreElements()) {
                    readRoot(dataRoot(roots.nextElement()), loaded);
                }
            } catch (Exception e) {
                throw new IllegalStateException("Pufferfish's Skills could not read its categories", e);
            }
            categories = Collections.unmodifiableMap(loaded);
        }
        return categories;
    }

    private static Path dataRoot(URL url) throws Exception {
        URI uri = url.toURI();
        if (!"jar".equals(uri.getScheme())) return Path.of(uri);
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        }
        return fs.getPath("/data");
    }

    private static void readRoot(Path data, Map<ResourceLocation, Category> out) throws IOException {
        for (Path namespace : list(data)) {
            Path dir = namespace.resolve("puffish_skills").resolve("categories");
            if (!Files.isDirectory(dir)) continue;
            for (Path category : list(dir)) {
                if (!Files.isRegularFile(category.resolve("category.json"))) continue;
                ResourceLocation id = new ResourceLocation(name(namespace), name(category));
                out.put(id, new Category(id, read(category, "category.json"), read(category, "definitions.json"),
                        read(category, "skills.json"), read(category, "connections.json")));
            }
        }
    }

    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> stream = Files.list(dir)) {
            return stream.filter(Files::isDirectory).sorted().toList();
        }
    }

    private static String name(Path path) {
        String name = path.getFileName().toString();
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    private static Object read(Path dir, String file) throws IOException {
        Path path = dir.resolve(file);
        if (!Files.isRegularFile(path)) return null;
        return MiniJson.parse(Files.readString(path, StandardCharsets.UTF_8));
    }
}
