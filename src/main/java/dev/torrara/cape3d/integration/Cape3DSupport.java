/*
 * Plugs the 3D cape renderer into Wavey Capes. It is selected for any player with a cape texture,
 * returns one shared renderer instance on every call and never blocks another feature renderer.
 */
package dev.torrara.cape3d.integration;

import dev.tr7zw.transition.mc.entitywrapper.PlayerWrapper;
import dev.tr7zw.waveycapes.render.CapeRenderer;
import dev.tr7zw.waveycapes.support.ModSupport;

public class Cape3DSupport implements ModSupport {

    private final CapeRenderer renderer = new Cape3DRenderer();

    @Override
    public boolean shouldBeUsed(PlayerWrapper capeRenderInfo) {
        return capeRenderInfo.getCapeTexture() != null; // player has a cape
    }

    @Override
    public CapeRenderer getRenderer() {
        return renderer;
    }

    @Override
    public boolean blockFeatureRenderer(Object renderer) {
        return false; // don't block any vanilla functionality
    }
}
