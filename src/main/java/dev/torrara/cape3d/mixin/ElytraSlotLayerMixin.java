/*
 * Applies the same 3D wing rendering as ElytraLayerMixin to the Elytra Slot mod's layer, taking
 * the stack from that mod's equipped-elytra service. Texture choice, model posing and wing
 * placement match the vanilla-layer version, with private copies of its helpers kept here. Any
 * failed step returns before ci.cancel(), so the mod's own elytra drawing stays in place.
 */
package dev.torrara.cape3d.mixin;

import com.illusivesoulworks.elytraslot.client.ElytraSlotLayer;
import com.illusivesoulworks.elytraslot.platform.Services;

import dev.torrara.cape3d.Cape3DConfig;
import dev.torrara.cape3d.ElytraUtil;
import dev.tr7zw.skinlayers.api.Mesh;

import net.minecraft.class_1309;
import net.minecraft.class_1664;
import net.minecraft.class_1799;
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

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ElytraSlotLayer.class)
public class ElytraSlotLayerMixin {

    @Shadow
    @Final
    private class_563 elytraModel;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    public void cape3d$renderElytraSlot(class_4587 poseStack, class_4597 multiBufferSource, int light,
                                        class_1309 entity, float limbAngle, float limbDistance, float tickDelta,
                                        float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        if (!Cape3DConfig.INSTANCE.enabled) return;

        class_1799 elytra = Services.ELYTRA.getEquipped(entity);
        // Both a null stack and an empty stack leave the mod's own rendering untouched.
        if (elytra == null || elytra.method_7960()) return;

        class_2960 texture = cape3d$pickTexture(entity);
        ElytraUtil.ElytraModel wings = ElytraUtil.getOrBuildWings(texture);
        if (wings == null) return;

        poseStack.method_22903();
        poseStack.method_46416(0.0F, 0.0F, 0.125F);
        // elytraModel is the layer's own model. Posing it first fills the wing parts read through
        // ElytraModelAccessor.
        this.elytraModel.method_17079(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);

        class_4588 consumer = class_918.method_27952(
                multiBufferSource, class_1921.method_25448(wings.texture()), elytra.method_7958());
        ElytraModelAccessor model = (ElytraModelAccessor) this.elytraModel;

        cape3d$renderWing(wings.wings().left(), model.cape3d$getLeftWing(), -5.0F, false,
                poseStack, consumer, light);
        cape3d$renderWing(wings.wings().right(), model.cape3d$getRightWing(), 5.0F, true,
                poseStack, consumer, light);

        poseStack.method_22909();
        ci.cancel();
    }

    /**
     * Same placement as ElytraLayerMixin: pivot divided by 16, ZYX rotation, a ±5 pixel x shift
     * and a one-pixel z shift, with the right wing mirrored. For example, a pivot x of 5 becomes
     * 0.3125 blocks.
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
     * Uses the skin's comp_1628 texture first, then the cape texture if the cape part is shown,
     * and otherwise the default elytra image.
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
