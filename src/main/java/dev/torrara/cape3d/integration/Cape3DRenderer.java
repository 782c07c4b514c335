/*
 * Renders a cape through the Wavey Capes renderer interface, swapping each flat cape part for a
 * matching 3D mesh strip built from the cape texture. getCapeInfo supplies the render type, using
 * the mesh model's texture when a model can be built. render receives a part index and draws that
 * strip.
 */
package dev.torrara.cape3d.integration;

import dev.torrara.cape3d.Cape3DConfig;
import dev.torrara.cape3d.CapeUtil;
import dev.tr7zw.skinlayers.api.Mesh;
import dev.tr7zw.transition.mc.entitywrapper.PlayerWrapper;
import dev.tr7zw.waveycapes.render.CapeInfos;
import dev.tr7zw.waveycapes.render.CapeRenderer;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

public class Cape3DRenderer implements CapeRenderer {

    @Override
    public void render(PlayerWrapper capeRenderInfo,
                       int capePart,
                       class_630 modelRenderer,
                       class_4587 matrixStack,
                       class_4588 buffer,
                       int light,
                       int overlay) {
        class_2960 capeTexture = capeRenderInfo.getCapeTexture();
        CapeUtil.CapeModel cape = capeTexture == null ? null : CapeUtil.getOrBuildCapeModel(capeTexture);
        Mesh[] strips = cape == null ? null : cape.strips();
        // Covers a missing texture, a model that could not be built, or an index outside the
        // strips array (for example part 16 when there are 16 strips). In each case the given
        // vanilla model part is drawn, so the cape part never goes blank.
        if (strips == null || capePart < 0 || capePart >= strips.length) {
            modelRenderer.method_22698(matrixStack, buffer, light, overlay);
            return;
        }
        matrixStack.method_22903();
        // Strip n is offset n/16 along y and n * 0.001 along z; for example, part 3 moves 0.1875
        // and 0.003. The tiny z step keeps overlapping strips from sharing a depth.
        matrixStack.method_46416(0.0F, capePart / 16.0F, capePart * 1.0E-3f);
        // This is the same 1.5 y stretch the overlapped mode applies in CapeLayerMixin. Chain mode
        // leaves strips at their natural height.
        if (!Cape3DConfig.INSTANCE.chainWave) matrixStack.method_22905(1.0f, 1.5f, 1.0f);
        strips[capePart].render(null, matrixStack, buffer, light, overlay, -1);
        matrixStack.method_22909();
    }

    @Override
    public CapeInfos getCapeInfo(PlayerWrapper capeRenderInfo) {
        class_2960 capeTexture = capeRenderInfo.getCapeTexture();
        if (capeTexture == null) return null;

        CapeUtil.CapeModel capeModel = CapeUtil.getOrBuildCapeModel(capeTexture);
        // Falls back to the player's own cape texture when no model could be built.
        class_2960 texture = capeModel != null ? capeModel.texture() : capeTexture;

        return new CapeInfos(this, class_1921.method_23578(texture), false);
    }

    @Override
    public boolean vanillaUvValues() {
        return false;
    }
}
