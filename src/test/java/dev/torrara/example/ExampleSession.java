package dev.torrara.example;

import java.util.List;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Starts the game the tests run in, with Elytra Slot installed, and loads the tests through it. */
public class ExampleSession implements LauncherSessionListener {

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            // The returned loader becomes this thread's context loader, so every test class loads
            // through the started game.
            Thread.currentThread().setContextClassLoader(Example.start(List.of("elytraslot")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
