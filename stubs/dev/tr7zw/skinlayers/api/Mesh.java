// Stand-in for the 3D Skin Layers API's mesh.
package dev.tr7zw.skinlayers.api;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

public interface Mesh {

    void render(class_630 vanillaModel, class_4587 poseStack, class_4588 consumer, int light, int overlay, int color);
}
