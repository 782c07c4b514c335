package dev.torrara.cape3d;

import dev.tr7zw.skinlayers.api.Mesh;
import dev.tr7zw.skinlayers.api.SkinLayersAPI;

import net.minecraft.class_1011;

/**
 * Builds the two wing meshes of a 3D elytra from an elytra texture.
 * <p>
 * Both wings read the same texture region, so the left and right meshes are built alike.
 */
public class ElytraMesh {

    /** Texture origin of the wing region. */
    public static final int TEX_U = 22;
    public static final int TEX_V = 0;

    /** The wing plate: 10 wide, 20 tall, 2 deep. */
    public static final int WIDTH = 10;
    public static final int HEIGHT = 20;
    public static final int DEPTH = 2;

    public record Wings(Mesh left, Mesh right, class_1011 syntheticImage) {}

    /**
     * Build both wing meshes. Returns null if a mesh could not be created.
     */
    public static Wings build(class_1011 elytraTexture) {
        // The box is 2*DEPTH + 2*WIDTH = 24 wide and HEIGHT + DEPTH = 22 tall, so the image is 32
        // by 30 with padding.
        final int pad = 4; // transparent border around the box
        final int boxW = 2 * DEPTH + 2 * WIDTH; // 24
        final int boxH = HEIGHT + DEPTH; // 22
        final int imageW = pad + boxW + pad;
        final int imageH = pad + boxH + pad;

        final class_1011 syn = new class_1011(class_1011.class_1012.field_4997, imageW, imageH, false);
        for (int v = 0; v < imageH; v++) {
            for (int u = 0; u < imageW; u++) {
                int argb = 0;
                if (u >= pad && u < pad + boxW && v >= pad && v < pad + boxH) {
                    // The box is copied directly from the texture at (22, 0); pixels outside the
                    // texture become transparent.
                    int x = TEX_U + u - pad;
                    int y = TEX_V + v - pad;
                    argb = (x >= 0 && y >= 0 && x < elytraTexture.method_4307() && y < elytraTexture.method_4323())
                            ? elytraTexture.method_4315(x, y) : 0;
                }
                syn.method_4305(u, v, argb);
            }
        }

        // Both wings come from the same box in the same image, so they are identical meshes.
        final Mesh left = SkinLayersAPI.getMeshHelper().create3DMesh(syn, WIDTH, HEIGHT, DEPTH, pad, pad, true, 0.0f, false);
        final Mesh right = SkinLayersAPI.getMeshHelper().create3DMesh(syn, WIDTH, HEIGHT, DEPTH, pad, pad, true, 0.0f, false);
        // If either mesh fails, the image is closed and neither wing is returned.
        if (left == null || right == null) {
            syn.close();
            return null;
        }
        // The caller takes ownership of the synthetic image.
        return new Wings(left, right, syn);
    }

}
