package com.quatavo.livinginventory;

import static com.quatavo.livinginventory.Fixtures.answer;
import static com.quatavo.livinginventory.Fixtures.game;
import static com.quatavo.livinginventory.Fixtures.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatavo.livinginventory.media.MediaProcessor;

import java.io.File;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.client.Main;

/** Each job of the panel, through its buttons in the game stand-in, the file dialog through the zenity stand-in. */
class PanelTest {

    /**
     * The status text the panel shows once no choosing, processing or applying is under way.
     */
    private static final String IDLE = "Pick an animation";

    @TempDir
    Path tmp;

    private final Path config = FabricLoader.getInstance().getConfigDir();

    @BeforeEach
    void openPanel() throws Exception {
        Fixtures.reset();
        // Open and close the inventory, open the pause menu, then press its mod button (#1).
        game("inventory", "esc", "esc", "click #1");
    }

    private Path slot(int i) {
        return config.resolve("livinginventory/media/slot" + i);
    }

    /**
     * A slot counts as uploaded when its first frame's texture is registered; released slots have
     * no texture there.
     */
    private static boolean uploaded(int slot) {
        return Minecraft.getInstance().getTextureManager()
                .getTexture(Identifier.fromNamespaceAndPath("livinginventory", "media/slot" + slot + "/frame_000")) != null;
    }

    /** Adds two slots through the dialog: Clip (slot0), then Photo (slot1), which ends selected. */
    private void addClipAndPhoto() throws Exception {
        // The answers are used in order, one for each Add click: the clip for the first, the photo
        // for the second.
        answer(Fixtures.gif(tmp.resolve("clip.gif")), Fixtures.image(tmp.resolve("photo.png"), "png"));
        add();
        // The name shown is taken from the file name, capitalised: photo.png becomes Photo.
        assertTrue(add().contains("Current: Photo"));
    }

    /** Clicks Add and waits until the panel is idle again. */
    private static String add() throws Exception {
        game("click Add");
        return until(IDLE);
    }

    @Test
    void addTakesAGifAPngAndAJpegAndLocksThePanelMeanwhile() throws Exception {
        answer(Fixtures.gif(tmp.resolve("clip.gif")), Fixtures.image(tmp.resolve("photo.png"), "png"),
                Fixtures.image(tmp.resolve("snap.jpg"), "jpg"));
        // The clicks come while the first Add is still busy. Done is refused ("inactive: Done"),
        // and esc leaves the panel open, so the screen line follows at once.
        String locked = game("click Add", "click Done", "esc", "show");
        assertTrue(locked.startsWith("inactive: Done\nscreen LivingInventoryScreen"), locked);
        // The status line (choosing, processing, then applying) stays gold until the upload ends.
        assertTrue(locked.contains("centred at 213,206 colour FFFFD54A"), locked);
        // Every button is inactive while the work runs, not only Add and Done.
        assertFalse(locked.contains(" active"), locked);

        until(IDLE);
        // The dialog answers for the PNG and the JPEG are used here, filling slots 1 and 2. The
        // last one added is the one left selected.
        add();
        assertTrue(add().contains("Current: Snap"));
        for (int i = 0; i < 3; i++) assertTrue(Files.exists(slot(i).resolve("frame_000.png")));
        assertEquals("slot2", Gifs.selectedId());
        assertTrue(uploaded(2));
        assertTrue(game("esc", "show").startsWith("screen PauseScreen"));
    }

    @Test
    void aCancelledDialogOrAFileThatIsNotAnImageAddsNothing() throws Exception {
        // The blank answer cancels the first Add; the text file disguised as a PNG is used for the
        // second.
        answer("", Files.writeString(tmp.resolve("notes.png"), "not an image"));
        // After a cancel, Add is active again and nothing is written.
        assertTrue(add().contains("\"Add GIF or image...\" active"));
        game("click Add");
        assertTrue(until("Error: Unsupported image format").contains("\"Add GIF or image...\" active"));
        assertNull(Gifs.slot(0));
        // The failed add leaves neither a slot in Gifs nor a directory on disk.
        assertFalse(Files.exists(slot(0)));
    }

    @Test
    void aFileDialogThatFailsToOpenSaysSo() throws Exception {
        // A game whose class path lacks the dialog's native library, so that tinyfd throws.
        String classPath = Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.contains("natives")).collect(Collectors.joining(File.pathSeparator));
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // The JVM's own arguments are passed on, so the child gets the same options as this test
        // run.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        // A fresh game directory under tmp keeps the child's config apart from the shared one.
        command.addAll(List.of("-Dstandin.gameDir=" + tmp, "-cp", classPath, Main.class.getName()));
        Process game = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = game.getOutputStream()) {
            // The wait gives the failing dialog time to report before "show". Closing the stream
            // after "quit" ends the child's input.
            in.write("esc\nclick #1\nclick Add\nwait 3000\nshow\nquit\n".getBytes());
        }
        // Error output is merged into this stream, and reading to its end blocks until the child
        // exits.
        String shown = new String(game.getInputStream().readAllBytes());
        assertTrue(shown.contains("\"Add GIF or image...\" active"), shown);
        assertTrue(shown.contains("The file dialog couldn't be opened"), shown);
    }

    @Test
    void addIsDisabledOnceAllFiveSlotsAreFull() throws Exception {
        Fixtures.addSlot(Fixtures.image(tmp.resolve("a.png"), "png"), 0);
        for (int i = 1; i < 5; i++) {
            // Copying slot 0's meta and frame into slots 1–4 fills all five slots without five
            // uploads. Gifs.init then loads them.
            Files.createDirectories(slot(i));
            for (String f : new String[]{"meta.properties", "frame_000.png"}) Files.copy(slot(0).resolve(f), slot(i).resolve(f));
        }
        Gifs.init();
        // The panel is reopened so that its buttons are built again from the reloaded slots.
        assertTrue(game("esc", "click #1", "show").contains("\"Add GIF or image...\" inactive"));
    }

    @Test
    void selectingASlotLoadsItFromDiskReleasesTheOthersAndIsKeptOverARestart() throws Exception {
        addClipAndPhoto();
        String loading = game("click Clip", "show");
        // Selecting a slot loads it from disk in the background: the status starts at 0% and all
        // buttons lock until it finishes.
        assertTrue(loading.contains("text \"Applying... 0%\" centred at 213,206 colour FFFFD54A"), loading);
        assertFalse(loading.contains(" active"), loading);
        until(IDLE);
        assertTrue(uploaded(0));
        assertFalse(uploaded(1));
        assertTrue(Files.readString(config.resolve("livinginventory.properties")).contains("selected=slot0"));

        Gifs.init();
        // The selected slot is marked with » and is inactive. Each slot button is followed by its
        // Delete button, so #3 deletes the first listed slot.
        assertTrue(game("esc", "click #1", "show").contains("#2 \"» Clip\" inactive\n#3 \"\" active tooltip \"Delete\"\n#4 \"Photo\" active"));
    }

    @Test
    void noneAndDeleteOfAnotherSlotAndOfTheSelectedOne() throws Exception {
        addClipAndPhoto();
        // None is applied at once, with no loading step, and the choice is saved as selected=none.
        assertTrue(game("click None", "show").contains("Current: None"));
        assertTrue(Files.readString(config.resolve("livinginventory.properties")).contains("selected=none"));

        game("click Photo");
        until(IDLE);
        // #3 is the Delete beside the first listed slot, here Clip. Deleting it leaves the
        // selected Photo as it is.
        game("click #3");
        assertFalse(Files.exists(slot(0)));
        assertEquals("slot1", Gifs.selectedId());
        // Photo is now first in the list, so #3 deletes it. Deleting the selected slot falls back
        // to None.
        assertTrue(game("click #3", "show").contains("Current: None"));
        assertFalse(Files.exists(slot(1)));
        assertNull(Gifs.slot(1));
    }

    @Test
    void onMacOsAddIsOffAndSavedSlotsAreIgnored() throws Exception {
        Fixtures.addSlot(Fixtures.image(tmp.resolve("a.png"), "png"), 0);
        String os = System.getProperty("os.name");
        // The OS name is read at init, so faking it here hides the saved slot. The finally
        // restores it for the other tests.
        System.setProperty("os.name", "Mac OS X");
        try {
            Gifs.init();
            String panel = game("esc", "click #1", "show");
            assertTrue(panel.contains("#2 \"Custom media isn't supported on macOS\" inactive"), panel);
            assertNull(Gifs.slot(0));
        } finally {
            System.setProperty("os.name", os);
        }
        // The slot's files are still on disk: on macOS they are ignored, not deleted.
        assertNotNull(MediaProcessor.optionFromDisk(0));
    }
}
