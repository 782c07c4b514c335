/*
 * Replaces the vanilla elytra layer with two 3D wing meshes. The handler checks for an elytra in
 * the chest slot, picks a texture, and fetches the wing meshes for that texture. It then poses the
 * layer's own elytra model so its wing parts hold this frame's offsets and rotations, and each
 * mesh copies its part's pose, with the right wing mirrored on x. If any lookup fails, the handler
 * returns without cancelling and the vanilla elytra renders.
 */
package dev.torrara.cape3d.mixin;

import dev.torrara.cape3d.Cape3DConfig;
import dev.torrara.cape3d.ElytraUtil;
import dev.tr7zw.skinlayers.api.Mesh;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1664;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_563;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.minecraft.class_918;
import net.minecraft.class_979;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_979.class)
public class ElytraLayerMixin {

    @Shadow
    @Final
    private class_563 field_4852;

    /**
     * Renders the elytra wings as 3D meshes posed like the vanilla wing parts.
     * Skipped when disabled or when no elytra is worn.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    public void cape3d$renderElytra(class_4587 poseStack, class_4597 buffer, int packedLight,
                                    class_1309 entity, float limbSwing, float limbSwingAmount,
                                    float partialTick, float bob, float yBodyRot, float xRot, CallbackInfo ci) {
        if (!Cape3DConfig.INSTANCE.enabled) return;

        class_1799 chestItem = cape3d$getElytra(entity);
        if (chestItem.method_7960()) return;

        class_2960 texture = cape3d$pickTexture(entity);
        ElytraUtil.ElytraModel wings = ElytraUtil.getOrBuildWings(texture);
        if (wings == null) return;

        poseStack.method_22903();
        poseStack.method_46416(0.0F, 0.0F, 0.125F);
        // Poses the layer's elytra model for this entity, filling the wing parts read below
        // through ElytraModelAccessor.
        this.field_4852.method_17079(entity, limbSwing, limbSwingAmount, bob, yBodyRot, xRot);

        class_4588 consumer = class_918.method_27952(
                buffer, class_1921.method_25448(wings.texture()), chestItem.method_7958());
        ElytraModelAccessor model = (ElytraModelAccessor) this.field_4852;

        cape3d$renderWing(wings.wings().left(), model.cape3d$getLeftWing(), -5.0F, false,
                poseStack, consumer, packedLight);
        cape3d$renderWing(wings.wings().right(), model.cape3d$getRightWing(), 5.0F, true,
                poseStack, consumer, packedLight);

        poseStack.method_22909();
        ci.cancel();
    }

    /**
     * Copies a wing part's pose. The pivot, stored in pixels, is divided by 16 into blocks, and
     * the three rotation angles are applied in ZYX order. The mesh then shifts by offsetX pixels
     * and one pixel along z; for example, -5 moves 0.3125 along negative x. Does nothing when
     * either the mesh or the part is null.
     */
    private static void cape3d$renderWing(Mesh mesh, class_630 wing, float offsetX, boolean flipX,
                                          class_4587 poseStack, class_4588 consumer, int packedLight) {
        if (mesh == null || wing == null) return;
        poseStack.method_22903();
        poseStack.method_46416(wing.field_3657 / 16.0F, wing.field_3656 / 16.0F, wing.field_3655 / 16.0F);
        poseStack.method_22907(new Quaternionf().rotationZYX(wing.field_3674, wing.field_3675, wing.field_3654));
        poseStack.method_46416(offsetX / 16.0F, 0.0F, 0.0625F);
        if (flipX) poseStack.method_22905(-1.0F, 1.0F, 1.0F);
        mesh.render(null, poseStack, consumer, packedLight, class_4608.field_21444, -1);
        poseStack.method_22909();
    }

    /**
     * Returns the empty stack for any chest item other than an elytra, so the caller only has to
     * test for emptiness.
     */
    private static class_1799 cape3d$getElytra(class_1309 entity) {
        class_1799 chestItem = entity.method_6118(class_1304.field_6174);
        return chestItem.method_31574(class_1802.field_8833) ? chestItem : class_1799.field_8037;
    }

    /**
     * Preference order: the skin's comp_1628 texture, then its cape texture if the cape part is
     * shown, then the default elytra image. Non-player entities always get the default.
     */
    private static class_2960 cape3d$pickTexture(class_1309 entity) {
        if (entity instanceof class_742 player) {
            class_8685 skin = player.method_52814();
            if (skin.comp_1628() != null) return skin.comp_1628();
            if (skin.comp_1627() != null && player.method_7348(class_1664.field_7559))
                return skin.comp_1627();
        }
        return class_2960.method_60656("textures/entity/elytra.png");
    }
}
