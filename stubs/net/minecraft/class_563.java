// Stand-in for Minecraft's elytra model: two wings, posed alike for every entity.
package net.minecraft;

public class class_563 {

    private final class_630 leftWing = new class_630(-10, 0, 0, 0, 20, 2);
    private final class_630 rightWing = new class_630(0, 0, 0, 10, 20, 2);

    /**
     * Ignores every argument, unlike Minecraft, which poses the wings for gliding and crouching.
     */
    public void method_17079(class_1309 entity, float limbSwing, float limbSwingAmount, float bob, float yBodyRot, float xRot) {
        leftWing.field_3657 = 5.0F;
        leftWing.field_3654 = 0.26F;
        leftWing.field_3674 = -0.26F;
        rightWing.field_3657 = -5.0F;
        rightWing.field_3654 = 0.26F;
        rightWing.field_3674 = 0.26F;
    }

    public void renderToBuffer(class_4587 poseStack, class_4588 consumer, int light, int overlay) {
        leftWing.method_22698(poseStack, consumer, light, overlay);
        rightWing.method_22698(poseStack, consumer, light, overlay);
    }
}
