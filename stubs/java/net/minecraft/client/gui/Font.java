package net.minecraft.client.gui;

/** Stand-in for the game's font (the game can't be had here); the renderer stand-in only names the text. */
public final class Font {
}
