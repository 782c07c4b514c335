/*
 * Runs checks inside a game started by Example.start with WaveyCapes installed. Each @Test method
 * forwards the name of a static check to withWaveyCapes. That helper loads this class again
 * through the game's loader, so SupportManager, Frame and the config used in the check are the
 * game's copies. One game is started lazily and shared by all the tests, except that the first
 * test replaces it with a fresh start.
 */
package dev.torrara.cape3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import dev.torrara.cape3d.example.Frame;
import dev.torrara.cape3d.integration.Cape3DRenderer;
import dev.torrara.cape3d.integration.Cape3DSupport;
import dev.torrara.example.Example;
import dev.tr7zw.transition.mc.entitywrapper.PlayerWrapper;
import dev.tr7zw.waveycapes.support.SupportManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.junit.jupiter.api.Test;

/** Each check runs in a game with WaveyCapes installed. */
class WaveyCapesTest extends GameTest {

    /**
     * Holds the class loader of the shared game, or null until the first start.
     */
    private static ClassLoader game;

    private static void withWaveyCapes(String check) throws Throwable {
        if (game == null) game = Example.start(List.of("waveycapes"));
        try {
            // The package dev.torrara.cape3d. is one that GameLoader defines itself, so this loads
            // a separate copy of the test class with Mixin applied.
            Method method = game.loadClass(WaveyCapesTest.class.getName()).getDeclaredMethod(check);
            method.setAccessible(true);
            method.invoke(null);
        } catch (InvocationTargetException e) {
            // Rethrows what the check threw, so an assertion failure is reported directly instead
            // of wrapped.
            throw e.getCause();
        }
    }

    @Test
    void startWritesTheSettingsLogsAndRegistersWithWaveyCapes() throws Throwable {
        // Deletes the config before the start, so the start has to write the default file that is
        // compared below.
        CONFIG.delete();
        String log = logged(() -> game = Example.start(List.of("waveycapes")));
        assertTrue(log.contains("3D Cape loaded. chainWave=true, waveyCapes=true"));
        assertTrue(log.contains("WaveyCapes detected: using the 3D cape renderer."));
        assertEquals(JsonParser.parseString(new Gson().toJson(new Cape3DConfig())), JsonParser.parseString(Files.readString(CONFIG.toPath())));
        withWaveyCapes("registered");
    }

    static void registered() {
        // Exactly one support is registered, and it is Cape3DSupport.
        assertEquals(List.of(Cape3DSupport.class), SupportManager.mods.stream().map(Object::getClass).toList());
    }

    @Test
    void waveyCapesDrawsThe3DStripsAndTheCapeLayerLeavesTheCape() throws Throwable {
        withWaveyCapes("strips");
    }

    static void strips() throws IOException {
        // The hole at (2, 2) is in the cape region: 6 * 159 = 954 quads.
        class_2960 cape = download(png("downloads/wavey.png", 64, 32, 2, 2));
        class_742 player = Frame.player(cape, null, false);
        Frame.Buffers drawn = Frame.waveyCapes(player);
        assertEquals(6 * (CapeTest.CAPE_PIXELS - 1), drawn.quads());
        assertTrue(drawn.report("waveycapes").startsWith("waveycapes: entity_cutout_no_cull minecraft:dynamic/cape3d_synth/"));
        // While WaveyCapes draws the 3D strips, the cape layer is left to vanilla, which draws its
        // 6 quads.
        assertEquals("cape: entity_cutout_no_cull " + cape + ", 6 quads, vanilla\n", Frame.cape(player).report("cape"));
    }

    @Test
    void cape3DRendererFallsBackToTheWaveyCapesPart() throws Throwable {
        withWaveyCapes("fallback");
    }

    static void fallback() throws IOException {
        // A 10 by 16 texture cannot be used, so each of the 16 parts falls back to a plain box: 16
        // * 6 = 96 quads.
        class_2960 small = download(png("downloads/wavey_small.png", 10, 16));
        assertEquals("waveycapes: entity_cutout_no_cull " + small + ", 96 quads, vanilla\n",
                Frame.waveyCapes(Frame.player(small, null, false)).report("waveycapes"));

        PlayerWrapper player = new PlayerWrapper(Frame.player(download(png("downloads/wavey_range.png", 64, 32)), null, false));
        Frame.Buffers drawn = new Frame.Buffers();
        // Parts -1 and 16 fall outside 0 to 15, so each one draws only the given 1 by 1 by 1 box.
        // Two parts give 2 * 6 = 12 quads.
        for (int part : new int[] {-1, 16}) {
            new Cape3DRenderer().render(player, part, new class_630(0, 0, 0, 1, 1, 1), new class_4587(),
                    drawn.getBuffer(null), Frame.LIGHT, class_4608.field_21444);
        }
        assertEquals(2 * 6, drawn.quads());
    }
}
