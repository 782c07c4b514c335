// Stand-in for Minecraft's elytra layer: the vanilla wings with the default elytra texture.
package net.minecraft;

public class class_979 {

    private final class_563 field_4852 = new class_563();

    public void render(class_4587 poseStack, class_4597 buffer, int light, class_1309 entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float bob, float yBodyRot, float xRot) {
        class_1799 chest = entity.method_6118(class_1304.field_6174);
        if (!chest.method_31574(class_1802.field_8833)) return;
        field_4852.method_17079(entity, limbSwing, limbSwingAmount, bob, yBodyRot, xRot);
        // The default texture always, unlike Minecraft, which prefers a player's elytra or cape.
        class_1921 type = class_1921.method_25448(class_2960.method_60656("textures/entity/elytra.png"));
        field_4852.renderToBuffer(poseStack, class_918.method_27952(buffer, type, chest.method_7958()), light, class_4608.field_21444);
    }
}
