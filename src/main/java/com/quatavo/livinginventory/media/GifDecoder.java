/*
 * Decodes an animated GIF with the first ImageIO GIF reader into full-canvas ARGB frames and
 * per-frame delays in milliseconds. A first pass reads each sub-image and its native metadata:
 * offset, delay and disposal method. It also grows the canvas to cover every sub-image. A second
 * pass draws each sub-image onto a running canvas and stores a copy as the output frame. It then
 * applies that frame's disposal method before the next frame. The returned frame list and delay
 * array are index-aligned, one entry per image.
 */
package com.quatavo.livinginventory.media;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class GifDecoder {

    private GifDecoder() {
    }

    /**
     * frames.get(i) pairs with delaysMs[i]; each frame is its own full-canvas image.
     */
    public static final class Result {
        public final List<BufferedImage> frames;
        public final int[] delaysMs;

        Result(List<BufferedImage> f, int[] d) {
            frames = f;
            delaysMs = d;
        }
    }

    public static Result read(Path file) throws Exception {
        Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("gif");
        if (!it.hasNext()) throw new IllegalStateException("No GIF reader");
        ImageReader reader = it.next();
        try (InputStream in = Files.newInputStream(file);
             ImageInputStream iis = ImageIO.createImageInputStream(in)) {
            // Passing false lets earlier images and metadata be revisited, and getNumImages(true)
            // scans the whole stream to count the frames.
            reader.setInput(iis, false);
            int n = reader.getNumImages(true);

            List<BufferedImage> subs = new ArrayList<>();
            int[] xs = new int[n], ys = new int[n], delays = new int[n];
            String[] disposals = new String[n];
            int canvasW = 0, canvasH = 0;

            for (int i = 0; i < n; i++) {
                BufferedImage sub = reader.read(i);
                subs.add(sub);
                // Defaults used when a metadata node is missing or parsing fails: offset 0,0, 100
                // ms and no disposal.
                int x = 0, y = 0, delayMs = 100;
                String disposal = "none";
                try {
                    IIOMetadata meta = reader.getImageMetadata(i);
                    Node root = meta.getAsTree(meta.getNativeMetadataFormatName());
                    NodeList kids = root.getChildNodes();
                    for (int k = 0; k < kids.getLength(); k++) {
                        Node node = kids.item(k);
                        String nn = node.getNodeName();
                        if ("ImageDescriptor".equals(nn)) {
                            x = attrInt(node, "imageLeftPosition", 0);
                            y = attrInt(node, "imageTopPosition", 0);
                        } else if ("GraphicControlExtension".equals(nn)) {
                            // GIF delays are stored in hundredths of a second
                            delayMs = attrInt(node, "delayTime", 10) * 10;
                            // attrStr's default is already "none"; this check only guards against
                            // a null attribute value.
                            String d = attrStr(node, "disposalMethod", "none");
                            if (d != null) disposal = d;
                        }
                    }
                } catch (Exception ignored) {
                }
                // Any delay under 20 ms becomes 100 ms; delayTime 1 gives 10, which becomes 100,
                // while delayTime 2 gives 20 and is kept.
                if (delayMs < 20) delayMs = 100;
                xs[i] = x;
                ys[i] = y;
                delays[i] = delayMs;
                disposals[i] = disposal;
                // The canvas is the bounding box of all sub-images at their offsets; a 40x30
                // sub-image at (10,5) needs at least 50x35.
                canvasW = Math.max(canvasW, x + sub.getWidth());
                canvasH = Math.max(canvasH, y + sub.getHeight());
            }
            // Falls back to the first sub-image's size.
            if (canvasW <= 0 || canvasH <= 0) {
                canvasW = subs.get(0).getWidth();
                canvasH = subs.get(0).getHeight();
            }

            // Composite sub-images onto a full canvas, honouring each frame's disposal method
            List<BufferedImage> out = new ArrayList<>();
            BufferedImage canvas = new BufferedImage(canvasW, canvasH, BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < n; i++) {
                BufferedImage before = null;
                // The snapshot is taken before drawing, so restoreToPrevious rolls back to the
                // state before this frame.
                if ("restoreToPrevious".equals(disposals[i])) before = copy(canvas);
                Graphics2D g = canvas.createGraphics();
                // The default source-over composite lets transparent sub-image pixels show the
                // earlier canvas beneath.
                g.drawImage(subs.get(i), xs[i], ys[i], null);
                g.dispose();
                // A copy, so later drawing and disposal don't change the stored frame.
                out.add(copy(canvas));
                String d = disposals[i];
                if ("restoreToBackgroundColor".equals(d)) {
                    Graphics2D gc = canvas.createGraphics();
                    // The Clear composite leaves the frame's rectangle fully transparent rather
                    // than painting a background colour.
                    gc.setComposite(AlphaComposite.Clear);
                    gc.fillRect(xs[i], ys[i], subs.get(i).getWidth(), subs.get(i).getHeight());
                    gc.dispose();
                } else if ("restoreToPrevious".equals(d) && before != null) {
                    // Only the running canvas is replaced; the output list already holds its own
                    // copy.
                    canvas = before;
                }
            }
            return new Result(out, delays);
        } finally {
            // The reader is disposed even when decoding fails, and try-with-resources closes both
            // streams.
            reader.dispose();
        }
    }

    /**
     * Redraws into TYPE_INT_ARGB whatever the source type is, so every output frame has the same
     * pixel format.
     */
    private static BufferedImage copy(BufferedImage src) {
        BufferedImage b = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = b.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return b;
    }

    /**
     * A missing attribute or a non-numeric value yields def.
     */
    private static int attrInt(Node node, String name, int def) {
        try {
            Node a = node.getAttributes().getNamedItem(name);
            return a == null ? def : Integer.parseInt(a.getNodeValue());
        } catch (Exception e) {
            return def;
        }
    }

    private static String attrStr(Node node, String name, String def) {
        Node a = node.getAttributes().getNamedItem(name);
        return a == null ? def : a.getNodeValue();
    }
}
