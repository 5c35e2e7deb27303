/*
 * Holds one animation's frame texture ids and per-frame timings, plus a load state (loading flag,
 * frames loaded, ready flag) kept in volatile fields so other threads can update it. frameAt turns
 * a clock time in milliseconds into the frame to draw. While the option is not ready, frameAt
 * returns null and runs the task given to setActivator.
 */
package com.quatavo.livinginventory;

import net.minecraft.resources.Identifier;

public final class GifOption {

    /**
     * Per-frame duration used when durationsMs is null, so such an animation loops every
     * frameCount * 50 ms.
     */
    private static final int UNIFORM_MS = 50;

    public final String id;
    public final String name;
    public final int frameCount;

    public final Identifier[] ids;
    public final int[] durationsMs;
    public final int frameW;
    public final int frameH;

    /**
     * Loop length: each duration counts as at least 1 ms and the sum as at least 1, so the modulo
     * in frameAt never divides by zero; durations {0, 40} give 1 + 40 = 41.
     */
    private final long totalMs;

    private volatile boolean ready;
    private volatile boolean loading;
    private volatile int loadedFrames;

    private Runnable activator;

    public GifOption(String id, String name, Identifier[] ids, int[] durationsMs,
                     int frameW, int frameH, boolean ready) {
        this.id = id;
        this.name = name;
        this.ids = ids;
        this.frameCount = ids.length;
        this.durationsMs = durationsMs;
        this.frameW = frameW;
        this.frameH = frameH;
        this.ready = ready;
        // An option built ready counts every frame as loaded, so loadedFrames agrees with isReady.
        this.loadedFrames = ready ? ids.length : 0;
        long t = 0;
        if (durationsMs != null) for (int d : durationsMs) t += Math.max(1, d);
        else t = (long) frameCount * UNIFORM_MS;
        this.totalMs = Math.max(1, t);
    }

    public void setActivator(Runnable activator) {
        this.activator = activator;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLoading() {
        return loading;
    }

    public int loadedFrames() {
        return loadedFrames;
    }

    public int progressPercent() {
        if (ready) return 100;
        if (frameCount <= 0) return 0;
        // Capped at 99 so only the ready flag reports 100; 7 of 8 frames gives 700 / 8 = 87.
        return Math.min(99, (loadedFrames * 100) / frameCount);
    }

    public void setLoading(boolean v) {
        this.loading = v;
    }

    public void setLoadedFrames(int v) {
        this.loadedFrames = v;
    }

    public void setReady(boolean v) {
        this.ready = v;
        if (v) this.loading = false;
    }

    public void reset() {
        this.ready = false;
        this.loading = false;
        this.loadedFrames = 0;
    }

    public void ensureLoading() {
        // Repeated calls from frameAt run the task again while neither flag is set, so this guard
        // depends on the task setting loading.
        if (ready || loading) return;
        // Read once into a local so the null check and the run see the same task.
        Runnable task = activator;
        if (task != null) {
            try {
                // Failures are swallowed so a draw call never throws; if loading stays unset, a
                // later frameAt call runs the task again.
                task.run();
            } catch (Throwable ignored) {
            }
        }
    }

    public Identifier frameAt(long nowMs) {
        if (!ready) {
            ensureLoading();
            return null;
        }
        if (frameCount <= 0) return null;
        if (durationsMs == null) {
            // Three frames at nowMs 220 give 220 % 150 = 70, then 70 / 50 = 1, so frame 1.
            int idx = (int) ((nowMs % ((long) frameCount * UNIFORM_MS)) / UNIFORM_MS);
            // A negative nowMs gives a negative remainder in Java, so it falls back to frame 0.
            if (idx < 0 || idx >= frameCount) idx = 0;
            return ids[idx];
        }
        // Durations {100, 50} give a total of 150; at nowMs 560, t = 110, which goes to 10 after
        // frame 0 and to -40 after frame 1, so frame 1 is returned.
        long t = nowMs % totalMs;
        for (int i = 0; i < frameCount; i++) {
            t -= Math.max(1, durationsMs[i]);
            if (t < 0) return ids[i];
        }
        return ids[frameCount - 1];
    }
}
