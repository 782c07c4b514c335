// Stand-in for Minecraft's vertex consumer: takes positions, four to a quad.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {

    /** The corners of a box's six faces, bit 0 picking x, bit 1 y and bit 2 z. */
    int[] BOX_FACES = {0, 1, 3, 2, 4, 6, 7, 5, 0, 4, 5, 1, 2, 3, 7, 6, 0, 2, 6, 4, 1, 5, 7, 3};

    void method_22912(float x, float y, float z);

    /** Six quads of a box given in pixels, placed by the matrix. */
    default void box(Matrix4f pose, float x0, float y0, float z0, float x1, float y1, float z1) {
        for (int corner : BOX_FACES) {
            Vector3f v = pose.transformPosition(new Vector3f((corner & 1) == 0 ? x0 : x1, (corner & 2) == 0 ? y0 : y1,
                    (corner & 4) == 0 ? z0 : z1).div(16.0F));
            method_22912(v.x, v.y, v.z);
        }
    }
}
