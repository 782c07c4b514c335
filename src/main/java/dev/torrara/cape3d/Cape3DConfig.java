package dev.torrara.cape3d;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Persistent configuration for Cape 3D, stored as {@code config/cape3d.json}.
 */
public class Cape3DConfig {

    /**
     * The single shared instance; load() copies parsed values into it rather than replacing it, so
     * references held elsewhere keep seeing current settings.
     */
    public static final Cape3DConfig INSTANCE = new Cape3DConfig();

    /** Master switch. */
    public boolean enabled = true;

    /** Depth of the cape in model units (pixels). At least 1 is used. */
    public int thickness = 1;

    /** Size of one voxel. */
    public float voxelSize = 1.0f;

    /** Render distance used for the level of detail. */
    public int renderDistanceLOD = 14;

    /** Whether the chained wave animation is used. */
    public boolean chainWave = true;

    private static final File FILE = new File("config", "cape3d.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Load {@code config/cape3d.json}, writing a default file if none exists. */
    public static void load() {
        if (FILE.exists()) {
            try {
                String json = new String(Files.readAllBytes(FILE.toPath()), StandardCharsets.UTF_8);
                // Gson returns null for an empty file, so an empty file leaves every setting at
                // its default.
                Cape3DConfig loaded = GSON.fromJson(json, Cape3DConfig.class);
                if (loaded != null) {
                    copyInto(loaded, INSTANCE);
                }
            } catch (Exception e) {
                // Any read or parse failure is logged and the existing values are kept; the file
                // is not rewritten.
                Cape3DMod.LOGGER.error("Failed to read cape3d.json, using defaults.", e);
            }
        } else {
            // Writes the defaults; if the config directory does not exist the write fails and is
            // only logged.
            save();
        }
    }

    /** Write the current configuration to {@code config/cape3d.json}. */
    public static void save() {
        try {
            Files.write(FILE.toPath(), GSON.toJson(INSTANCE).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Cape3DMod.LOGGER.error("Failed to write cape3d.json.", e);
        }
    }

    /**
     * Each persisted field must be listed here, or a loaded value for it is silently dropped.
     */
    private static void copyInto(Cape3DConfig from, Cape3DConfig to) {
        to.enabled = from.enabled;
        to.thickness = from.thickness;
        to.voxelSize = from.voxelSize;
        to.chainWave = from.chainWave;
        to.renderDistanceLOD = from.renderDistanceLOD;
    }
}
