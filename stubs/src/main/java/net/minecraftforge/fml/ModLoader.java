// Stand-in for Forge's mod loader: finds mods by META-INF/mods.toml, constructs them and runs the start-up events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.server.Bootstrap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    /** The client runs in the same process as the server. */
    public static final boolean CLIENT = true;

    /**
     * mods.toml is read only through this regex for modId values, not parsed as TOML as Forge
     * does.
     */
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    /** Loaded mods: id, then its main object. */
    private static final Map<String, Object> MODS = new LinkedHashMap<>();
    private static final Map<String, EventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final Map<Path, FileTime> CONFIG_TIMES = new java.util.HashMap<>();
    private static boolean loaded;

    private ModLoader() {}

    /**
     * Loads the mods once per process (construction, registries, attributes, common and client
     * setup); on every call the COMMON configs are read from gameDir/config.
     */
    public static synchronized void load(Path gameDir) {
        if (!loaded) {
            loaded = true;
            Bootstrap.bootStrap();
            try {
                Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
                while (tomls.hasMoreElements()) constructMod(tomls.nextElement());
            } catch (IOException | ReflectiveOperationException | URISyntaxException e) {
                throw new IllegalStateException("Mod loading failed", e);
            }
            for (ForgeRegistry<?> registry : ForgeRegistry.all()) postToMods(new RegisterEvent(registry));
            loadConfigs(gameDir);
            postToMods(new EntityAttributeCreationEvent());
            setup(FMLCommonSetupEvent::new);
            // CLIENT is fixed, so client setup and renderer registration always run, even where
            // Forge would be a dedicated server.
            if (CLIENT) {
                setup(FMLClientSetupEvent::new);
                postToMods(new EntityRenderersEvent.RegisterRenderers());
            }
            return;
        }
        loadConfigs(gameDir);
    }

    private static void loadConfigs(Path gameDir) {
        for (ModConfig config : ModLoadingContext.CONFIGS) {
            // Only COMMON configs are loaded; Forge also loads CLIENT configs at startup and
            // SERVER configs when a world's server starts.
            if (config.getType() == ModConfig.Type.COMMON) config.load(gameDir.resolve("config"));
        }
        refreshConfigs(gameDir);
    }

    /** Reads again each COMMON config whose file changed since it was last read (Forge watches the files). */
    public static void refreshConfigs(Path gameDir) {
        for (ModConfig config : ModLoadingContext.CONFIGS) {
            Path file = gameDir.resolve("config").resolve(config.getFileName());
            try {
                FileTime time = Files.getLastModifiedTime(file);
                if (config.getType() == ModConfig.Type.COMMON && !time.equals(CONFIG_TIMES.put(file, time)))
                    config.load(gameDir.resolve("config"));
                CONFIG_TIMES.put(file, Files.getLastModifiedTime(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Each mod gets the event and its enqueued work runs inside that mod's loading context. */
    private static void setup(java.util.function.Supplier<? extends ParallelDispatchEvent> make) {
        // Forge posts setup to mods in parallel on worker threads and runs enqueued work after
        // every mod is done; here each mod gets its own event in turn, and its work runs at once.
        for (Map.Entry<String, EventBus> mod : MOD_BUSES.entrySet()) {
            ParallelDispatchEvent event = make.get();
            ModLoadingContext.get().setActive(mod.getKey(), mod.getValue());
            mod.getValue().post(event);
            event.runWork();
        }
        ModLoadingContext.get().setActive(null, null);
    }

    public static void postToMods(Event event) {
        for (EventBus bus : MOD_BUSES.values()) bus.post(event);
    }

    /** Constructs each mod a mods.toml lists, from the classes beside it, and subscribes its handlers. */
    private static void constructMod(URL toml) throws IOException, ReflectiveOperationException, URISyntaxException {
        Matcher m = MOD_ID.matcher(new String(toml.openStream().readAllBytes()));
        List<Class<?>> classes = null;
        while (m.find()) {
            String modId = m.group(1);
            if (classes == null) classes = classesBeside(toml);
            EventBus bus = new EventBus();
            MOD_BUSES.put(modId, bus);
            ModLoadingContext.get().setActive(modId, bus);
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) MODS.put(modId, c.getConstructor().newInstance());
            }
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !(sub.modid().isEmpty() ? modId : sub.modid()).equals(modId)) continue;
                // With CLIENT fixed to true this never skips, so subscribers limited to
                // DEDICATED_SERVER are registered too, which Forge skips on a client.
                if (!CLIENT && List.of(sub.value()).equals(List.of(Dist.CLIENT))) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(c);
            }
            ModLoadingContext.get().setActive(null, null);
        }
    }

    /** Every class in the classpath root (folder or jar) that holds the mods.toml. */
    private static List<Class<?>> classesBeside(URL toml) throws IOException, URISyntaxException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader cl = ModLoader.class.getClassLoader();
        for (String n : names) {
            if (n.endsWith("module-info.class") || n.endsWith("package-info.class")) continue;
            classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, cl));
        }
        return classes;
    }
}
