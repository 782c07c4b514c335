// Stand-in for WaveyCapes' hook for another mod's cape renderer.
package dev.tr7zw.waveycapes.support;

import dev.tr7zw.transition.mc.entitywrapper.PlayerWrapper;
import dev.tr7zw.waveycapes.render.CapeRenderer;

public interface ModSupport {

    boolean shouldBeUsed(PlayerWrapper player);

    CapeRenderer getRenderer();

    boolean blockFeatureRenderer(Object renderer);
}
