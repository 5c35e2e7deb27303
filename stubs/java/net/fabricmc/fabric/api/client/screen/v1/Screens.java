package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for Fabric API's screen helpers (it can't be had here). */
public final class Screens {

    private Screens() {
    }

    /** The screen's live widget list: a widget added here is drawn and can be pressed. */
    public static List<Button> getWidgets(Screen screen) {
        return screen.widgets;
    }
}
