/*
 * Client entry point that loads the configuration, then registers a Cape3DSupport in WaveyCapes's
 * support list only when WaveyCapes's main class can be found, logging the result either way.
 */
package dev.torrara.cape3d;

import dev.torrara.cape3d.integration.Cape3DSupport;
import dev.tr7zw.waveycapes.support.SupportManager;

import net.fabricmc.api.ClientModInitializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Cape3DMod implements ClientModInitializer {

	public static final String MODID = "cape3d";
	public static final Logger LOGGER = LogManager.getLogger(MODID);

	@Override
	public void onInitializeClient() {
		init();
	}

	public void init() {
		// Loaded first so the log line below reports the chainWave value from the file, not the
		// default.
		Cape3DConfig.load();

		// Register the 3D renderer with WaveyCapes only when it is installed.
		boolean waveyCapes = isWaveyCapesPresent();
		LOGGER.info("3D Cape loaded. chainWave={}, waveyCapes={}", Cape3DConfig.INSTANCE.chainWave, waveyCapes);
		if (waveyCapes) {
			try {
				SupportManager.mods.add(new Cape3DSupport());
				LOGGER.info("WaveyCapes detected: using the 3D cape renderer.");
			} catch (Throwable t) {
				LOGGER.error("Failed to hook into WaveyCapes.", t);
			}
		}
	}

	/** Whether WaveyCapes is installed, checked by class presence. */
	private static boolean isWaveyCapesPresent() {
		try {
			// Only ClassNotFoundException counts as absent; other errors from the lookup are not
			// caught here.
			Class.forName("dev.tr7zw.waveycapes.WaveyCapesMod");
			return true;
		} catch (ClassNotFoundException ignored) {
			return false;
		}
	}

}
