/*
 * Records each blit or centred text as a line in lines instead of drawing it.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's renderer (it can't be had here): draws nothing and records each call as one readable
 * line, saying where each texture comes from.
 */
public final class GuiGraphicsExtractor {

    public final List<String> lines = new ArrayList<>();

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        lines.add("blit " + texture + " (" + source(texture) + ") at " + x + "," + y + " size " + width + "x" + height
                + " region " + u + "," + v + " " + regionWidth + "x" + regionHeight + " of " + textureWidth + "x" + textureHeight);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        lines.add(String.format("text \"%s\" centred at %d,%d colour %08X", text.getString(), x, y, color));
    }

    private static String source(Identifier id) {
        DynamicTexture texture = Minecraft.getInstance().getTextureManager().getTexture(id);
        if (texture != null) {
            return "registered " + texture.getPixels().getWidth() + "x" + texture.getPixels().getHeight();
        }
        // A minecraft-namespace texture is reported as a resource unchecked; any other needs an
        // assets/ file on the class path.
        boolean found = "minecraft".equals(id.namespace())
                || GuiGraphicsExtractor.class.getClassLoader().getResource("assets/" + id.namespace() + "/" + id.path()) != null;
        return found ? "resource" : "missing";
    }
}
