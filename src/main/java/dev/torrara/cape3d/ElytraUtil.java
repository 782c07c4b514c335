package dev.torrara.cape3d;

import dev.torrara.cape3d.accessor.HttpTextureAccessor;
import dev.torrara.cape3d.accessor.NativeImageAccessor;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/**
 * Builds and caches the 3D elytra meshes, sharing one synthesized texture between both wings.
 */
public class ElytraUtil {

    /** A generated elytra, with both wing meshes and their shared synthesized texture. */
    public record ElytraModel(ElytraMesh.Wings wings, class_2960 texture) {}

    /**
     * Unsynchronized maps; expected to be used from one thread.
     */
    private static final Map<class_2960, ElytraModel> MODEL_CACHE = new HashMap<>();
    private static final Map<class_2960, class_1043> SYNTH_TEXTURES = new HashMap<>();
    private static final Set<class_2960> FAILED = new HashSet<>();

    /**
     * Get (building on demand) the 3D elytra model for a given elytra texture location, or null.
     */
    public static ElytraModel getOrBuildWings(class_2960 location) {
        if (location == null) return null;

        ElytraModel cached = MODEL_CACHE.get(location);
        if (cached != null) return cached;
        // A failed location stays failed until clearCache() runs.
        if (FAILED.contains(location)) return null;

        class_1011 image = readTexture(location);
        // Unreadable images are not marked as failed and are tried again next call.
        if (image == null) return null;

        ElytraModel model = null;
        try {
            ElytraMesh.Wings wings = ElytraMesh.build(image);
            if (wings != null) {
                // One synthetic texture is registered per elytra location and shared by both
                // wings.
                class_2960 texture = registerSyntheticTexture(location, wings.syntheticImage());
                model = new ElytraModel(wings, texture);
            }
        } catch (Exception e) {
            Cape3DMod.LOGGER.error("Failed to build 3D elytra mesh for " + location, e);
        }
        // An image read from a resource is held by nothing else, so it is closed once it is copied.
        if (class_310.method_1551().method_1478().method_14486(location).isPresent()) image.close();

        if (model != null) {
            MODEL_CACHE.put(location, model);
            Cape3DMod.LOGGER.info("Built 3D elytra for {}", location);
        } else {
            // Covers null results from ElytraMesh.build and exceptions alike.
            FAILED.add(location);
        }
        return model;
    }

    private static class_2960 registerSyntheticTexture(class_2960 elytraLocation, class_1011 image) {
        class_1043 dynamicTexture = new class_1043(image);
        // Slashes and colons in the path become underscores, under cape3d_elytra/, so names do not
        // collide with cape textures.
        String name = "cape3d_elytra/" + elytraLocation.method_12836() + "/"
                + elytraLocation.method_12832().replace('/', '_').replace(':', '_');
        class_2960 registered = class_310.method_1551().method_1531().method_4617(name, dynamicTexture);
        SYNTH_TEXTURES.put(elytraLocation, dynamicTexture);
        return registered;
    }

    /**
     * Read the texture from the resource manager, or take the image of an already loaded HTTP or
     * dynamic texture.
     */
    private static class_1011 readTexture(class_2960 location) {
        try {
            Optional<class_3298> res = class_310.method_1551().method_1478().method_14486(location);
            if (res.isPresent()) {
                try (InputStream in = res.get().method_14482()) {
                    return class_1011.method_4309(in);
                }
            }

            class_1044 texture = class_310.method_1551().method_1531().method_4619(location);
            if (texture == null) return null;

            // Unlike capes, the HTTP texture's image is read on every call without a timed cache.
            if (texture instanceof HttpTextureAccessor httpTexture) {
                try {
                    class_1011 img = httpTexture.getImage();
                    if (img != null && ((NativeImageAccessor) img).cape3d$isAllocated()) {
                        return img;
                    }
                } catch (Exception e) {
                    // A failure inside the HTTP image read returns null without logging.
                    return null;
                }
            } else if (texture instanceof class_1043 dynamicTexture) {
                class_1011 img = dynamicTexture.method_4525();
                if (img != null && ((NativeImageAccessor) img).cape3d$isAllocated()) {
                    return img;
                }
            }
        } catch (Exception e) {
            Cape3DMod.LOGGER.error("Error reading elytra texture " + location, e);
        }
        return null;
    }

    /**
     * Close the synthesized textures and clear all caches.
     */
    public static void clearCache() {
        // Textures are closed first; models already handed out then refer to closed textures.
        for (class_1043 texture : SYNTH_TEXTURES.values()) texture.close();
        SYNTH_TEXTURES.clear();
        MODEL_CACHE.clear();
        FAILED.clear();
    }

}
