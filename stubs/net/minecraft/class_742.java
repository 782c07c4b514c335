// Stand-in for Minecraft's client player: the motion, skin and state that the cape layer reads.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public class class_742 extends class_1309 {

    public double field_7524, field_7500, field_7502, field_7521, field_7522, field_7499;
    public double field_6014, field_6036, field_5969, x, y, z;
    public float field_6220, field_6283, field_7505, field_7483, field_6039, field_5973;
    public boolean invisible, crouching;
    public final Set<class_1664> shownParts = EnumSet.allOf(class_1664.class);
    public class_8685 skin;

    public class_742(class_8685 skin) { this.skin = skin; }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public boolean method_18276() { return crouching; }

    public boolean method_5767() { return invisible; }

    /**
     * Reads a plain set here, unlike Minecraft, where shown parts come from synced entity data.
     */
    public boolean method_7348(class_1664 part) { return shownParts.contains(part); }

    public class_8685 method_52814() { return skin; }
}
