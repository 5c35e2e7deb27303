/*
 * Client entry point. It loads the slots and saved selection, then hooks LiveUploader.tick to the
 * end of every client tick so frame uploads advance a batch at a time. It starts loading the
 * selected animation. It also adds an icon button to the pause screen that opens
 * LivingInventoryScreen, passing the pause screen in.
 */
package com.quatavo.livinginventory;

import com.quatavo.livinginventory.media.LiveUploader;
import com.quatavo.livinginventory.ui.IconButtonWidget;
import com.quatavo.livinginventory.ui.LivingInventoryScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class LivingInventoryClient implements ClientModInitializer {

    private static final Identifier ICON =
            Identifier.fromNamespaceAndPath("livinginventory", "textures/gui/button_icon.png");

    @Override
    public void onInitializeClient() {
        // Must run before Gifs.current; otherwise the selection is still "none" and nothing starts
        // loading.
        Gifs.init();
        // Uploads run from the client tick, on the client thread, where Minecraft's texture
        // manager is used.
        ClientTickEvents.END_CLIENT_TICK.register(client -> LiveUploader.tick());

        GifOption selected = Gifs.current();
        if (selected != null) selected.ensureLoading();

        // Adds the mod's button to the bottom-left corner of the pause menu
        ScreenEvents.AFTER_INIT.register((Minecraft client, Screen screen, int scaledWidth, int scaledHeight) -> {
            if (screen instanceof PauseScreen) {
                // The vertical position comes from the scaled height given by the event, so the
                // button follows GUI scale whenever the screen re-initialises.
                IconButtonWidget button = new IconButtonWidget(
                        6,
                        scaledHeight - 26,
                        20,
                        ICON,
                        press -> client.gui.setScreen(new LivingInventoryScreen(screen))
                );
                button.setTooltip(Tooltip.create(Component.translatable("livinginventory.tooltip")));
                // Adding to the screen's widget list makes the button render and take clicks
                // alongside the vanilla buttons.
                Screens.getWidgets(screen).add(button);
            }
        });
    }
}
