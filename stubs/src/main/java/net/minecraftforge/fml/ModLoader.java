// Stand-in for Forge's loader: finds the mod files (every META-INF/mods.toml on the classpath), constructs each @Mod class
// in its own loading context, registers the @Mod.EventBusSubscriber classes for this dist, loads the registered configs and
// runs common setup.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.server.Bootstrap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final List<FMLJavaModLoadingContext> CONTEXTS = new ArrayList<>();
    private static boolean loaded;

    private ModLoader() {}

    /** The loading contexts of the constructed mods. */
    public static List<FMLJavaModLoadingContext> contexts() { return Collections.unmodifiableList(CONTEXTS); }

    /** Loads the mods once per game; configs go to gameDir/config. */
    public static synchronized void loadMods(Path gameDir) {
        if (loaded) return;
        loaded = true;
        Bootstrap.m_135870_();
        ClassLoader loader = ModLoader.class.getClassLoader();
        Set<String> modIds = new LinkedHashSet<>();
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                Path root = rootOf(url);
                roots.add(root);
                try (Reader reader = Files.newBufferedReader(root.resolve("META-INF/mods.toml"))) {
                    List<Config> mods = TomlFormat.instance().createParser().parse(reader).get("mods");
                    for (Config mod : mods) modIds.add(mod.get("modId"));
                }
            }
            ModList.set(new ModList(modIds, roots));
            LOGGER.info("Found mods {}", modIds);

            List<Class<?>> subscribers = new ArrayList<>();
            // Mods are constructed in the classpath order of their files, and in sorted class-name
            // order within each file, with no regard to declared dependencies, which Forge uses to
            // order loading.
            for (Path root : roots) {
                for (String name : classNames(root)) {
                    Class<?> type = Class.forName(name, false, loader);
                    if (type.isAnnotationPresent(Mod.class)) construct(type, type.getAnnotation(Mod.class).value());
                    if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(type);
                }
            }
            for (Class<?> type : subscribers) {
                Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (!List.of(sub.value()).contains(FMLEnvironment.dist)) continue;
                if (sub.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
                    MinecraftForge.EVENT_BUS.register(type);
                } else {
                    // A MOD-bus subscriber reaches only the contexts whose id equals its modid, so
                    // the default empty modid registers it on no bus; Forge takes the id of the
                    // mod that owns the class.
                    CONTEXTS.stream().filter(c -> c.modId().equals(sub.modid())).forEach(c -> c.getModEventBus().register(type));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to load mods", e);
        }
        for (FMLJavaModLoadingContext context : CONTEXTS) {
            // Every config type, SERVER included, loads here from gameDir/config; Forge loads
            // SERVER configs per world, from that world's serverconfig folder, when a server
            // starts.
            for (ModConfig config : context.configs()) config.spec().load(config.file(gameDir.resolve("config")));
        }
        for (FMLJavaModLoadingContext context : CONTEXTS) {
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            context.getModEventBus().post(setup);
            setup.enqueued().forEach(Runnable::run);
        }
    }

    private static void construct(Class<?> type, String modId) throws ReflectiveOperationException {
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId);
        FMLJavaModLoadingContext.setCurrent(context);
        try {
            type.getDeclaredConstructor().newInstance();
        } finally {
            FMLJavaModLoadingContext.setCurrent(null);
        }
        CONTEXTS.add(context);
        LOGGER.info("Constructed mod {}", modId);
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
                } catch (FileSystemAlreadyExistsException e) {
                    return FileSystems.getFileSystem(uri).getPath("/");
                }
            }
            return Path.of(uri).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static List<String> classNames(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(f -> root.relativize(f).toString().replace('\\', '/'))
                    .filter(f -> f.endsWith(".class") && !f.startsWith("META-INF") && !f.endsWith("module-info.class"))
                    .map(f -> f.substring(0, f.length() - ".class".length()).replace('/', '.'))
                    .sorted().toList();
        }
    }
}
