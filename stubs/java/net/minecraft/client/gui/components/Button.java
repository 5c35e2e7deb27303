/*
 * Keeps only the bounds, message, tooltip and active flag. The narration argument and any hover or
 * focus look are dropped, unlike the game's button, and press() stands in for the game's mouse
 * handling.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for the game's button and the widget it extends (the game can't be had here): a box with a message
 * that runs its OnPress when pressed while active, drawn as its sprite and its message.
 */
public class Button {

    protected static final CreateNarration DEFAULT_NARRATION = message -> message;
    private static final Identifier SPRITE = Identifier.fromNamespaceAndPath("minecraft", "widget/button");
    private static final Identifier SPRITE_DISABLED = Identifier.fromNamespaceAndPath("minecraft", "widget/button_disabled");

    private final int x, y, width, height;
    private final Component message;
    private final OnPress onPress;
    private Tooltip tooltip;
    public boolean active = true;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** A click on the button: only an active one runs its OnPress. Returns whether it did. */
    public boolean press() {
        if (!active) return false;
        onPress.onPress(this);
        return true;
    }

    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        extractContents(extractor, mouseX, mouseY, delta);
    }

    protected void extractContents(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        extractDefaultSprite(extractor);
        extractor.centeredText(Minecraft.getInstance().font, message, x + width / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    protected void extractDefaultSprite(GuiGraphicsExtractor extractor) {
        extractor.blit(RenderPipelines.GUI_TEXTURED, active ? SPRITE : SPRITE_DISABLED, x, y, 0, 0, width, height, width, height);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        Component createNarrationMessage(Component message);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        /**
         * Bounds that are never set stay 0 here, whereas the game's builder starts at 150×20.
         */
        private int x, y, width, height;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }
    }
}
