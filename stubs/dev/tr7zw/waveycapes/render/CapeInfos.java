// Stand-in for WaveyCapes' cape info: the renderer and render type for a player's cape.
package dev.tr7zw.waveycapes.render;

import net.minecraft.class_1921;

public record CapeInfos(CapeRenderer renderer, class_1921 renderType, boolean glint) {
}
