package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for the game's screen holder (the game can't be had here), with a window of a fixed scaled size. */
public final class Gui {

    public static final int SCALED_WIDTH = 427;
    public static final int SCALED_HEIGHT = 240;

    private final Minecraft minecraft;
    public Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Removes the old screen, then shows and initialises the new one; null closes. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(minecraft, SCALED_WIDTH, SCALED_HEIGHT);
    }
}
