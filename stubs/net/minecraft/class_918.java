// Stand-in for Minecraft's item renderer: the armor buffer, drawn twice with the glint.
package net.minecraft;

public class class_918 {

    public static class_4588 method_27952(class_4597 buffer, class_1921 renderType, boolean glint) {
        class_4588 consumer = buffer.getBuffer(renderType);
        if (!glint) return consumer;
        class_4588 foil = buffer.getBuffer(class_1921.method_27948());
        return (x, y, z) -> {
            foil.method_22912(x, y, z);
            consumer.method_22912(x, y, z);
        };
    }
}
