package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's pause menu (the game can't be had here); the game's own buttons are left out. */
public class PauseScreen extends Screen {

    public PauseScreen() {
        super(Component.literal("Game Menu"));
    }
}
