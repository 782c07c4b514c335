// Stand-in for Minecraft's resource location: a namespace and a path, equal by value.
package net.minecraft;

public record class_2960(String method_12836, String method_12832) {

    public static class_2960 method_60656(String path) { return new class_2960("minecraft", path); }

    @Override
    public String toString() { return method_12836 + ":" + method_12832; }
}
