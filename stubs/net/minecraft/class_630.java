// Stand-in for Minecraft's model part: one box with a pivot and a rotation.
package net.minecraft;

import org.joml.Quaternionf;

public class class_630 {

    public float field_3657, field_3656, field_3655, field_3654, field_3675, field_3674;
    private final float[] box;

    /** The box's two corners in pixels: x0, y0, z0, x1, y1, z1. */
    public class_630(float... box) { this.box = box; }

    /**
     * Light and overlay are dropped here, unlike in Minecraft.
     */
    public void method_22698(class_4587 poseStack, class_4588 consumer, int light, int overlay) {
        poseStack.method_22903();
        poseStack.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        poseStack.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        consumer.box(poseStack.method_23760(), box[0], box[1], box[2], box[3], box[4], box[5]);
        poseStack.method_22909();
    }
}
