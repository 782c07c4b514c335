// Stand-in for Minecraft's resource: one file of a resource folder.
package net.minecraft;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public record class_3298(File file) {

    public InputStream method_14482() throws IOException { return new FileInputStream(file); }
}
