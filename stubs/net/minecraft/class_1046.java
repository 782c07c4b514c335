// Stand-in for Minecraft's HTTP texture: the skin server's download, kept in a cache file.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class class_1046 extends class_1044 {

    private File field_5210;

    public class_1046(File cacheFile) { this.field_5210 = cacheFile; }

    private class_1011 method_22795(InputStream in) {
        try (in) {
            return class_1011.method_4309(in);
        } catch (IOException e) {
            return null;
        }
    }
}
