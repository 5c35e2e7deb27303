package com.quatavo.livinginventory;

import static com.quatavo.livinginventory.Fixtures.drawn;
import static com.quatavo.livinginventory.Fixtures.game;
import static com.quatavo.livinginventory.Fixtures.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod started in the game stand-in, with its mixins applied. */
class GameTest {

    @TempDir
    Path tmp;

    @BeforeEach
    void reset() throws Exception {
        Fixtures.reset();
        // Opening and closing the inventory once puts each test at the pause menu's parent state,
        // so the next "esc" opens the pause menu.
        game("inventory", "esc");
    }

    @Test
    void thePauseMenuButtonOpensThePanelAndDoneLeadsBack() throws Exception {
        // #1 is the mod's button, with an empty message, so only its tooltip and its 16×16 icon
        // blit identify it.
        String pause = game("esc", "show");
        assertTrue(pause.contains("#1 \"\" active tooltip \"Living Inventory: the animation behind your inventory\""), pause);
        assertTrue(pause.contains("blit livinginventory:textures/gui/button_icon.png (resource) at 8,216 size 16x16"), pause);
        assertTrue(game("click #1", "show").startsWith("screen LivingInventoryScreen \"Living Inventory\""));
        assertTrue(game("click Done", "show").startsWith("screen PauseScreen"));
    }

    @Test
    void theInventoryDrawsTheSelectedFrameThenTheOverlay() throws Exception {
        Fixtures.addSlot(Fixtures.gif(tmp.resolve("clip.gif")), 0);

        game("inventory");
        // Waiting for "(registered" means waiting until the frame texture has been uploaded;
        // before that the frame's source would read differently.
        List<String> drawn = drawn(until("(registered"));
        assertEquals(3, drawn.size(), drawn.toString());
        assertTrue(drawn.get(0).startsWith("blit minecraft:textures/gui/container/inventory.png"));
        // 704×664 is four times 176×166. (427 - 176) / 2 = 125 and (240 - 166) / 2 = 37 centre it
        // in the fixed 427×240 window. The frame number may be 000 or 001, depending on when the
        // screen is shown.
        assertTrue(drawn.get(1).matches("blit livinginventory:media/slot0/frame_00[01] \\(registered 704x664\\) at 125,37 "
                + "size 176x166 region 0.0,0.0 704x664 of 704x664"), drawn.get(1));
        assertEquals("blit livinginventory:textures/gui/overlay.png (resource) at 125,37 size 176x166 region 0.0,0.0 "
                + "176x166 of 176x166", drawn.get(2));

        // With nothing selected, only the background blit is left and both the frame and the
        // overlay are skipped.
        Gifs.select(Gifs.NONE);
        assertEquals(drawn.subList(0, 1), drawn(game("show")));
    }
}
