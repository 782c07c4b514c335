// Stand-in for Minecraft's resource manager: serves resources/assets/<namespace>/<path> of the game folder.
package net.minecraft;

import java.io.File;
import java.util.Optional;

public class class_3300 {

    public Optional<class_3298> method_14486(class_2960 id) {
        File file = new File("resources/assets/" + id.method_12836() + "/" + id.method_12832());
        return file.isFile() ? Optional.of(new class_3298(file)) : Optional.empty();
    }
}
