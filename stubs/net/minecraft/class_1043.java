// Stand-in for Minecraft's dynamic texture: a texture over an image it owns.
package net.minecraft;

public class class_1043 extends class_1044 {

    private class_1011 pixels;

    public class_1043(class_1011 pixels) { this.pixels = pixels; }

    public class_1011 method_4525() { return pixels; }

    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
