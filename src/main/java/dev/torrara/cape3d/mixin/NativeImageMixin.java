/*
 * Implements the allocation check by comparing the image's native pointer field with zero. A zero
 * value reads as not allocated.
 */
package dev.torrara.cape3d.mixin;

import dev.torrara.cape3d.accessor.NativeImageAccessor;

import net.minecraft.class_1011;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_1011.class)
public abstract class NativeImageMixin implements NativeImageAccessor {

    @Shadow
    private long field_4988;

    @Override
    public boolean cape3d$isAllocated() {
        return field_4988 != 0;
    }
}
