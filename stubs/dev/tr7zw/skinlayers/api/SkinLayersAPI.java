// Stand-in for the 3D Skin Layers API: builds a voxel mesh from a box's texture.
package dev.tr7zw.skinlayers.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1011;

public class SkinLayersAPI {

    private static final MeshHelper MESH_HELPER = new MeshHelper();

    public static MeshHelper getMeshHelper() { return MESH_HELPER; }

    public static class MeshHelper {

        /**
         * A box of width by height by depth pixels whose texture is laid out at (textureU, textureV) as a
         * model part's box is: one voxel, depth deep, for each opaque pixel of its front face. Null when
         * the layout does not fit in the image. The rotation offset is not used here.
         */
        public Mesh create3DMesh(class_1011 image, int width, int height, int depth, int textureU, int textureV,
                                 boolean topPivot, float rotationOffset, boolean mirror) {
            if (textureU < 0 || textureV < 0 || textureU + 2 * (depth + width) > image.method_4307()
                    || textureV + depth + height > image.method_4323()) return null;
            List<int[]> voxels = new ArrayList<>();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (image.method_4315(textureU + depth + x, textureV + depth + y) >>> 24 != 0) {
                        voxels.add(new int[] {mirror ? width - 1 - x : x, y});
                    }
                }
            }
            float left = -width / 2.0F;
            float top = topPivot ? 0.0F : -height / 2.0F;
            return (vanillaModel, poseStack, consumer, light, overlay, color) -> {
                for (int[] voxel : voxels) {
                    consumer.box(poseStack.method_23760(), left + voxel[0], top + voxel[1], 0.0F,
                            left + voxel[0] + 1, top + voxel[1] + 1, depth);
                }
            };
        }
    }
}
