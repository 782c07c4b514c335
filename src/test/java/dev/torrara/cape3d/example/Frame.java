/*
 * Draws single frames of a player's cape and elytra layers, and of WaveyCapes' cape, into a
 * recording buffer source. It also turns what was drawn into one report line per render type. Test
 * code builds players with player(), draws them with cape, elytra, elytraSlot or waveyCapes, and
 * then reads Buffers.drawn, quads() or report(). draw(File, File) is the example's entrypoint: it
 * registers the given images and reports every layer whose mod class can be loaded.
 */
package dev.torrara.cape3d.example;

import com.illusivesoulworks.elytraslot.client.ElytraSlotLayer;
import com.illusivesoulworks.elytraslot.platform.Services;

import dev.tr7zw.transition.mc.entitywrapper.PlayerWrapper;
import dev.tr7zw.waveycapes.render.CapeInfos;
import dev.tr7zw.waveycapes.render.CapeRenderer;
import dev.tr7zw.waveycapes.support.ModSupport;
import dev.tr7zw.waveycapes.support.SupportManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1046;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.minecraft.class_972;
import net.minecraft.class_979;

import org.joml.Vector3f;

/**
 * The game's part of the example: draws one frame of a player's layers into buffers that record what
 * was drawn.
 */
public class Frame {

    public static final int LIGHT = 0xF000F0;

    /** A buffer source that keeps the vertices drawn for each render type. */
    public static class Buffers implements class_4597 {

        /**
         * A LinkedHashMap keeps render types in the order they were first requested, and
         * GameTest.type and report depend on that order.
         */
        public final Map<class_1921, List<Vector3f>> drawn = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 renderType) {
            // Repeated requests for the same render type share one list. Each call on the returned
            // consumer records only the position.
            List<Vector3f> vertices = drawn.computeIfAbsent(renderType, type -> new ArrayList<>());
            return (x, y, z) -> vertices.add(new Vector3f(x, y, z));
        }

        /**
         * Counts quads across all render types at four vertices each. Integer division drops any
         * leftover vertices.
         */
        public int quads() { return drawn.values().stream().mapToInt(List::size).sum() / 4; }

        /** One line a render type: its name, texture and quads, and whether vanilla drew (no texture of the mod). */
        public String report(String layer) {
            if (drawn.isEmpty()) return layer + ": nothing drawn\n";
            StringBuilder out = new StringBuilder();
            // A render type is tagged "3D" when its texture is null or its id contains "cape3d_",
            // and "vanilla" otherwise.
            drawn.forEach((type, vertices) -> out.append(layer).append(": ").append(type.name()).append(' ')
                    .append(type.texture()).append(", ").append(vertices.size() / 4).append(" quads, ")
                    .append(type.texture() == null || type.texture().toString().contains("cape3d_") ? "3D" : "vanilla")
                    .append('\n'));
            return out.toString();
        }
    }

    /**
     * A null cape or elytra is passed straight into the skin. With wearsElytra set, the slot is
     * filled with an item whose glint flag is false.
     */
    public static class_742 player(class_2960 cape, class_2960 elytra, boolean wearsElytra) {
        class_742 player = new class_742(new class_8685(cape, elytra));
        if (wearsElytra) player.equipment.put(class_1304.field_6174, new class_1799(class_1802.field_8833, false));
        return player;
    }

    /** One layer's draw of a frame, with no motion and the tick complete. */
    private static Buffers draw(Consumer<Buffers> layer) {
        Buffers buffers = new Buffers();
        layer.accept(buffers);
        return buffers;
    }

    public static Buffers cape(class_742 player) {
        // All layer draws pass the same arguments: a fresh pose stack, LIGHT, and the trailing
        // values 0, 0, 1, 0, 0, 0.
        return draw(buffers -> new class_972().render(new class_4587(), buffers, LIGHT, player, 0, 0, 1, 0, 0, 0));
    }

    public static Buffers elytra(class_1309 entity) {
        return draw(buffers -> new class_979().render(new class_4587(), buffers, LIGHT, entity, 0, 0, 1, 0, 0, 0));
    }

    public static Buffers elytraSlot(class_742 player) {
        return draw(buffers -> new ElytraSlotLayer().render(new class_4587(), buffers, LIGHT, player, 0, 0, 1, 0, 0, 0));
    }

    /** WaveyCapes' part: the first support that takes the player draws the cape's 16 parts. */
    public static Buffers waveyCapes(class_742 player) {
        // Stays empty when no support takes the player.
        Buffers buffers = new Buffers();
        PlayerWrapper wrapper = new PlayerWrapper(player);
        for (ModSupport support : SupportManager.mods) {
            if (!support.shouldBeUsed(wrapper)) continue;
            CapeRenderer renderer = support.getRenderer();
            // The render type is fetched once, and all 16 parts share one consumer.
            CapeInfos info = renderer.getCapeInfo(wrapper);
            class_4588 consumer = buffers.getBuffer(info.renderType());
            for (int part = 0; part < 16; part++) {
                // Part n gets a 10 by 1 by 1 box from y = n to n + 1, so the parts stack from y =
                // 0 to 16.
                renderer.render(wrapper, part, new class_630(-5, part, -1, 5, part + 1, 0), new class_4587(), consumer,
                        LIGHT, class_4608.field_21444);
            }
            // Only the first support that accepts the player draws anything.
            break;
        }
        return buffers;
    }

    /**
     * Gives a player the cape as the skin server's download and the elytra, if any, from the resource
     * folder, then reports what each layer drew.
     */
    public static String draw(File capePng, File elytraPng) throws IOException {
        // Uses fixed ids and file names, so each call replaces the previous call's cape and
        // elytra.
        class_2960 cape = class_2960.method_60656("skins/cape");
        class_310.method_1551().method_1531().method_4616(cape, new class_1046(capePng));
        class_2960 elytra = null;
        if (elytraPng != null) {
            elytra = class_2960.method_60656("textures/skin_elytra.png");
            File target = new File("resources/assets/minecraft/textures/skin_elytra.png");
            target.getParentFile().mkdirs();
            Files.copy(elytraPng.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String report = cape(player(cape, elytra, false)).report("cape layer")
                + elytra(player(cape, elytra, true)).report("elytra layer");
        // Class.forName resolves through Frame's own loader, and a GameLoader started without that
        // mod throws ClassNotFoundException for it. So only installed mods are reported.
        if (installed("dev.tr7zw.waveycapes.WaveyCapesMod")) {
            report += waveyCapes(player(cape, elytra, false)).report("waveycapes");
        }
        if (installed("com.illusivesoulworks.elytraslot.client.ElytraSlotLayer")) {
            class_742 player = player(cape, elytra, false);
            // The slot player is built without a worn elytra, so only the slot layer has one to
            // draw.
            Services.ELYTRA.equipped.put(player, new class_1799(class_1802.field_8833, false));
            report += elytraSlot(player).report("elytra slot");
        }
        return report;
    }

    private static boolean installed(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
