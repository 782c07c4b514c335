/*
 * Turns a cape texture location into a cached CapeModel by reading the source image, building
 * strips with CapeMesh.build and registering the synthesized image as a dynamic texture. The image
 * comes from the resource manager if the location is a resource, otherwise from an already loaded
 * HTTP or dynamic texture. Built models and failed locations are remembered in static collections
 * until clearCache, so each location is built at most once between clears. HTTP images are also
 * kept in a short-lived cache keyed by their texture object.
 */
package dev.torrara.cape3d;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import dev.torrara.cape3d.accessor.HttpTextureAccessor;
import dev.torrara.cape3d.accessor.NativeImageAccessor;
import dev.tr7zw.skinlayers.api.Mesh;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

public class CapeUtil {

    /**
     * A generated cape model (texture) and strip meshes.
     */
    public record CapeModel(Mesh[] strips, class_2960 texture) {}

    /**
     * Keyed by the original cape location, not by the synthesized texture's location.
     */
    private static final Map<class_2960, CapeModel> MODEL_CACHE = new HashMap<>();
    /**
     * Kept only so clearCache can close every synthesized texture.
     */
    private static final Map<class_2960, class_1043> SYNTH_TEXTURES = new HashMap<>();
    /**
     * Locations whose build failed; they are not retried until clearCache.
     */
    private static final Set<class_2960> FAILED = new HashSet<>();
    /**
     * Entries expire 60 seconds after last access, and any removal, by expiry or invalidation,
     * closes the image.
     */
    private static final Cache<class_1044, class_1011> IMAGE_CACHE =
            CacheBuilder.newBuilder()
                    .expireAfterAccess(60, TimeUnit.SECONDS)
                    .removalListener(notification -> {
                        // A failing close is swallowed so eviction of other entries goes on.
                        try {
                            ((class_1011) notification.getValue()).close();
                        } catch (Exception ignored) {
                        }
                    })
                    .build();

    /**
     * Get (building on demand) the 3D cape model for a given cape texture location, or null.
     */
    public static CapeModel getOrBuildCapeModel(class_2960 location) {
        if (location == null) return null;

        CapeModel cached = MODEL_CACHE.get(location);
        if (cached != null) return cached;
        // Checked after the model cache, so a location is only skipped when no model exists for
        // it.
        if (FAILED.contains(location)) return null;

        class_1011 image = readCapeTexture(location);
        // An unreadable texture is not added to FAILED, so the next call tries again.
        if (image == null) return null;

        CapeModel model = null;
        try {
            CapeMesh.BuildResult built = CapeMesh.build(image);
            if (built != null) {
                class_2960 texture = registerSyntheticTexture(location, built.syntheticImage());
                model = new CapeModel(built.strips(), texture);
            }
        } catch (Exception e) {
            Cape3DMod.LOGGER.error("Failed to build 3D cape mesh for " + location, e);
        }
        // An image read from a resource is held by nothing else, so it is closed once it is copied.
        if (class_310.method_1551().method_1478().method_14486(location).isPresent()) image.close();

        if (model != null) {
            MODEL_CACHE.put(location, model);
        } else {
            // Covers both a null build result, such as a too-small texture, and an exception.
            FAILED.add(location);
        }
        return model;
    }

    private static class_2960 registerSyntheticTexture(class_2960 capeLocation, class_1011 image) {
        class_1043 dynamicTexture = new class_1043(image);
        // Slashes and colons in the second part become underscores, so "a/b:c" becomes "a_b_c".
        String name = "cape3d_synth/" + capeLocation.method_12836() + "/"
                + capeLocation.method_12832().replace('/', '_').replace(':', '_');
        // The returned location, not the name, is what the model renders with.
        class_2960 registered = class_310.method_1551().method_1531().method_4617(name, dynamicTexture);
        SYNTH_TEXTURES.put(capeLocation, dynamicTexture);
        return registered;
    }

    private static class_1011 readCapeTexture(class_2960 location) {
        try {
            Optional<class_3298> res = class_310.method_1551().method_1478().method_14486(location);
            if (res.isPresent()) {
                // An image read from a resource is newly allocated and not cached; the caller
                // closes it once the mesh is built.
                try (InputStream in = res.get().method_14482()) {
                    return class_1011.method_4309(in);
                }
            }

            class_1044 texture = class_310.method_1551().method_1531().method_4619(location);
            if (texture == null) return null;

            if (texture instanceof HttpTextureAccessor httpTexture) {
                // A cached image is reused only while still allocated; otherwise it is dropped and
                // fetched again.
                class_1011 cachedImage = IMAGE_CACHE.getIfPresent(texture);
                if (cachedImage != null && ((NativeImageAccessor) cachedImage).cape3d$isAllocated()) {
                    return cachedImage;
                }
                // Invalidation runs the removal listener, closing the stale image.
                IMAGE_CACHE.invalidate(texture);
                try {
                    class_1011 img = httpTexture.getImage();
                    if (img != null && ((NativeImageAccessor) img).cape3d$isAllocated()) {
                        // Caching it means its later eviction closes this image.
                        IMAGE_CACHE.put(texture, img);
                        return img;
                    }
                } catch (Exception e) {
                    // Returns null without logging, unlike the outer handler.
                    return null;
                }
            } else if (texture instanceof class_1043 dynamicTexture) {
                class_1011 img = dynamicTexture.method_4525();
                if (img != null && ((NativeImageAccessor) img).cape3d$isAllocated()) {
                    return img;
                }
            }
        } catch (Exception e) {
            Cape3DMod.LOGGER.error("Error reading cape texture " + location, e);
        }
        return null;
    }

    /**
     * Close the synthesized textures and clear all caches.
     */
    public static void clearCache() {
        // Textures are closed before the maps are cleared; invalidateAll then closes cached HTTP
        // images through the removal listener.
        for (class_1043 texture : SYNTH_TEXTURES.values()) texture.close();
        SYNTH_TEXTURES.clear();
        MODEL_CACHE.clear();
        FAILED.clear();
        IMAGE_CACHE.invalidateAll();
    }

}
