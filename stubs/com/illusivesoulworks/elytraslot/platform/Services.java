// Stand-in for Elytra Slot's services: what each entity has in the elytra slot.
package com.illusivesoulworks.elytraslot.platform;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1799;

public class Services {

    public static final ElytraSlot ELYTRA = new ElytraSlot();

    public static class ElytraSlot {

        public final Map<class_1309, class_1799> equipped = new WeakHashMap<>();

        public class_1799 getEquipped(class_1309 entity) { return equipped.getOrDefault(entity, class_1799.field_8037); }
    }
}
