package dev.torrara.cape3d;

import com.google.gson.Gson;

import dev.torrara.cape3d.example.Frame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.minecraft.class_1046;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.function.Executable;

/** What the tests share: textures written as the game finds them, the settings put back and the log read. */
abstract class GameTest {

    static final File CONFIG = new File("config/cape3d.json");
    /**
     * Static and never reset, so download ids stay unique across tests.
     */
    private static int downloads;

    @AfterEach
    void reset() throws IOException {
        // Default settings are written and loaded, and both caches cleared, so no setting or built
        // texture carries into the next test.
        Files.writeString(CONFIG.toPath(), new Gson().toJson(new Cape3DConfig()));
        Cape3DConfig.load();
        CapeUtil.clearCache();
        ElytraUtil.clearCache();
    }

    /** The render type a layer drew with first. */
    static class_1921 type(Frame.Buffers drawn) {
        // Relies on Buffers keeping render types in first-drawn order. Throws if nothing was
        // drawn.
        return drawn.drawn.keySet().iterator().next();
    }

    /** A PNG opaque everywhere but at the pixels given as x, y pairs. */
    static File png(String path, int width, int height, int... holes) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, 0xFFC02020);
        }
        // Holes become fully transparent. An odd number of hole values throws at the last x.
        for (int i = 0; i < holes.length; i += 2) image.setRGB(holes[i], holes[i + 1], 0);
        File file = new File(path);
        // getParentFile is null for a bare file name, so paths must name a folder.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** A 64 by 32 texture in the resource folder. */
    static class_2960 resource(String path, int... holes) throws IOException {
        png("resources/assets/minecraft/" + path, 64, 32, holes);
        return class_2960.method_60656(path);
    }

    /** A texture downloaded from the skin server into the given file. */
    static class_2960 download(File file) {
        // Pre-increment: the first id is skins/1.
        class_2960 id = class_2960.method_60656("skins/" + ++downloads);
        class_310.method_1551().method_1531().method_4616(id, new class_1046(file));
        return id;
    }

    static String logged(Executable action) throws Throwable {
        StringWriter log = new StringWriter();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // "%m%n" keeps only the message, so tests can search for plain text.
        WriterAppender appender = WriterAppender.createAppender(PatternLayout.newBuilder().withPattern("%m%n").build(),
                null, log, "test", false, true);
        appender.start();
        context.getRootLogger().addAppender(appender);
        try {
            action.execute();
        } finally {
            // Removed in finally so a failing action does not leave the appender collecting later
            // logs.
            context.getRootLogger().removeAppender(appender);
        }
        return log.toString();
    }
}
