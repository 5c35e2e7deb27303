package com.mojang.blaze3d.pipeline;

/** Stand-in for the game's render pipeline (the game can't be had here): only its name. */
public record RenderPipeline(String name) {
}
