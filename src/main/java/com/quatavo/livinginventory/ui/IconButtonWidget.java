package com.quatavo.livinginventory.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A small square button with a custom icon.
 */
public class IconButtonWidget extends Button {
    private final Identifier icon;

    public IconButtonWidget(int x, int y, int size, Identifier icon, OnPress onPress) {
        // The label is empty so only the icon shows, and both sides use size.
        super(x, y, size, size, Component.literal(""), onPress, DEFAULT_NARRATION);
        this.icon = icon;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        // Draw the default button skin first (handles the hover/active look).
        this.extractDefaultSprite(extractor);
        // Then draw the icon centred inside.
        int s = 16;
        // Centres a fixed 16 px icon in the button; a size of 20 at x 100 gives ix 102. A size
        // below 16 makes the offset negative, so the icon overhangs the edges.
        int ix = this.getX() + (this.getWidth() - s) / 2;
        int iy = this.getY() + (this.getHeight() - s) / 2;
        extractor.blit(RenderPipelines.GUI_TEXTURED, icon, ix, iy, 0, 0, s, s, s, s);
    }
}
