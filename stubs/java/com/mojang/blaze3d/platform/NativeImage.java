package com.mojang.blaze3d.platform;

/** Stand-in for the game's native image (the game can't be had here): ARGB pixels in a plain array. */
public final class NativeImage implements AutoCloseable {

    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
