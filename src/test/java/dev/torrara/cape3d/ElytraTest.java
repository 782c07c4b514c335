/*
 * Tests the 3D elytra, drawn both by the elytra layer and by the elytra slot layer. Tests count
 * quads against WINGS, in which both wings read the same 10 by 20 pixel area and each pixel gives
 * 6 quads. They also read the synthesized texture's name, or compare the two halves of the vertex
 * list to check the wings are mirrored. Cases left to vanilla are checked through
 * Frame.Buffers.report.
 */
package dev.torrara.cape3d;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.illusivesoulworks.elytraslot.platform.Services;

import dev.torrara.cape3d.example.Frame;

import java.io.IOException;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ElytraTest extends GameTest {

    /** Quads of both wings of a fully opaque elytra texture: 10 by 20 pixels a wing. */
    static final int WINGS = 2 * 6 * 200;

    /**
     * Returns {minX, maxX, minY, maxY, minZ, maxZ} of the vertices. An empty list leaves each
     * minimum at Float.MAX_VALUE and each maximum at -Float.MAX_VALUE.
     */
    static float[] bounds(List<Vector3f> vertices) {
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Vector3f v : vertices) {
            for (int axis = 0; axis < 3; axis++) {
                b[2 * axis] = Math.min(b[2 * axis], v.get(axis));
                b[2 * axis + 1] = Math.max(b[2 * axis + 1], v.get(axis));
            }
        }
        return b;
    }

    static String texture(Frame.Buffers drawn) {
        return type(drawn).texture().method_12832();
    }

    @Test
    void elytraIsDrawnAsTwoMirrored3DWings() throws IOException {
        // Holds twenty holes, at x = 24 and y = 2 to 21, given as x, y pairs. Since both wings
        // read the same pixels, 2 * 6 * 20 quads are dropped.
        int[] firstColumn = new int[40];
        for (int y = 0; y < 20; y++) {
            firstColumn[2 * y] = 24;
            firstColumn[2 * y + 1] = 2 + y;
        }
        class_2960 elytra = resource("textures/wings.png", firstColumn);
        Frame.Buffers drawn = Frame.elytra(Frame.player(null, elytra, true));
        List<Vector3f> vertices = CapeTest.only(drawn);
        assertEquals(WINGS - 2 * 6 * 20, vertices.size() / 4);
        // The resource path "textures/wings.png" becomes "textures_wings.png_" plus a number,
        // which the regex strips off.
        assertEquals("dynamic/cape3d_elytra/minecraft/textures_wings.png_", texture(drawn).replaceAll("\\d+$", ""));
        // The first half of the vertices is taken as one wing and the second half as the other.
        float[] left = bounds(vertices.subList(0, vertices.size() / 2));
        float[] right = bounds(vertices.subList(vertices.size() / 2, vertices.size()));
        // The wings mirror each other across x = 0: the left minimum x is the negated right
        // maximum, and the reverse. The y and z bounds are equal.
        assertArrayEquals(new float[] {-right[1], -right[0], right[2], right[3], right[4], right[5]}, left, 1.0E-4F);
    }

    @Test
    void elytraInElytraSlotIsDrawnIn3D() throws IOException {
        class_742 player = Frame.player(null, resource("textures/slot.png"), false);
        // Equips an elytra through the slot mod's Services.ELYTRA.equipped map, which
        // Frame.elytraSlot's layer reads.
        Services.ELYTRA.equipped.put(player, new class_1799(class_1802.field_8833, false));
        Frame.Buffers drawn = Frame.elytraSlot(player);
        assertEquals(WINGS, drawn.quads());
        assertEquals("dynamic/cape3d_elytra/minecraft/textures_slot.png_", texture(drawn).replaceAll("\\d+$", ""));
    }

    @Test
    void elytraIsLeftToVanilla() throws IOException {
        class_2960 elytra = resource("textures/vanilla_wings.png");
        class_742 chestplate = Frame.player(null, elytra, false);
        // Puts a different item in the chest slot, so the elytra layer draws nothing. A player
        // with nothing in the elytra slot gets nothing from the slot layer.
        chestplate.equipment.put(class_1304.field_6174, new class_1799(new class_1802(), false));
        assertEquals(0, Frame.elytra(chestplate).quads());
        class_742 noSlotElytra = Frame.player(null, elytra, false);
        assertEquals(0, Frame.elytraSlot(noSlotElytra).quads());

        String vanilla = "elytra: armor_cutout_no_cull minecraft:textures/entity/elytra.png, 12 quads, vanilla\n";
        // A resource that does not exist falls back to vanilla with the default elytra texture.
        assertEquals(vanilla, Frame.elytra(Frame.player(null, class_2960.method_60656("textures/missing.png"), true)).report("elytra"));
        // Once disabled, the slot layer also draws vanilla, even with an elytra equipped.
        Cape3DConfig.INSTANCE.enabled = false;
        Services.ELYTRA.equipped.put(noSlotElytra, new class_1799(class_1802.field_8833, false));
        assertEquals(vanilla, Frame.elytraSlot(noSlotElytra).report("elytra"));
    }

    @Test
    void elytraTextureIsTheSkinsElytraThenTheShownCapeThenTheDefault() throws IOException {
        class_2960 elytra = resource("textures/order_elytra.png");
        class_2960 cape = resource("textures/order_cape.png");
        resource("textures/entity/elytra.png");
        class_742 player = Frame.player(cape, elytra, true);
        String skinElytra = texture(Frame.elytra(player));
        // Replaces the skin with one that has a cape and no elytra texture.
        player.skin = new class_8685(cape, null);
        String shownCape = texture(Frame.elytra(player));
        player.shownParts.clear();
        String hiddenCape = texture(Frame.elytra(player));
        // This entity is built without a skin, so only the default elytra texture is left for it.
        class_1309 mob = new class_1309();
        mob.equipment.put(class_1304.field_6174, new class_1799(class_1802.field_8833, false));
        assertEquals(List.of("order_elytra", "order_cape", "entity_elytra", "entity_elytra"),
                Stream.of(skinElytra, shownCape, hiddenCape, texture(Frame.elytra(mob))).map(t -> t.replaceAll(".*textures_|\\.png_\\d+$", "")).toList());
    }

    @Test
    void glintIsDrawnOverTheWingsOfAnElytraThatHasIt() throws IOException {
        class_742 player = Frame.player(null, resource("textures/glint.png"), false);
        player.equipment.put(class_1304.field_6174, new class_1799(class_1802.field_8833, true));
        Frame.Buffers drawn = Frame.elytra(player);
        // The equipped item has glint set, so a second render type follows the wings with the same
        // geometry. That doubles the count to 2 * WINGS.
        assertEquals(List.of("armor_cutout_no_cull", "armor_entity_glint"), drawn.drawn.keySet().stream().map(class_1921::name).toList());
        assertEquals(2 * WINGS, drawn.quads());
    }
}
