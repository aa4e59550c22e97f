// Stand-in for FML's ModLoader: finds the @Mod classes and @Mod.EventBusSubscriber classes of the mod packages on the
// classpath, constructs the mods, registers the subscribers, loads the registered configs and fires the client setup events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds mods by scanning the classpath under fixed package prefixes, where FML reads them from mod
 * files and their metadata. A mod constructor's runtime exception or error is rethrown as it is.
 * Subscriber classes are matched on dist alone, and their modid is ignored. Loading ends by
 * posting only RegisterKeyMappingsEvent and FMLClientSetupEvent, with none of FML's other
 * lifecycle or registry events. All of it runs on the calling thread, one package after another.
 */
public final class ModLoader {
    // The stand-ins of the mods SoulRise Core depends on load first, as their real jars would.
    public static final List<String> MOD_PACKAGES = List.of("io.redspace", "net.puffish", "net.bettercombat", "net.combatroll",
            "dev.ftb", "dev.latvian", "io.github.galsario.soulrisecore");
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static boolean loaded;

    private ModLoader() {
    }

    // Loads the mods once per process; later calls do nothing (the buses are process-wide).
    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (String modPackage : MOD_PACKAGES) {
            List<Class<?>> classes = scan(modPackage);
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod == null) continue;
                ModLoadingContext.get().setActiveModId(mod.value());
                construct(type);
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        for (ModConfig config : ModLoadingContext.get().configs()) {
            config.load();
        }
        modBus.post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_));
        modBus.post(new FMLClientSetupEvent());
    }

    private static Object construct(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException("Failed to construct mod " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + type.getName(), e);
        }
    }

    // Every class of the package (and subpackages) found in classpath directories and jars, sorted by name.
    private static List<Class<?>> scan(String packageName) {
        String prefix = packageName.replace('.', '/') + "/";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ModLoader.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(prefix);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                            if (entry.getName().startsWith(prefix)) addClassName(names, entry.getName());
                        }
                    }
                } else if (url.getProtocol().equals("file")) {
                    Path dir = Paths.get(url.toURI());
                    Path base = dir;
                    for (int i = 0; i < prefix.split("/").length; i++) base = base.getParent();
                    Path root = base;
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.forEach(file -> addClassName(names, root.relativize(file).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Skipping class {} while scanning mods: {}", name, e.toString());
            }
        }
        return classes;
    }

    private static void addClassName(TreeSet<String> names, String path) {
        if (path.endsWith(".class") && !path.endsWith("module-info.class") && !path.endsWith("package-info.class")) {
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
