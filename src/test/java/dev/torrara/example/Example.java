package dev.torrara.example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Does Fabric Loader's and the game's part for the mod: starts a game with the mod and the optional mods
 * given installed, then draws one frame of a player's cape and elytra and prints what each layer drew.
 * <p>
 * Usage: {@code Example <cape.png> [elytra.png] [waveycapes] [elytraslot]}
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // A second argument counts as the elytra only if it ends in .png. Otherwise it may be a
        // mod id.
        File elytra = args.length > 1 && args[1].endsWith(".png") ? new File(args[1]) : null;
        // All arguments are passed as mods. Only "waveycapes" and "elytraslot" have an effect.
        ClassLoader game = start(Arrays.asList(args));
        // Frame is reached by reflection so it and everything it uses load through the game's
        // loader rather than this class's.
        System.out.print(game.loadClass("dev.torrara.cape3d.example.Frame")
                .getMethod("draw", File.class, File.class).invoke(null, new File(args[0]), elytra));
    }

    /**
     * Starts a game: its class loader, with the mixin configs of {@code fabric.mod.json} applied, the
     * {@code config} folder made and the client entrypoint called.
     */
    public static ClassLoader start(Collection<String> mods) throws Exception {
        Configurator.setRootLevel(Level.INFO);
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(
                Example.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> configs = new ArrayList<>();
        mod.getAsJsonArray("mixins").forEach(config -> configs.add(config.getAsString()));
        // Mixin boots only on the first start. Later starts reuse the configs and transformer from
        // then.
        ExampleService.boot(configs);
        ClassLoader game = new GameLoader(mods);
        // Made before the entrypoints run, since the mod writes config/cape3d.json.
        new File("config").mkdirs();
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Object initializer = game.loadClass(entrypoint.getAsString()).getConstructor().newInstance();
            initializer.getClass().getMethod("onInitializeClient").invoke(initializer);
        }
        return game;
    }

    /**
     * Loads the game's and the mods' classes itself, through the Mixin transformer; an optional mod that
     * is not installed is not on its class path.
     */
    static class GameLoader extends ClassLoader {

        /**
         * Classes under these prefixes are defined by this loader. All others come from the
         * parent.
         */
        private static final List<String> GAME = List.of("net.minecraft.", "net.fabricmc.api.", "dev.torrara.cape3d.",
                "dev.tr7zw.", "com.illusivesoulworks.");
        private static final Map<String, List<String>> OPTIONAL = Map.of(
                "waveycapes", List.of("dev.tr7zw.waveycapes.", "dev.tr7zw.transition."),
                "elytraslot", List.of("com.illusivesoulworks."));

        /** The game whose class Mixin is transforming: Mixin reads that game's class path. */
        static GameLoader transforming;
        private final List<String> absent = new ArrayList<>();

        GameLoader(Collection<String> mods) {
            super(Example.class.getClassLoader());
            // An optional mod not asked for has its packages hidden. elytraslot's prefix hides
            // every com.illusivesoulworks class.
            OPTIONAL.forEach((id, packages) -> {
                if (!mods.contains(id)) absent.addAll(packages);
            });
        }

        byte[] bytes(String name) {
            return absent.stream().anyMatch(name::startsWith) ? null : ExampleService.bytes(name);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (GAME.stream().noneMatch(name::startsWith)) return super.loadClass(name, resolve);
            // Checked under the per-name lock: defining the same class twice throws LinkageError.
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) return loaded;
                byte[] bytes = bytes(name);
                // Hidden or missing classes fail as not found, so the mod's checks see an optional
                // mod as absent.
                if (bytes == null) throw new ClassNotFoundException(name);
                // Set before transforming because getClassNode reads bytes through this loader.
                // With several games, the last loader to transform a class is used.
                transforming = this;
                bytes = ExampleService.transformer.transformClassBytes(name, name, bytes);
                return defineClass(name, bytes, 0, bytes.length);
            }
        }
    }
}
