/*
 * Adds getImage to the downloaded-texture class. When the cached file field points at an existing
 * regular file, the file is decoded through the class's own image loader; otherwise the result is
 * null. Try-with-resources closes the stream, and an error opening the file propagates as
 * IOException.
 */
package dev.torrara.cape3d.mixin;

import dev.torrara.cape3d.accessor.HttpTextureAccessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1044;
import net.minecraft.class_1046;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_1046.class)
public abstract class HttpTextureMixin extends class_1044 implements HttpTextureAccessor {

    @Shadow
    private File field_5210;

    @Override
    public class_1011 getImage() throws IOException {
        if (this.field_5210 != null && this.field_5210.isFile()) {
            try (FileInputStream fileInputStream = new FileInputStream(this.field_5210)) {
                return method_22795(fileInputStream);
            }
        }
        return null;
    }

    @Shadow
    public abstract class_1011 method_22795(InputStream inputStream);
}
