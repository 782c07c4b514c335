// Stand-in for WaveyCapes' mod class: being loadable means WaveyCapes is installed.
package dev.tr7zw.waveycapes;

public class WaveyCapesMod {
}
