// Stand-in for WaveyCapes' cape renderer: draws one of the cape's 16 parts.
package dev.tr7zw.waveycapes.render;

import dev.tr7zw.transition.mc.entitywrapper.PlayerWrapper;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

public interface CapeRenderer {

    void render(PlayerWrapper player, int part, class_630 model, class_4587 poseStack, class_4588 consumer, int light, int overlay);

    CapeInfos getCapeInfo(PlayerWrapper player);

    boolean vanillaUvValues();
}
