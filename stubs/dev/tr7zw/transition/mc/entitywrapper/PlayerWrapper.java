// Stand-in for Transition's player wrapper, which WaveyCapes hands to cape renderers.
package dev.tr7zw.transition.mc.entitywrapper;

import net.minecraft.class_2960;
import net.minecraft.class_742;

public class PlayerWrapper {

    private final class_742 player;

    public PlayerWrapper(class_742 player) { this.player = player; }

    public class_2960 getCapeTexture() { return player.method_52814().comp_1627(); }
}
