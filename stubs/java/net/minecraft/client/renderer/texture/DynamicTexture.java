package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** Stand-in for the game's texture made from a native image (the game can't be had here; there is no GPU). */
public class DynamicTexture implements AutoCloseable {

    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
    }

    /** Nothing to send to a GPU here. */
    public void upload() {
    }

    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    public void close() {
        pixels.close();
    }
}
