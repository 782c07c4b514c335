/*
 * Lets callers ask whether an image's native pointer field is non-zero.
 */
package dev.torrara.cape3d.accessor;

@SuppressWarnings("unused")
public interface NativeImageAccessor {
    boolean cape3d$isAllocated();
}
