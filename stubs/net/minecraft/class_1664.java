// Stand-in for Minecraft's player model parts.
package net.minecraft;

public enum class_1664 { field_7559 }
