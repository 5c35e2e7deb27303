package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Stand-in for the player's inventory screen (the game can't be had here): its background, then its widgets. */
public class InventoryScreen extends AbstractContainerScreen {

    private static final Identifier BACKGROUND =
            Identifier.fromNamespaceAndPath("minecraft", "textures/gui/container/inventory.png");

    public InventoryScreen() {
        super(Component.literal("Crafting"));
    }

    public void extractBackground(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        // Only the background texture is drawn here; the game's inventory screen also draws the
        // player's model.
        extractor.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        extractBackground(extractor, mouseX, mouseY, delta);
        super.extractRenderState(extractor, mouseX, mouseY, delta);
    }
}
