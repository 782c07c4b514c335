// Stand-in for Minecraft's texture manager: textures by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {

    private final Map<class_2960, class_1044> textures = new HashMap<>();
    private int dynamicCount;

    public void method_4616(class_2960 id, class_1044 texture) { textures.put(id, texture); }

    public class_1044 method_4619(class_2960 id) { return textures.get(id); }

    /** Registers a dynamic texture under a new id made from the name. */
    public class_2960 method_4617(String name, class_1043 texture) {
        // One counter serves all names here; Minecraft counts per name.
        class_2960 id = class_2960.method_60656("dynamic/" + name + "_" + ++dynamicCount);
        method_4616(id, texture);
        return id;
    }
}
