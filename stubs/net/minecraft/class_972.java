// Stand-in for Minecraft's cape layer: the vanilla cape, one flat box with the cape texture.
package net.minecraft;

public class class_972 {

    private final class_630 cape = new class_630(-5, 0, -1, 5, 16, 0);

    public void render(class_4587 poseStack, class_4597 buffer, int light, class_742 player, float limbSwing,
                       float limbSwingAmount, float partialTick, float bob, float yBodyRot, float xRot) {
        class_2960 texture = player.method_52814().comp_1627();
        if (player.method_5767() || !player.method_7348(class_1664.field_7559) || texture == null
                || player.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) return;
        // Drawn unswung here; Minecraft tilts the cape by motion.
        cape.method_22698(poseStack, buffer.getBuffer(class_1921.method_23578(texture)), light, class_4608.field_21444);
    }
}
