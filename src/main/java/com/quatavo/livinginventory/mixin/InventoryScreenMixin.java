/*
 * Hooks into the inventory screen's background drawing and, after vanilla's background blit, draws
 * the current GifOption frame and then an overlay texture at the screen's top-left corner. It
 * reads that corner through HandledScreenAccessor. It draws nothing when no option is current or
 * the option returns no frame for the current time.
 */
package com.quatavo.livinginventory.mixin;

import com.quatavo.livinginventory.GifOption;
import com.quatavo.livinginventory.Gifs;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the current animation frame over the inventory background, followed
 * by the overlay texture.
 */
@Mixin(value = InventoryScreen.class, remap = false)
public abstract class InventoryScreenMixin {

    /**
     * Size of the vanilla inventory background; both the frame and the overlay are drawn at this
     * size.
     */
    private static final int BG_WIDTH = 176;
    private static final int BG_HEIGHT = 166;
    private static final Identifier OVERLAY_TEXTURE =
            Identifier.fromNamespaceAndPath("livinginventory", "textures/gui/overlay.png");

    /**
     * Fires right after vanilla draws the background texture.
     */
    @Inject(
            method = "extractBackground",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIII)V",
                    shift = At.Shift.AFTER))
    private void livinginventory$drawAnimatedBackground(
            GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta, CallbackInfo ci
    ) {
        GifOption cur = Gifs.current();
        if (cur == null) {
            return;
        }
        // The frame is chosen from wall-clock milliseconds, so playback position does not depend
        // on how often the screen is drawn.
        Identifier frame = cur.frameAt(System.currentTimeMillis());
        if (frame == null) {
            return;
        }
        // This cast works because the accessor mixin targets AbstractContainerScreen, which
        // InventoryScreen extends.
        HandledScreenAccessor self = (HandledScreenAccessor) this;
        int x = self.livinginventory$getX();
        int y = self.livinginventory$getY();

        // Frames are supersampled; the whole frameW×frameH texture is scaled
        // down into the 176×166 window.
        extractor.blit(
                RenderPipelines.GUI_TEXTURED,
                frame,
                x, y,
                0.0F, 0.0F,
                BG_WIDTH, BG_HEIGHT,
                cur.frameW, cur.frameH,
                cur.frameW, cur.frameH
        );
        // Drawn after the frame so the overlay sits on top of it. The overlay texture is treated
        // as exactly 176×166 and is drawn without scaling.
        extractor.blit(
                RenderPipelines.GUI_TEXTURED,
                OVERLAY_TEXTURE,
                x, y,
                0.0F, 0.0F,
                BG_WIDTH, BG_HEIGHT,
                BG_WIDTH, BG_HEIGHT
        );
    }
}
