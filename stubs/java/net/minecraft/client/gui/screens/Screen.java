package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's screen (the game can't be had here): a title and widgets, laid out by init() and
 * again by every rebuild, each followed by ScreenEvents.AFTER_INIT.
 */
public abstract class Screen {

    public final Component title;
    public final List<Button> widgets = new ArrayList<>();
    public int width;
    public int height;
    public Font font;
    public Minecraft minecraft;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called when the screen is shown, with the window's scaled size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        init();
        for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) listener.afterInit(minecraft, this, width, height);
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        for (Button widget : widgets) widget.extractRenderState(extractor, mouseX, mouseY, delta);
    }

    public void tick() {
    }

    public void removed() {
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }
}
