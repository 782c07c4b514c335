/*
 * Lets callers read a downloaded texture's cached file back as an image.
 */
package dev.torrara.cape3d.accessor;

import java.io.IOException;

import net.minecraft.class_1011;

@SuppressWarnings("unused")
public interface HttpTextureAccessor {
    class_1011 getImage() throws IOException;
}
