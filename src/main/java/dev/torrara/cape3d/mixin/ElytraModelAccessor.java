/*
 * Exposes the elytra model's left and right wing parts so the elytra mixins can copy each wing's
 * pose.
 */
package dev.torrara.cape3d.mixin;

import net.minecraft.class_563;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@SuppressWarnings("unused")
@Mixin(class_563.class)
public interface ElytraModelAccessor {
    @Accessor("leftWing")
    class_630 cape3d$getLeftWing();

    @Accessor("rightWing")
    class_630 cape3d$getRightWing();
}
