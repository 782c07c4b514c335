// Stand-in for Minecraft's item stack: an item, or none, with or without the glint.
package net.minecraft;

public class class_1799 {

    public static final class_1799 field_8037 = new class_1799(null, false);

    private final class_1802 item;
    private final boolean glint;

    public class_1799(class_1802 item, boolean glint) {
        this.item = item;
        this.glint = glint;
    }

    public boolean method_7960() { return item == null; }

    public boolean method_31574(class_1802 item) { return this.item == item; }

    public boolean method_7958() { return glint; }
}
