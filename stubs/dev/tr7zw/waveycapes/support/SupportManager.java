// Stand-in for WaveyCapes' registry of cape renderers from other mods.
package dev.tr7zw.waveycapes.support;

import java.util.ArrayList;
import java.util.List;

public class SupportManager {

    public static final List<ModSupport> mods = new ArrayList<>();
}
