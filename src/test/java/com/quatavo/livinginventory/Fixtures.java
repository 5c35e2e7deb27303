package com.quatavo.livinginventory;

import com.quatavo.livinginventory.media.MediaProcessor;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.fabricmc.loader.api.FabricLoader;

import standin.client.Main;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Media the tests make themselves, a clean scratch game directory, and the game stand-in driven by commands. */
final class Fixtures {

    private Fixtures() {
    }

    /** Runs the commands in the game stand-in (started once) and returns what they print. */
    static String game(String... commands) throws Exception {
        Main.start();
        StringBuilder out = new StringBuilder();
        for (String command : commands) {
            String printed = Main.run(command);
            if (!printed.isEmpty()) out.append(out.length() > 0 ? "\n" : "").append(printed);
        }
        return out.toString();
    }

    /** Shows the screen until it holds the text, for at most ten seconds. */
    static String until(String text) throws Exception {
        String shown = game("show");
        for (int i = 0; i < 200 && !shown.contains(text); i++) shown = game("wait 50", "show");
        assertTrue(shown.contains(text), shown);
        return shown;
    }

    /** The renderer's lines of a shown screen. */
    static List<String> drawn(String shown) {
        return shown.lines().filter(l -> l.startsWith("  ")).map(String::trim).collect(Collectors.toList());
    }

    /** The files that the zenity stand-in hands to the next file dialogs; a blank one cancels. */
    static void answer(Object... files) throws IOException {
        Files.writeString(Path.of(System.getenv("ZENITY_ANSWERS")),
                Arrays.stream(files).map(String::valueOf).collect(Collectors.joining("\n", "", "\n")));
    }

    /** An 8×6 RGB image in the given format (png, jpg). */
    static Path image(Path file, String format) throws IOException {
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), format, file.toFile());
        return file;
    }

    /** Prepares the file into the slot, saves it and selects it, as Add does without the dialog. */
    static void addSlot(Path file, int slot) throws Exception {
        MediaProcessor.Prepared p = MediaProcessor.prepare(file);
        MediaProcessor.persist(p, slot);
        Gifs.setSlot(slot, MediaProcessor.buildOption(p, slot));
        Gifs.select("slot" + slot);
    }

    /** Empties the scratch game's config and reloads the slots from it. */
    static void reset() throws IOException {
        try (Stream<Path> files = Files.walk(FabricLoader.getInstance().getConfigDir())) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        Gifs.init();
    }

    /**
     * A 4×4 GIF of two frames: red over the whole canvas for 50 ms, cleared afterwards
     * (restoreToBackgroundColor), then a 2×2 blue square at (2,2) whose 10 ms delay reads as 100 ms.
     */
    static Path gif(Path file) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            frame(writer, square(4, 0xFFFF0000), 0, 5, "restoreToBackgroundColor");
            frame(writer, square(2, 0xFF0000FF), 2, 1, "none");
            writer.endWriteSequence();
        }
        return file;
    }

    static BufferedImage square(int size, int argb) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) img.setRGB(x, y, argb);
        return img;
    }

    private static void frame(ImageWriter writer, BufferedImage img, int pos, int delay, String disposal) throws IOException {
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
        String format = meta.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
        IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
        control.setAttribute("delayTime", Integer.toString(delay));
        control.setAttribute("disposalMethod", disposal);
        IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
        descriptor.setAttribute("imageLeftPosition", Integer.toString(pos));
        descriptor.setAttribute("imageTopPosition", Integer.toString(pos));
        meta.setFromTree(format, root);
        writer.writeToSequence(new IIOImage(img, null, meta), null);
    }
}
