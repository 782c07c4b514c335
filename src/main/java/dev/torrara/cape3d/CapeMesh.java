package dev.torrara.cape3d;

import dev.tr7zw.skinlayers.api.Mesh;
import dev.tr7zw.skinlayers.api.SkinLayersAPI;

import net.minecraft.class_1011;

/**
 * Builds a 3D cape as one strip mesh per texture row of the cape region.
 * <p>
 * Each strip is laid out in a synthetic image as a box of {@code 2*thickness + 2*CAPE_WIDTH} by
 * {@code thickness + 1} pixels, holding the row's left edge, front, right edge and mirrored back.
 */
public class CapeMesh {

    /** Texture origin of the cape region. */
    public static final int CAPE_U = 1;
    public static final int CAPE_V = 1;

    /** Cape region size in texture pixels. */
    public static final int CAPE_WIDTH = 10;
    public static final int CAPE_HEIGHT = 16;

    public record BuildResult(Mesh[] strips, class_1011 syntheticImage) {}

    /**
     * Build the 16 strip meshes from a cape texture. Returns null if the texture is too small or a
     * mesh could not be created.
     */
    public static BuildResult build(class_1011 capeTexture) {
        // Thickness below 1 is clamped to 1, so a config of 0 or a negative value still yields a
        // one-pixel-deep strip.
        final int t = Math.max(1, Cape3DConfig.INSTANCE.thickness);
        // The cape region spans CAPE_U to CAPE_U + CAPE_WIDTH - 1 and CAPE_V to CAPE_V +
        // CAPE_HEIGHT - 1, so the texture must be at least 11 by 17.
        if (capeTexture.method_4307() < CAPE_U + CAPE_WIDTH || capeTexture.method_4323() < CAPE_V + CAPE_HEIGHT) {
            Cape3DMod.LOGGER.warn("Cape texture too small ({},{}) for a {}x{} cape region.",
                    capeTexture.method_4307(), capeTexture.method_4323(), CAPE_WIDTH, CAPE_HEIGHT);
            return null;
        }

        final int pad = 4; // transparent border around each strip
        // With t = 1: tw = 2 + 20 = 22 and th = 2, so each strip is 30 by 10 including padding and
        // the whole image is 30 by 160.
        final int tw = 2 * t + 2 * CAPE_WIDTH;
        final int th = t + 1;
        final int stripW = pad + tw + pad;
        final int stripH = pad + th + pad;

        // One image holds all 16 strips stacked vertically; strip r starts at row r * stripH.
        final class_1011 syn = new class_1011(class_1011.class_1012.field_4997, stripW, stripH * CAPE_HEIGHT, false);
        final Mesh[] strips = new Mesh[CAPE_HEIGHT];

        for (int r = 0; r < CAPE_HEIGHT; r++) {
            final int baseV = r * stripH;
            for (int v = 0; v < stripH; v++) {
                for (int u = 0; u < stripW; u++) {
                    int argb = 0;
                    if (u >= pad && u < pad + tw && v >= pad && v < pad + th) {
                        final int x = u - pad;
                        final int y = v - pad;
                        argb = mapCapePixel(capeTexture, x, y, t, r);
                    }
                    syn.method_4305(u, baseV + v, argb);
                }
            }

            // Each strip is a 10 by 1 by t box whose texture origin is the strip's padded corner;
            // the same image is reused for every row.
            final Mesh mesh = SkinLayersAPI.getMeshHelper().create3DMesh(syn, CAPE_WIDTH, 1, t, pad, baseV + pad, true, 0.0f, false);
            if (mesh == null) {
                // On failure the synthetic image is closed and meshes already made for earlier
                // rows are dropped.
                syn.close();
                return null;
            }
            strips[r] = mesh;
        }

        // Ownership of the synthetic image passes to the caller.
        return new BuildResult(strips, syn);
    }

    /**
     * The cape pixel for pixel {@code (x,y)} of one strip's box: the top {@code t} rows stay empty, the
     * last row holds the left edge, the front, the right edge and the mirrored back of cape row {@code row}.
     */
    private static int mapCapePixel(class_1011 cape, int x, int y, int t, int row) {
        final int u = CAPE_U;
        final int v = CAPE_V + row;

        // The top t rows of the box are left transparent.
        if (y < t) return 0;

        // Left edge column repeats the cape's first column of this row.
        if (x < t) return px(cape, u, v);
        if (x < t + CAPE_WIDTH) return px(cape, u + x - t, v);
        // Right edge repeats the last column; the next band reads columns right to left so the
        // back mirrors the front.
        if (x < t + CAPE_WIDTH + t) return px(cape, u + CAPE_WIDTH - 1, v);
        if (x < t + CAPE_WIDTH + t + CAPE_WIDTH) return px(cape, u + CAPE_WIDTH - 1 - (x - t - CAPE_WIDTH - t), v);
        return 0;
    }

    /**
     * Out-of-range coordinates read as transparent instead of throwing.
     */
    private static int px(class_1011 cape, int x, int y) {
        if (x < 0 || y < 0 || x >= cape.method_4307() || y >= cape.method_4323()) return 0;
        return cape.method_4315(x, y);
    }

}
