/*
 * Tests Cape3DConfig.load against the file at GameTest.CONFIG. Values in the file are read into
 * INSTANCE, a missing file is written with the defaults, and empty or broken content leaves both
 * INSTANCE and the file as they were.
 */
package dev.torrara.cape3d;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import dev.torrara.cape3d.example.Frame;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class ConfigTest extends GameTest {

    @Test
    void settingsAreReadAndDisabledBringsBackVanilla() throws IOException {
        // The JSON keys match the field names of Cape3DConfig. The values chosen here differ from
        // the defaults.
        Files.writeString(CONFIG.toPath(),
                "{\"enabled\": false, \"thickness\": 3, \"voxelSize\": 2.0, \"renderDistanceLOD\": 8, \"chainWave\": false}");
        Cape3DConfig.load();
        Cape3DConfig config = Cape3DConfig.INSTANCE;
        assertEquals(List.of(false, 3, 2.0F, 8, false),
                List.of(config.enabled, config.thickness, config.voxelSize, config.renderDistanceLOD, config.chainWave));

        class_2960 cape = download(png("downloads/disabled.png", 64, 32));
        // With enabled set to false, the cape is drawn by vanilla as 6 quads with the player's own
        // texture.
        assertEquals("cape: entity_cutout_no_cull " + cape + ", 6 quads, vanilla\n",
                Frame.cape(Frame.player(cape, null, false)).report("cape"));
        // With enabled set to false, the elytra is drawn by vanilla as 12 quads with the default
        // elytra texture.
        assertEquals("elytra: armor_cutout_no_cull minecraft:textures/entity/elytra.png, 12 quads, vanilla\n",
                Frame.elytra(Frame.player(cape, null, true)).report("elytra"));
    }

    @Test
    void missingFileIsWrittenWithDefaults() throws IOException {
        CONFIG.delete();
        Cape3DConfig.load();
        // Parsed JSON is compared rather than text, so key order and whitespace in the written
        // file do not matter.
        assertEquals(JsonParser.parseString(new Gson().toJson(new Cape3DConfig())), JsonParser.parseString(Files.readString(CONFIG.toPath())));
    }

    @Test
    void emptyOrBrokenFileKeepsTheValues() throws Throwable {
        Cape3DConfig.INSTANCE.thickness = 4;
        // Only the truncated object logs "Failed to read cape3d.json". An empty file keeps the
        // values without logging. In both cases the file is left unwritten.
        for (String content : List.of("", "{\"thickness\": ")) {
            Files.writeString(CONFIG.toPath(), content);
            String log = logged(Cape3DConfig::load);
            assertEquals(4, Cape3DConfig.INSTANCE.thickness);
            assertEquals(content, Files.readString(CONFIG.toPath()));
            assertEquals(!content.isEmpty(), log.contains("Failed to read cape3d.json"));
        }
    }
}
