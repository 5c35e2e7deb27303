/*
 * Static registry of the animation options, kept in a fixed number of slots. The id of the
 * selected option is saved to a properties file in the loader's config directory. init fills every
 * slot from disk and then restores the selection, dropping it if its slot is empty. select and
 * deleteSlot change the selection and write it back. Selection ids are "slot" followed by the
 * index, or "none".
 */
package com.quatavo.livinginventory;

import com.quatavo.livinginventory.media.MediaProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class Gifs {

    public static final String NONE = "none";
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("livinginventory.properties");

    /**
     * Null entries are empty slots; count and firstFreeSlot scan for them.
     */
    private static final GifOption[] slots = new GifOption[MediaProcessor.MAX_SLOTS];
    private static String selectedId = NONE;

    private Gifs() {
    }

    public static int maxSlots() {
        return MediaProcessor.MAX_SLOTS;
    }

    public static GifOption slot(int i) {
        // i must lie in 0..maxSlots() - 1, or the array access throws.
        return slots[i];
    }

    public static int count() {
        int c = 0;
        for (GifOption o : slots) if (o != null) c++;
        return c;
    }

    public static int firstFreeSlot() {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) return i;
        // -1 means every slot is filled.
        return -1;
    }

    public static String selectedId() {
        return selectedId;
    }

    public static GifOption current() {
        // Null when nothing is selected, including "none", or when the named slot is empty.
        int s = slotIndexOf(selectedId);
        return s >= 0 ? slots[s] : null;
    }

    public static void select(String id) {
        for (int i = 0; i < slots.length; i++) {
            GifOption o = slots[i];
            // The newly selected slot and options that are not ready are left alone;
            // select("slot2") resets ready options in slots 0, 1, 3 and so on, but not in slot 2.
            if (o != null && o.isReady() && !("slot" + i).equals(id)) {
                MediaProcessor.deactivate(i);
                o.reset();
            }
        }
        selectedId = id;
        save();
    }

    public static void setSlot(int i, GifOption option) {
        slots[i] = option;
    }

    public static void deleteSlot(int i) {
        MediaProcessor.deleteSlot(i);
        slots[i] = null;
        // Stops the saved selection from naming a slot that no longer exists.
        if (selectedId.equals(MediaProcessor.slotId(i))) selectedId = NONE;
        save();
    }

    private static int slotIndexOf(String id) {
        if (id == null || !id.startsWith("slot")) return -1;
        try {
            // "slot12".substring(4) gives "12", so 12; an out-of-range or non-numeric suffix gives
            // -1.
            int i = Integer.parseInt(id.substring(4));
            return (i < 0 || i >= slots.length) ? -1 : i;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void init() {
        for (int i = 0; i < slots.length; i++) {
            // Slots are filled before the selection is read, so the check at the end sees which
            // slots exist.
            slots[i] = MediaProcessor.optionFromDisk(i);
        }
        // A missing key falls back to "none"; any read error is ignored and keeps the current
        // selection.
        try {
            if (Files.exists(CONFIG)) {
                Properties p = new Properties();
                try (InputStream in = Files.newInputStream(CONFIG)) {
                    p.load(in);
                }
                selectedId = p.getProperty("selected", NONE);
            }
        } catch (Exception ignored) {
        }
        int s = slotIndexOf(selectedId);
        // A stale selection becomes "none" in memory only; the file is rewritten on the next
        // select or delete.
        if (s < 0 || slots[s] == null) selectedId = NONE;
    }

    private static void save() {
        try {
            Properties p = new Properties();
            p.setProperty("selected", selectedId);
            // newOutputStream creates or truncates the file; write errors are ignored and leave
            // the in-memory selection unchanged.
            try (OutputStream out = Files.newOutputStream(CONFIG)) {
                p.store(out, "Living Inventory - selection");
            }
        } catch (Exception ignored) {
        }
    }
}
