package com.quatavo.livinginventory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatavo.livinginventory.media.GifDecoder;
import com.quatavo.livinginventory.media.MediaProcessor;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MediaTest {

    @TempDir
    Path tmp;

    /**
     * This is the same directory Gifs reads, so the tests can plant or inspect slot files
     * directly.
     */
    private final Path config = FabricLoader.getInstance().getConfigDir();

    @BeforeEach
    void reset() throws Exception {
        Fixtures.reset();
    }

    @Test
    void gifDecodesIntoWholeFramesWithDelays() throws Exception {
        GifDecoder.Result r = GifDecoder.read(Fixtures.gif(tmp.resolve("a.gif")));
        assertArrayEquals(new int[]{50, 100}, r.delaysMs);
        assertEquals(0xFFFF0000, r.frames.get(0).getRGB(0, 0));
        BufferedImage second = r.frames.get(1);
        // The second frame comes back as the whole 4×4 canvas, not as its 2×2 sub-image.
        assertEquals(4, second.getWidth());
        // The first frame's disposal cleared its rectangle: only the blue square is left.
        assertEquals(0, second.getRGB(0, 0) >>> 24);
        assertEquals(0xFF0000FF, second.getRGB(3, 3));
    }

    @Test
    void preparedImageIsPersistedAndReadBackAfterRestart() throws Exception {
        // Adding the slot also selects it. The selection then has to survive the Gifs.init below,
        // which is why current() is the same object as slot(2).
        Fixtures.addSlot(Fixtures.gif(tmp.resolve("my_clip.gif")), 2);

        Gifs.init();
        GifOption o = Gifs.slot(2);
        // The slot's name is the file name without its extension.
        assertEquals("my_clip", o.name);
        assertEquals(2, o.frameCount);
        assertEquals(704, o.frameW);
        assertEquals(664, o.frameH);
        assertArrayEquals(new int[]{50, 100}, o.durationsMs);
        assertSame(o, Gifs.current());
        // The square frame covers the wider slot frame: cleared corner, blue lower right.
        BufferedImage composed = ImageIO.read(config.resolve("livinginventory/media/slot2/frame_001.png").toFile());
        // Covering 704×664 with the 4×4 frame scales it by 176 to 704×704, drawn at y -20. The
        // blue square at (2,2) then spans x 352–703 and y 332–663, which holds (690,650), while
        // (10,10) is in the cleared area.
        assertEquals(0, composed.getRGB(10, 10) >>> 24);
        assertEquals(0xFF0000FF, composed.getRGB(690, 650));
    }

    @Test
    void frameTimingFollowsTheDurations() {
        Identifier a = Identifier.fromNamespaceAndPath("t", "a"), b = Identifier.fromNamespaceAndPath("t", "b");
        GifOption timed = new GifOption("slot0", "t", new Identifier[]{a, b}, new int[]{100, 50}, 1, 1, true);
        // The durations add up to 150, so 320 wraps to 20, which is under a's 100 ms. The time 140
        // falls in b's 50 ms.
        assertEquals(a, timed.frameAt(320));
        assertEquals(b, timed.frameAt(140));
        GifOption uniform = new GifOption("slot0", "t", new Identifier[]{a, b}, null, 1, 1, true);
        // With null durations, the change from a to b falls between 130 and 160 ms.
        assertEquals(a, uniform.frameAt(130));
        assertEquals(b, uniform.frameAt(160));

        GifOption notReady = new GifOption("slot0", "t", new Identifier[]{a, b}, null, 1, 1, false);
        int[] loads = {0};
        // The activator marks the option as loading, so the second frameAt sees a load already
        // under way and doesn't start another one. Both calls give null while the option isn't
        // ready.
        notReady.setActivator(() -> { loads[0]++; notReady.setLoading(true); });
        assertNull(notReady.frameAt(0));
        assertNull(notReady.frameAt(0));
        assertEquals(1, loads[0]);
    }

    @Test
    void aFileThatIsNotAnImageIsRefused() throws Exception {
        // Both a PNG name and a GIF name are tried, so the refusal can't rest on the extension
        // alone.
        for (String name : new String[]{"text.png", "text.gif"}) {
            Path file = Files.writeString(tmp.resolve(name), "not an image");
            assertThrows(Exception.class, () -> MediaProcessor.prepare(file), name);
        }
    }

    @Test
    void anOldFormatSlotIsDiscarded() throws Exception {
        Path slot = Files.createDirectories(config.resolve("livinginventory/media/slot1"));
        // A meta file with v=1 counts as the old format: init drops the slot and deletes its whole
        // directory.
        Files.writeString(slot.resolve("meta.properties"), "v=1\nname=old\ncount=1\n");
        Gifs.init();
        assertNull(Gifs.slot(1));
        assertFalse(Files.exists(slot));
    }

    @Test
    void aSelectionNamingAnEmptySlotFallsBackToNone() throws Exception {
        // After the reset, slot3 has no files, so the saved selection can't be honoured.
        Files.writeString(config.resolve("livinginventory.properties"), "selected=slot3\n");
        Gifs.init();
        assertEquals(Gifs.NONE, Gifs.selectedId());
    }
}
