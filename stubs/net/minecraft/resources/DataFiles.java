// Stand-in helper (no real Minecraft counterpart): finds datapack files (data/<ns>/<folder>/...) on the classpath.
package net.minecraft.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class DataFiles {
    private static List<String[]> cache;

    private DataFiles() {}

    /**
     * Every data/<ns>/<folder>/<path>.json on the classpath as id ns:path -> file texts (one per classpath root
     * holding it, in classpath order).
     */
    public static Map<ResourceLocation, List<String>> list(String folder) {
        Map<ResourceLocation, List<String>> out = new LinkedHashMap<>();
        for (String[] file : allDataFiles()) {
            String[] parts = file[0].split("/", 3);
            if (parts.length < 3 || !file[0].endsWith(".json")) continue;
            String prefix = folder + "/";
            if (!parts[2].startsWith(prefix)) continue;
            String path = parts[2].substring(prefix.length(), parts[2].length() - 5);
            out.computeIfAbsent(new ResourceLocation(parts[1], path), k -> new ArrayList<>()).add(file[1]);
        }
        return out;
    }

    /** All files under data/ as {"data/<ns>/<rest>", text}, classpath order; read once. */
    private static synchronized List<String[]> allDataFiles() {
        if (cache != null) return cache;
        List<String[]> files = new ArrayList<>();
        for (Object root : roots()) {
            try {
                if (root instanceof Path dir) {
                    try (Stream<Path> walk = Files.walk(dir)) {
                        for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                            String rel = "data/" + dir.relativize(p).toString().replace('\\', '/');
                            files.add(new String[]{rel, Files.readString(p, StandardCharsets.UTF_8)});
                        }
                    }
                } else if (root instanceof JarFile jar) {
                    try (jar) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry e = entries.nextElement();
                            if (e.isDirectory() || !e.getName().startsWith("data/")) continue;
                            try (InputStream in = jar.getInputStream(e)) {
                                files.add(new String[]{e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8)});
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read datapack files from " + root, e);
            }
        }
        cache = files;
        return files;
    }

    private static Set<Object> roots() {
        Set<String> seenPaths = new LinkedHashSet<>();
        Set<Object> roots = new LinkedHashSet<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = DataFiles.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources("data");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path p = Paths.get(url.toURI());
                    if (seenPaths.add(p.toAbsolutePath().toString())) roots.add(p);
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection c = (JarURLConnection) url.openConnection();
                    c.setUseCaches(false);
                    String jarPath = c.getJarFileURL().getPath();
                    if (seenPaths.add(jarPath)) roots.add(new JarFile(Paths.get(c.getJarFileURL().toURI()).toFile()));
                }
            }
            for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
                if (entry.isEmpty()) continue;
                Path p = Paths.get(entry).toAbsolutePath();
                if (Files.isDirectory(p.resolve("data"))) {
                    if (seenPaths.add(p.resolve("data").toString())) roots.add(p.resolve("data"));
                } else if (entry.endsWith(".jar") && Files.isRegularFile(p) && seenPaths.add(p.toUri().getPath())) {
                    JarFile jar = new JarFile(p.toFile());
                    if (jar.getEntry("data/") != null || jar.stream().anyMatch(e -> e.getName().startsWith("data/"))) roots.add(jar);
                    else jar.close();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan the classpath for datapack files", e);
        }
        return roots;
    }
}
