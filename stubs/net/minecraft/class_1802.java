// Stand-in for Minecraft's items: any instance is an item, field_8833 is the elytra.
package net.minecraft;

public class class_1802 {

    public static final class_1802 field_8833 = new class_1802();
}
