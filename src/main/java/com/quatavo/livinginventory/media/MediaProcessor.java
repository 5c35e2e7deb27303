/*
 * Turns an image or GIF file into animation frames for one of the numbered custom slots, stores
 * them on disk, and manages their textures. prepare decodes the file, keeps at most 240 frames and
 * composites each onto a supersampled canvas. persist writes those frames as PNGs plus a
 * meta.properties file into the slot's config directory. buildOption and optionFromDisk build a
 * GifOption whose activator asks LiveUploader to load that directory, so a slot must be persisted
 * before its option is activated. deactivate and deleteSlot release textures through a task queued
 * on the Minecraft client.
 */
package com.quatavo.livinginventory.media;

import com.quatavo.livinginventory.GifOption;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

/**
 * Turns a user image/GIF into composited animation frames for one of
 * {@link #MAX_SLOTS} custom slots (ids slot0..slotN). Each slot has its own
 * directory and textures.
 *
 * <p>Decoding is pure-JDK ({@link javax.imageio.ImageIO} / {@link GifDecoder}),
 * so frames are {@link BufferedImage}s. Heavy work is {@link #prepare} (safe on
 * a worker thread).
 */
public final class MediaProcessor {
    private MediaProcessor() {}

    public static final String NS = "livinginventory";
    /** Number of independent custom media slots. */
    public static final int MAX_SLOTS = 5;
    /**
     * Caps the frames kept per slot; destroySlotTextures also releases exactly this many ids,
     * which covers every frame id a slot can have.
     */
    private static final int MAX_FRAMES = 240;
    /**
     * Limit of 128 MiB on the total RGBA bytes of one slot's frames, used by prepare to choose the
     * supersampling factor.
     */
    private static final long TEX_BUDGET = 128L * 1024 * 1024;

    /** Platform gate: custom media is disabled on macOS. */
    public static boolean supported() {
        // A missing os.name property yields an empty string, which counts as supported.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        return !os.contains("mac") && !os.contains("darwin");
    }

    public static String slotId(int slot) { return "slot" + slot; }
    private static Path mediaDir() { return FabricLoader.getInstance().getConfigDir().resolve(NS).resolve("media"); }
    private static Path slotDir(int slot) { return mediaDir().resolve("slot" + slot); }

    /**
     * The index is zero-padded to three digits, matching the PNG names in persist and
     * readSlotFrames; indices 0..239 always fit.
     */
    static Identifier frameId(int slot, int i) {
        return Identifier.fromNamespaceAndPath(NS, "media/slot" + slot + "/frame_" + String.format("%03d", i));
    }

    /** Loads previously prepared RGBA frames of a slot (worker thread). */
    static BufferedImage[] readSlotFrames(int slot, int count) throws Exception {
        Path dir = slotDir(slot);
        BufferedImage[] imgs = new BufferedImage[count];
        for (int i = 0; i < count; i++) {
            imgs[i] = ImageIO.read(dir.resolve(String.format("frame_%03d.png", i)).toFile());
        }
        return imgs;
    }

    /**
     * Result of prepare; frames and durationsMs are parallel and have the same length, and name is
     * the source file name without its last extension.
     */
    public static final class Prepared {
        public final List<BufferedImage> frames; // RGBA composed, each frameW×frameH
        public final int[] durationsMs;
        public final int frameW, frameH;
        public final String name;
        Prepared(List<BufferedImage> f, int[] d, int w, int h, String n) {
            frames = f; durationsMs = d; frameW = w; frameH = h; name = n;
        }
    }

    /** Worker-thread: decode source, downsample frames, composite onto background. */
    public static Prepared prepare(Path file) throws Exception {
        String lower = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String base = stripExt(file.getFileName().toString());

        List<BufferedImage> raw;
        int[] delays;
        // The GIF branch is chosen by extension only; any other file is read by ImageIO as one
        // frame shown for 1000 ms.
        if (lower.endsWith(".gif")) {
            GifDecoder.Result r = GifDecoder.read(file);
            raw = r.frames; delays = r.delaysMs;
        } else {
            BufferedImage img = ImageIO.read(file.toFile());
            if (img == null) throw new IllegalArgumentException("Unsupported image format");
            raw = List.of(img); delays = new int[]{1000};
        }
        // Reached when the GIF decoder returns no frames.
        if (raw.isEmpty()) throw new IllegalArgumentException("No frames decoded");

        // Downsample to <= MAX_FRAMES (pick frames + keep their durations).
        List<BufferedImage> pickSrc = new ArrayList<>();
        List<Integer> pickDelays = new ArrayList<>();
        // Frames are picked at evenly spaced indices, and each pick keeps only its own delay, so
        // the total play time shrinks. For example, 600 frames give step 2.5 and indices 0, 2, 5,
        // 7, ... up to 597. The delay index is clamped, so a delays array shorter than the frame
        // list reuses its last entry.
        if (raw.size() > MAX_FRAMES) {
            double step = raw.size() / (double) MAX_FRAMES;
            for (int i = 0; i < MAX_FRAMES; i++) {
                int idx = (int) (i * step);
                pickSrc.add(raw.get(idx));
                pickDelays.add(delays[Math.min(idx, delays.length - 1)]);
            }
        } else {
            for (int i = 0; i < raw.size(); i++) {
                pickSrc.add(raw.get(i));
                pickDelays.add(delays[Math.min(i, delays.length - 1)]);
            }
        }

        // Pick the largest supersampling factor whose frames fit the texture budget.
        int n = pickSrc.size();
        // Each frame costs 176s×166s×4 bytes. At s=4 that is 1,869,824 bytes, so up to 71 frames
        // fit in the budget; at s=3 up to 127 fit; at s=2 all 240 fit, so the fallback of 2 is
        // always within budget. For example, 100 frames fail at 4x, pass at 3x and give 528×498
        // frames.
        int ss = 2;
        for (int s : new int[]{4, 3, 2}) {
            long per = (long) (176 * s) * (166 * s) * 4L;
            if (per * n <= TEX_BUDGET) { ss = s; break; }
        }
        int w = 176 * ss, h = 166 * ss;

        List<BufferedImage> composed = new ArrayList<>(n);
        int[] durations = new int[n];
        for (int i = 0; i < n; i++) {
            composed.add(Overlay.composeImage(pickSrc.get(i), w, h));
            // Delays are floored at 20 ms, so a GIF delay of 0 or 10 plays for 20 ms.
            durations[i] = Math.max(20, pickDelays.get(i));
        }
        return new Prepared(composed, durations, w, h, base);
    }

    /** Worker-thread: persist composed frames + meta so the slot survives restart. */
    public static void persist(Prepared p, int slot) throws Exception {
        Path dir = slotDir(slot);
        // Old frame files are removed first, so a slot that earlier held more frames keeps none of
        // the extra PNGs.
        clearDir(dir);
        Files.createDirectories(dir);
        for (int i = 0; i < p.frames.size(); i++) {
            try (OutputStream os = Files.newOutputStream(dir.resolve(String.format("frame_%03d.png", i)))) {
                ImageIO.write(p.frames.get(i), "png", os);
            }
        }
        Properties props = new Properties();
        // optionFromDisk accepts only version "2" and discards any other slot.
        props.setProperty("v", "2");
        props.setProperty("name", p.name);
        props.setProperty("count", Integer.toString(p.frames.size()));
        props.setProperty("w", Integer.toString(p.frameW));
        props.setProperty("h", Integer.toString(p.frameH));
        StringBuilder sb = new StringBuilder();
        // Durations are joined with commas, e.g. 40,40,100, which optionFromDisk splits back into
        // an array.
        for (int i = 0; i < p.durationsMs.length; i++) { if (i > 0) sb.append(','); sb.append(p.durationsMs[i]); }
        props.setProperty("delays", sb.toString());
        try (OutputStream os = Files.newOutputStream(dir.resolve("meta.properties"))) {
            props.store(os, "Living Inventory media slot " + slot);
        }
    }

    /** Build the GifOption with a disk-load activator. Not registered yet. */
    public static GifOption buildOption(Prepared p, int slot) {
        int n = p.frames.size();
        Identifier[] ids = new Identifier[n];
        for (int i = 0; i < n; i++) ids[i] = frameId(slot, i);
        // A single frame gets null durations, so its option carries no timing.
        boolean single = (n == 1);
        GifOption opt = new GifOption(slotId(slot), p.name, ids,
                single ? null : p.durationsMs, p.frameW, p.frameH, false);
        // The activator reads the slot directory, so it depends on persist having written it.
        opt.setActivator(() -> LiveUploader.requestFromDisk(opt, slot));
        return opt;
    }

    /** Rebuild the option from a persisted slot, or null. */
    public static GifOption optionFromDisk(int slot) {
        if (!supported()) return null;
        try {
            Path dir = slotDir(slot);
            Path meta = dir.resolve("meta.properties");
            if (!Files.exists(meta)) return null;
            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(meta)) { p.load(in); }
            // A meta file with any other version makes the whole slot directory get deleted.
            if (!"2".equals(p.getProperty("v"))) { // older slot format — discard it
                clearDir(dir);
                try { Files.deleteIfExists(dir); } catch (Exception ex) {}
                return null;
            }
            String name = p.getProperty("name", "Custom");
            // A missing count gives 0 and no option; any parse failure below ends in the catch and
            // also returns null.
            int count = Integer.parseInt(p.getProperty("count", "0"));
            if (count <= 0) return null;
            // The default size of 352×332 equals the 2× supersampled frame size.
            int fw = Integer.parseInt(p.getProperty("w", Integer.toString(352)));
            int fh = Integer.parseInt(p.getProperty("h", Integer.toString(332)));
            int[] delays = null;
            String d = p.getProperty("delays", "");
            // An empty delays entry leaves delays null.
            if (!d.isEmpty()) {
                String[] parts = d.split(",");
                delays = new int[parts.length];
                for (int i = 0; i < parts.length; i++) delays[i] = Integer.parseInt(parts[i].trim());
            }
            Identifier[] ids = new Identifier[count];
            for (int i = 0; i < count; i++) ids[i] = frameId(slot, i);
            boolean single = (count == 1);
            GifOption opt = new GifOption(slotId(slot), name, ids, single ? null : delays, fw, fh, false);
            opt.setActivator(() -> LiveUploader.requestFromDisk(opt, slot));
            return opt;
        } catch (Exception e) {
            return null;
        }
    }

    /** Release this slot's GPU textures on the render thread (keeps disk). */
    public static void deactivate(int slot) {
        try {
            Minecraft mc = Minecraft.getInstance();
            // The release runs later on the client thread through execute; any failure while
            // queuing is ignored.
            if (mc != null) mc.execute(() -> destroySlotTextures(mc.getTextureManager(), slot));
        } catch (Throwable ignored) {}
    }

    /** Remove this slot entirely (GPU textures on the render thread + disk). */
    public static void deleteSlot(int slot) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) mc.execute(() -> destroySlotTextures(mc.getTextureManager(), slot));
        } catch (Throwable ignored) {}
        // Disk files are removed at once on the calling thread, while the texture release runs
        // later through the queued task.
        clearDir(slotDir(slot));
        try { Files.deleteIfExists(slotDir(slot)); } catch (Exception ignored) {}
    }

    static void destroySlotTextures(TextureManager tm, int slot) {
        // Every possible frame id is released, whatever count the slot has, and errors for
        // unregistered ids are swallowed.
        for (int i = 0; i < MAX_FRAMES; i++) {
            try { tm.release(frameId(slot, i)); } catch (Throwable ignored) {}
        }
    }

    /** Copies an ARGB image into a native texture, uploads it and registers it under {@code id}. */
    static void registerTexture(TextureManager tm, Identifier id, BufferedImage img, int slot, int idx) {
        int w = img.getWidth();
        int h = img.getHeight();
        // getRGB fills a row-major array, so pixel (x, y) is at y*w + x.
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        NativeImage ni = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                ni.setPixel(x, y, px[row + x]);
            }
        }
        // The label supplier names the texture after slot and index, e.g. livinginventory-s2-7.
        DynamicTexture tex = new DynamicTexture(() -> NS + "-s" + slot + "-" + idx, ni);
        tex.upload();
        tm.register(id, tex);
    }

    /**
     * Deletes only direct entries of dir; a missing directory is a no-op, and every error is
     * ignored.
     */
    private static void clearDir(Path dir) {
        try {
            if (!Files.exists(dir)) return;
            try (Stream<Path> s = Files.list(dir)) {
                s.forEach(f -> { try { Files.deleteIfExists(f); } catch (Exception ignored) {} });
            }
        } catch (Exception ignored) {}
    }

    /**
     * Requiring dot > 0 keeps names like ".gif" whole; "a.b.png" becomes "a.b".
     */
    private static String stripExt(String s) {
        int dot = s.lastIndexOf('.');
        return dot > 0 ? s.substring(0, dot) : s;
    }
}
