package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's tooltip (the game can't be had here). */
public record Tooltip(Component message) {

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
