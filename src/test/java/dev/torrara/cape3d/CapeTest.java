/*
 * Tests the 3D cape path end to end. Each test writes PNG textures through the GameTest helpers,
 * draws one frame with Frame.cape, and then counts the recorded quads or reads the texture of the
 * render type. Expected counts are built from CAPE_PIXELS at 6 quads per drawn pixel, so each
 * transparent hole inside the cape region takes off 6. A vanilla draw shows up as 6 quads.
 * GameTest.reset restores the settings and clears both caches after every test, so changing
 * Cape3DConfig.INSTANCE inside a test does not leak into the next one.
 */
package dev.torrara.cape3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.cache.Cache;

import dev.torrara.cape3d.example.Frame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1046;
import net.minecraft.class_1060;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class CapeTest extends GameTest {

    /** The cape region of a 64 by 32 cape texture holds 16 rows of 10 pixels. */
    static final int CAPE_PIXELS = 160;

    /**
     * Gives the player only a cape: no elytra texture and nothing in the slot that Frame.player
     * fills for a worn elytra.
     */
    static class_742 player(class_2960 cape) { return Frame.player(cape, null, false); }

    /**
     * Fails unless exactly one render type was drawn, then returns that type's vertices. Callers
     * divide the size by 4 to get quads.
     */
    static List<Vector3f> only(Frame.Buffers drawn) {
        assertEquals(1, drawn.drawn.size());
        return drawn.drawn.values().iterator().next();
    }

    @Test
    void capeIsDrawnAs3DStripsOfItsOpaquePixels() throws IOException {
        // Only two of the three holes fall inside the cape region, so 158 pixels are drawn: 6 *
        // 158 = 948 quads.
        class_2960 cape = download(png("downloads/cape.png", 64, 32, 1, 5, 10, 16, 40, 20));
        Frame.Buffers drawn = Frame.cape(player(cape));
        assertEquals(6 * (CAPE_PIXELS - 2), only(drawn).size() / 4);
        // The path of the synthesized texture is built from the id: "minecraft:skins/N" becomes
        // "minecraft/skins_" under dynamic/cape3d_synth/.
        assertTrue(type(drawn).texture().method_12832().startsWith("dynamic/cape3d_synth/minecraft/skins_"));
    }

    @Test
    void capeIsLeftToVanilla() throws IOException {
        class_2960 cape = download(png("downloads/vanilla.png", 64, 32));
        class_742 invisible = player(cape);
        invisible.invisible = true;
        class_742 hidden = player(cape);
        hidden.shownParts.clear();
        // Covers four cases: an invisible player, a player with shownParts cleared, a player
        // without a cape, and a player wearing an elytra. In each one the cape layer draws nothing
        // at all.
        for (class_742 player : List.of(invisible, hidden, player(null), Frame.player(cape, null, true))) {
            assertEquals(0, Frame.cape(player).quads());
        }
    }

    @Test
    void tooSmallTextureFailsUntilClearCache() throws IOException {
        // A 10 by 16 texture is smaller than the 64 by 32 layout, so the cape falls back to
        // vanilla.
        png("resources/assets/minecraft/textures/small.png", 10, 16);
        class_2960 cape = class_2960.method_60656("textures/small.png");
        assertTrue(Frame.cape(player(cape)).report("cape").endsWith(", 6 quads, vanilla\n"));
        // Overwrites the same resource with a full 64 by 32 texture. The next draw is still
        // vanilla because the earlier result is cached, and only CapeUtil.clearCache lets the new
        // image be read.
        resource("textures/small.png");
        assertTrue(Frame.cape(player(cape)).report("cape").endsWith(", 6 quads, vanilla\n"));
        CapeUtil.clearCache();
        assertEquals(6 * CAPE_PIXELS, Frame.cape(player(cape)).quads());
    }

    @Test
    void unreadableTextureIsTriedAgain() throws IOException {
        File file = png("downloads/late.png", 1, 1);
        // The file keeps a .png name but holds text, so reading it fails.
        Files.writeString(file.toPath(), "not yet downloaded");
        class_2960 cape = download(file);
        assertTrue(Frame.cape(player(cape)).report("cape").endsWith(", 6 quads, vanilla\n"));
        // No clearCache call is made here: a failed read is not cached, so the next draw picks up
        // the now valid PNG.
        png("downloads/late.png", 64, 32);
        assertEquals(6 * CAPE_PIXELS, Frame.cape(player(cape)).quads());
    }

    @Test
    void capeIsReadFromResourceDownloadOrDynamicTexture() throws IOException {
        // Uses one, two and three holes in the cape region across the three sources, so each
        // source can be told apart by its count: 954, 948 and 942 quads.
        class_2960 resource = resource("textures/resource_cape.png", 2, 2);
        class_2960 download = download(png("downloads/source.png", 64, 32, 2, 2, 3, 3));
        class_2960 dynamic = class_2960.method_60656("dynamic_cape");
        try (FileInputStream in = new FileInputStream(png("downloads/dynamic.png", 64, 32, 2, 2, 3, 3, 4, 4))) {
            // Registers a texture built straight from the decoded image under the id
            // "dynamic_cape", with no file or resource behind the id.
            class_310.method_1551().method_1531().method_4616(dynamic, new class_1043(class_1011.method_4309(in)));
        }
        assertEquals(List.of(6 * (CAPE_PIXELS - 1), 6 * (CAPE_PIXELS - 2), 6 * (CAPE_PIXELS - 3)),
                List.of(Frame.cape(player(resource)).quads(), Frame.cape(player(download)).quads(), Frame.cape(player(dynamic)).quads()));
    }

    @Test
    void downloadedImageIsCachedAndRefetchedOnceFreed() throws Exception {
        File file = png("downloads/shared.png", 64, 32);
        class_1046 texture = new class_1046(file);
        class_1060 textures = class_310.method_1551().method_1531();
        class_2960[] ids = new class_2960[3];
        // One texture object is registered under three ids, so all three ids share what is cached
        // for it.
        for (int i = 0; i < 3; i++) textures.method_4616(ids[i] = class_2960.method_60656("shared/" + i), texture);
        assertEquals(6 * CAPE_PIXELS, Frame.cape(player(ids[0])).quads());
        // Adds a hole on disk, yet ids[1] still draws 960 quads, because the image read through
        // ids[0] is reused.
        png("downloads/shared.png", 64, 32, 2, 2);
        assertEquals(6 * CAPE_PIXELS, Frame.cape(player(ids[1])).quads());

        // Reaches the private IMAGE_CACHE by reflection and closes every cached image. Afterwards
        // ids[2] has to read the file again and gets the hole: 6 * 159 = 954 quads.
        Field cache = CapeUtil.class.getDeclaredField("IMAGE_CACHE");
        cache.setAccessible(true);
        ((Cache<?, class_1011>) cache.get(null)).asMap().values().forEach(class_1011::close);
        assertEquals(6 * (CAPE_PIXELS - 1), Frame.cape(player(ids[2])).quads());
    }

    @Test
    void chainWaveStripsAreOneRowTallAndOverlappedOnesStretched() throws IOException {
        class_742 player = player(download(png("downloads/wave.png", 64, 32)));
        List<Vector3f> chain = only(Frame.cape(player));
        // With chainWave on, vertices 1 and 2 of the strip are one row (1/16) apart.
        assertEquals(1.0F / 16.0F, chain.get(1).distance(chain.get(2)), 1.0E-4F);
        // This flag is read at draw time, since no clearCache call comes before the next draw.
        Cape3DConfig.INSTANCE.chainWave = false;
        List<Vector3f> overlapped = only(Frame.cape(player));
        // With chainWave off, the same two vertices are 1.5/16 apart, using a looser tolerance.
        assertEquals(1.5F / 16.0F, overlapped.get(1).distance(overlapped.get(2)), 1.0E-3F);
    }

    @Test
    void thicknessSetsTheStripDepthAndIsAtLeastOne() throws IOException {
        class_742 player = player(download(png("downloads/thick.png", 64, 32)));
        // Pairs of the set thickness and the expected depth in 1/16 units: 3 gives 3, while 0 and
        // -2 are both raised to 1.
        for (int[] thicknessAndDepth : new int[][] {{3, 3}, {0, 1}, {-2, 1}}) {
            Cape3DConfig.INSTANCE.thickness = thicknessAndDepth[0];
            // Clears the cache on every pass so the cape is rebuilt with the new thickness before
            // it is measured.
            CapeUtil.clearCache();
            List<Vector3f> drawn = only(Frame.cape(player));
            assertEquals(6 * CAPE_PIXELS, drawn.size() / 4);
            // Vertices 8 and 9 lie across the strip's depth, so their distance is the thickness in
            // 1/16 units.
            assertEquals(thicknessAndDepth[1] / 16.0F, drawn.get(8).distance(drawn.get(9)), 1.0E-4F);
        }
    }

    @Test
    void clearCacheClosesTheTexturesAndRebuilds() throws IOException {
        class_2960 cape = download(png("downloads/reset.png", 64, 32));
        class_1921 capeType = type(Frame.cape(player(cape)));
        class_1921 elytraType = type(Frame.elytra(Frame.player(cape, null, true)));
        class_1060 textures = class_310.method_1551().method_1531();
        // Looks up the textures behind the render types that were drawn, before the caches are
        // cleared.
        class_1043 capeTexture = (class_1043) textures.method_4619(capeType.texture());
        class_1043 elytraTexture = (class_1043) textures.method_4619(elytraType.texture());

        CapeUtil.clearCache();
        ElytraUtil.clearCache();
        // After both clearCache calls, method_4525 returns null on both textures. The next draws
        // then build render types that differ from the first ones.
        assertNull(capeTexture.method_4525());
        assertNull(elytraTexture.method_4525());
        assertNotEquals(capeType, type(Frame.cape(player(cape))));
        assertNotEquals(elytraType, type(Frame.elytra(Frame.player(cape, null, true))));
    }
}
