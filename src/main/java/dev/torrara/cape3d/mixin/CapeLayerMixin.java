/*
 * Replaces the vanilla cape layer's drawing with 3D mesh strips, except when Wavey Capes is
 * loaded, in which case this layer does nothing. The injected handler works out a sway from the
 * player's position lag, body rotation, walk bob and crouching, and rotates the pose by it. It
 * then draws the strips either as a hinged chain or as separately waving overlapped strips,
 * depending on the config. Both wave helpers read the wall clock, so the wave keeps moving between
 * game ticks.
 */
package dev.torrara.cape3d.mixin;

import dev.torrara.cape3d.Cape3DConfig;
import dev.torrara.cape3d.CapeUtil;
import dev.tr7zw.skinlayers.api.Mesh;

import net.minecraft.class_1304;
import net.minecraft.class_1664;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_8685;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_972.class)
public class CapeLayerMixin {

    /**
     * Resolved once when the class loads. Looking the class up by name avoids a hard dependency on
     * Wavey Capes.
     */
    @Unique
    private static final boolean WAVEY_CAPES_PRESENT = isWaveyCapesPresent();

    @Unique
    private static boolean isWaveyCapesPresent() {
        try {
            Class.forName("dev.tr7zw.waveycapes.WaveyCapesMod");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Renders the cape as 3D mesh strips instead of the vanilla quad, using the vanilla
     * cape motion transforms. Skipped when disabled, when Wavey Capes is present, when the
     * player is invisible, hides the cape, has no cape texture or wears an elytra.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    public void cape3d$render(class_4587 poseStack, class_4597 buffer, int packedLight,
                              class_742 player, float limbSwing, float limbSwingAmount,
                              float partialTick, float bob, float yBodyRot, float xRot, CallbackInfo ci) {
        // Every early return leaves ci uncancelled, so the vanilla cape still renders; a null
        // model does the same.
        if (!Cape3DConfig.INSTANCE.enabled || WAVEY_CAPES_PRESENT) return;
        if (player.method_5767() || !player.method_7348(class_1664.field_7559)) return;

        class_8685 skin = player.method_52814();
        class_2960 capeTexture = skin.comp_1627();
        if (capeTexture == null) return;

        class_1799 chestItem = player.method_6118(class_1304.field_6174);
        if (chestItem.method_31574(class_1802.field_8833)) return; // no cape while an elytra is worn

        CapeUtil.CapeModel cape = CapeUtil.getOrBuildCapeModel(capeTexture);
        if (cape == null) return;
        Mesh[] strips = cape.strips();

        poseStack.method_22903();
        // Moves the pivot 0.125 along z (two pixels) before the sway rotations are applied.
        poseStack.method_46416(0.0F, 0.0F, 0.125F);

        // Each delta is the difference between a lagging position stored on the player and the
        // player's own position, both interpolated by partialTick. The faster the player moves,
        // the larger the gap.
        double xd = class_3532.method_16436(partialTick, player.field_7524, player.field_7500) - class_3532.method_16436(partialTick, player.field_6014, player.method_23317());
        double yd = class_3532.method_16436(partialTick, player.field_7502, player.field_7521) - class_3532.method_16436(partialTick, player.field_6036, player.method_23318());
        double zd = class_3532.method_16436(partialTick, player.field_7522, player.field_7499) - class_3532.method_16436(partialTick, player.field_5969, player.method_23321());
        float bodyRot = class_3532.method_17821(partialTick, player.field_6220, player.field_6283);
        // Body yaw is converted from degrees to radians (0.017453292 is π/180) to give the facing
        // direction as (sin, -cos).
        double xA = class_3532.method_15374(bodyRot * 0.017453292F);
        double zA = -class_3532.method_15362(bodyRot * 0.017453292F);

        // The lag is projected onto the body frame. y comes from vertical lag and is clamped to
        // [-6, 32], so yd = 5 gives 50, which is clamped to 32. x comes from lag along the facing
        // direction and is clamped to [0, 150], so a projection of 0.5 gives 50. z comes from
        // sideways lag and is clamped to [-20, 20].
        float y = (float) yd * 10.0F;
        y = class_3532.method_15363(y, -6.0F, 32.0F);
        float x = (float) (xd * xA + zd * zA) * 100.0F;
        x = class_3532.method_15363(x, 0.0F, 150.0F);
        float z = (float) (xd * zA - zd * xA) * 100.0F;
        z = class_3532.method_15363(z, -20.0F, 20.0F);
        if (x < 0.0F) x = 0.0F;

        float q = class_3532.method_16439(partialTick, player.field_7505, player.field_7483);
        // q scales a sine of an interpolated distance value times 6, adding a bob of at most 32 *
        // q degrees. Crouching then adds a flat 25.
        y += class_3532.method_15374(class_3532.method_16439(partialTick, player.field_6039, player.field_5973) * 6.0F) * 32.0F * q;
        if (player.method_18276()) y += 25.0F;

        // The first rotation tilts by 6 + x/2 + y degrees; for example, x = 50 and y = 0 give 31.
        // The next two turn by z/2 and by 180 - z/2, the last one turning the mesh half round.
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(6.0F + x / 2.0F + y));
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(z / 2.0F));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - z / 2.0F));

        // The render type is built from the model's texture rather than capeTexture.
        class_4588 consumer = buffer.getBuffer(class_1921.method_23578(cape.texture()));
        if (Cape3DConfig.INSTANCE.chainWave) cape3d$renderChain(poseStack, consumer, packedLight, strips);
        else cape3d$renderOverlapped(poseStack, consumer, packedLight, strips);
        poseStack.method_22909();

        // Cancelling happens only after a successful draw, so the vanilla cape is not drawn as
        // well.
        ci.cancel();
    }

    /**
     * Each strip is drawn from the same base pose. It is offset by its index (1/16 along y, 0.001
     * along z), stretched 1.5 on y and rotated by its own wave angle, so strips swing
     * independently instead of hanging from one another.
     */
    @Unique
    private static void cape3d$renderOverlapped(class_4587 poseStack, class_4588 consumer, int packedLight, Mesh[] strips) {
        for (int part = 0; part < strips.length; part++) {
            poseStack.method_22903();
            poseStack.method_46416(0.0F, part * (1.0F / 16.0F), part * 0.001F);
            poseStack.method_22905(1.0F, 1.5F, 1.0F);
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(cape3d$waveAngle(part)));
            strips[part].render(null, poseStack, consumer, packedLight, class_4608.field_21444, -1);
            poseStack.method_22909();
        }
    }

    /**
     * Hinged chain: after strip i, the pose moves 1/16 along y and turns by chainAngle(i + 1) -
     * chainAngle(i). The rotation accumulated at strip i therefore comes to about chainAngle(i),
     * and each strip starts where the previous one ends. The single outer push/pop undoes the
     * whole accumulation.
     */
    @Unique
    private static void cape3d$renderChain(class_4587 poseStack, class_4588 consumer, int packedLight, Mesh[] strips) {
        poseStack.method_22903();
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(cape3d$chainAngle(0)));
        for (int i = 0; i < strips.length; i++) {
            strips[i].render(null, poseStack, consumer, packedLight, class_4608.field_21444, -1);
            if (i < strips.length - 1) {
                poseStack.method_46416(0.0F, 1.0F / 16.0F, 0.0F);
                poseStack.method_22907(class_7833.field_40714.rotationDegrees(cape3d$chainAngle(i + 1) - cape3d$chainAngle(i)));
            }
        }
        poseStack.method_22909();
    }

    /**
     * Travelling sine wave whose phase advances 0.7 rad per strip and 2.5 rad per second. The
     * amplitude grows by 0.8 degrees per strip from 4, so part 5 swings at most ±8 degrees.
     */
    @Unique
    private static float cape3d$waveAngle(int part) {
        double time = System.currentTimeMillis() / 1000.0;
        double speed = 2.5;
        return (float) (Math.sin(part * 0.7 - (time * speed)) * (4 + (part * 0.8)));
    }

    /**
     * Gentler wave with 0.2 rad of phase per strip, 2 rad per second and a fixed ±7 degree
     * amplitude.
     */
    @Unique
    private static float cape3d$chainAngle(int part) {
        double time = System.currentTimeMillis() / 1000.0;
        double speed = 2.0;
        return (float) (Math.sin(part * 0.2 - (time * speed)) * 7);
    }
}
