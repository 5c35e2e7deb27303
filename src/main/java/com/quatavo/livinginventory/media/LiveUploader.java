/*
 * Uploads decoded frames as textures a few per client tick, for one option at a time.
 * requestFromImages queues a job at once. requestFromDisk reads a slot's frames on a daemon thread
 * and then queues the job on the client thread through Minecraft.execute. tick clears the slot's
 * old textures on the first batch and registers up to BATCH frames per call. It updates the
 * option's progress and marks the option ready once every frame is done. Queuing a job for a
 * different option cancels the current one and clears that option's loading flag.
 */
package com.quatavo.livinginventory.media;

import com.quatavo.livinginventory.GifOption;

import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;

public final class LiveUploader {

    /**
     * Ten frames take three ticks: 0-3, 4-7, then 8-9.
     */
    private static final int BATCH = 4;

    private static final class Job {
        final GifOption opt;
        final int slot;
        final BufferedImage[] imgs;
        int index;
        volatile boolean cancelled;

        Job(GifOption opt, int slot, BufferedImage[] imgs) {
            this.opt = opt;
            this.slot = slot;
            this.imgs = imgs;
        }
    }

    /**
     * At most one job at a time; set by the request paths and cleared by tick or on cancel.
     */
    private static volatile Job current;

    private LiveUploader() {
    }

    public static void requestFromImages(GifOption opt, int slot, BufferedImage[] imgs) {
        // Stops a load from restarting while it is in progress or already finished.
        if (opt.isReady() || opt.isLoading()) return;
        opt.setLoading(true);
        opt.setLoadedFrames(0);
        cancelCurrentIfDifferent(opt);
        current = new Job(opt, slot, imgs);
    }

    public static void requestFromDisk(GifOption opt, int slot) {
        if (opt.isReady() || opt.isLoading()) return;
        opt.setLoading(true);
        opt.setLoadedFrames(0);
        // Frames are read off the render thread; the upload job is then queued on the client thread
        Thread reader = new Thread(() -> {
            try {
                BufferedImage[] imgs = MediaProcessor.readSlotFrames(slot, opt.frameCount);
                Minecraft.getInstance().execute(() -> {
                    // If the option was reset or cancelled while its frames were being read, they
                    // are dropped.
                    if (!opt.isLoading()) return;
                    cancelCurrentIfDifferent(opt);
                    current = new Job(opt, slot, imgs);
                });
            } catch (Throwable t) {
                // Clearing loading lets a later ensureLoading call try again.
                opt.setLoading(false);
            }
        }, "LivingInventory-read-" + slot);
        reader.setDaemon(true);
        reader.start();
    }

    private static void cancelCurrentIfDifferent(GifOption opt) {
        Job c = current;
        if (c != null && c.opt != opt) {
            c.cancelled = true;
            // Clears the cancelled option's loading flag so a later request for it passes the
            // guard.
            c.opt.setLoading(false);
            current = null;
        }
    }

    public static void tick() {
        Job j = current;
        if (j == null) return;
        if (j.cancelled) {
            current = null;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        TextureManager tm = mc.getTextureManager();
        // Done once per job, before its first frame, so textures from an earlier load of this slot
        // are removed.
        if (j.index == 0) MediaProcessor.destroySlotTextures(tm, j.slot);
        int end = Math.min(j.index + BATCH, j.imgs.length);
        for (int i = j.index; i < end; i++) {
            // Null images are skipped but still counted toward progress.
            if (j.imgs[i] != null) {
                MediaProcessor.registerTexture(tm, MediaProcessor.frameId(j.slot, i), j.imgs[i], j.slot, i);
            }
        }
        j.index = end;
        j.opt.setLoadedFrames(end);
        if (end >= j.imgs.length) {
            // setReady(true) also clears loading.
            j.opt.setReady(true);
            current = null;
        }
    }
}
