// Stand-in for Minecraft's native image: real pixels in an int array, read from PNG with ImageIO.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

public class class_1011 implements AutoCloseable {

    public enum class_1012 { field_4997 }

    private final int width;
    private final int height;
    private int[] pixels;
    /** Nonzero while the pixels are allocated. */
    private long field_4988;

    public class_1011(class_1012 format, int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
        this.field_4988 = 1;
    }

    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("Not an image");
        class_1011 image = new class_1011(class_1012.field_4997, read.getWidth(), read.getHeight(), false);
        read.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int method_4307() { return width; }

    public int method_4323() { return height; }

    /**
     * No bounds check: an x past the width reads the next row, unlike Minecraft, which throws.
     */
    public int method_4315(int x, int y) { return pixels[x + y * width]; }

    public void method_4305(int x, int y, int color) { pixels[x + y * width] = color; }

    @Override
    public void close() {
        pixels = null;
        field_4988 = 0;
    }
}
