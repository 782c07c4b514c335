// Stand-in for Elytra Slot's layer: draws the elytra in the slot as the vanilla wings.
package com.illusivesoulworks.elytraslot.client;

import com.illusivesoulworks.elytraslot.platform.Services;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_563;
import net.minecraft.class_918;

public class ElytraSlotLayer {

    private final class_563 elytraModel = new class_563();

    public void render(class_4587 poseStack, class_4597 buffer, int light, class_1309 entity, float limbAngle, float limbDistance,
                       float tickDelta, float animationProgress, float headYaw, float headPitch) {
        class_1799 elytra = Services.ELYTRA.getEquipped(entity);
        if (elytra.method_7960()) return;
        elytraModel.method_17079(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        class_1921 type = class_1921.method_25448(class_2960.method_60656("textures/entity/elytra.png"));
        elytraModel.renderToBuffer(poseStack, class_918.method_27952(buffer, type, elytra.method_7958()), light, class_4608.field_21444);
    }
}
