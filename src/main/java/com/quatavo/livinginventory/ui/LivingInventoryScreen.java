package com.quatavo.livinginventory.ui;

import com.quatavo.livinginventory.GifOption;
import com.quatavo.livinginventory.Gifs;
import com.quatavo.livinginventory.media.LiveUploader;
import com.quatavo.livinginventory.media.MediaProcessor;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Selection panel: one button per entry (the selected one marked), a trash
 * icon button next to each custom one, Add, Done, and a pinned info line. All
 * buttons are disabled and close / Esc are blocked while an import is running
 * or the current entry is still loading, and re-enabled together afterwards.
 */
public class LivingInventoryScreen extends Screen {

    private static final Identifier TRASH =
            Identifier.fromNamespaceAndPath("livinginventory", "textures/gui/trash_icon.png");

    private final Screen parent;

    private volatile String status;  // null = idle; replaces info line
    private volatile boolean busy;   // true = importing; disables buttons

    /** Lock state seen at the last rebuild; used to detect transitions. */
    private boolean lastLocked;
    /**
     * Cleared in removed(). Background callbacks check it so they never rebuild a panel that is no
     * longer shown.
     */
    private volatile boolean shown;

    public LivingInventoryScreen(Screen parent) {
        super(Component.translatable("livinginventory.title"));
        this.parent = parent;
    }

    /**
     * True whenever the player can't interact: an import is running, or the
     * current entry is still loading.
     */
    private boolean locked() {
        GifOption c = Gifs.current();
        return busy || (c != null && c.isLoading());
    }

    @Override
    protected void init() {
        shown = true;
        // Remember the state so tick() can rebuild the moment it changes.
        boolean locked = locked();
        // Records the lock state this layout was built for. tick() rebuilds when locked() differs,
        // and the rebuild calls init() again, which refreshes it.
        lastLocked = locked;

        final int cx = this.width / 2;
        // The list top is at least 56 px down. extractRenderState repeats this to place the title
        // 38 px and the current name 24 px above it.
        int y = Math.max(56, this.height / 6);
        // A 220 px row splits into a 196 px name button, a 4 px gap and a 20 px trash button.
        final int rowW = 220, trashW = 20, gap = 4, nameW = rowW - trashW - gap;
        final int left = cx - rowW / 2;

        // "No effect"
        final boolean noneSel = Gifs.NONE.equals(Gifs.selectedId());
        Button none = Button.builder(Component.literal(noneSel ? "» " : "").append(Component.translatable("livinginventory.none")),
                        b -> { Gifs.select(Gifs.NONE); this.rebuildWidgets(); })
                .bounds(left, y, rowW, 20).build();
        none.active = !locked && !noneSel;
        this.addRenderableWidget(none);
        y += 24;

        // Custom entries: name button (click = apply) + trash icon to right.
        for (int i = 0; i < Gifs.maxSlots(); i++) {
            final GifOption o = Gifs.slot(i);
            if (o == null) continue;
            // Slot ids take the form "slot" plus the index. select, setSlot and this comparison
            // must all use that same form.
            final boolean sel = ("slot" + i).equals(Gifs.selectedId());
            final int slot = i;
            String label = pretty(o.name);
            Button sb = Button.builder(Component.literal(sel ? "» " + label : label),
                            b -> {
                                Gifs.select("slot" + slot);
                                // Starts loading the newly selected entry. While that entry
                                // reports isLoading(), locked() holds every button disabled.
                                GifOption cur = Gifs.current(); if (cur != null) cur.ensureLoading();
                                this.rebuildWidgets();
                            })
                    .bounds(left, y, nameW, 20).build();
            sb.active = !locked && !sel;
            this.addRenderableWidget(sb);

            IconButtonWidget del = new IconButtonWidget(left + nameW + gap, y, 20, TRASH,
                    b -> { Gifs.deleteSlot(slot); this.rebuildWidgets(); });
            del.setTooltip(Tooltip.create(Component.translatable("livinginventory.delete")));
            del.active = !locked;
            this.addRenderableWidget(del);
            y += 24;
        }

        // Add
        y += 8;
        boolean canImport = MediaProcessor.supported();
        boolean hasFree = Gifs.firstFreeSlot() >= 0;
        Button add = Button.builder(Component.translatable(canImport ? "livinginventory.add" : "livinginventory.status.macos"),
                        b -> pickCustom())
                .bounds(left, y, rowW, 20).build();
        // Add needs import support, a free slot and no lock.
        add.active = canImport && hasFree && !locked;
        this.addRenderableWidget(add);
        y += 28;

        // Done
        Button done = Button.builder(Component.translatable("livinginventory.done"), b -> this.onClose())
                .bounds(left, y, rowW, 20).build();
        done.active = !locked;
        this.addRenderableWidget(done);
    }

    private void pickCustom() {
        // Checked again here because a click can arrive before the buttons are rebuilt after a
        // state change.
        if (busy || locked()) return;  // shouldn't happen (button disabled), but guard
        final int slot = Gifs.firstFreeSlot();
        // A full set of slots reports the limit without entering the busy state.
        if (slot < 0) { status = Component.translatable("livinginventory.status.limit").getString(); return; }
        busy = true;
        final String choosing = Component.translatable("livinginventory.status.choosing").getString();
        status = choosing;
        this.rebuildWidgets();   // disable buttons while choosing
        // The dialog and media processing run off the render thread. Every UI change goes back
        // through ui(), and the daemon flag lets the game exit while the dialog is still open.
        Thread t = new Thread(() -> {
            try {
                String path = openDialog();
                // A null path means the dialog was cancelled or failed. Busy resets, the choosing status
                // clears (a failed dialog's message stays), and the rebuild happens only if the panel is still shown.
                if (path == null) { ui(() -> { if (choosing.equals(status)) status = null; busy = false; if (alive()) this.rebuildWidgets(); }); return; }
                ui(() -> status = Component.translatable("livinginventory.status.processing").getString());
                MediaProcessor.Prepared prepared = MediaProcessor.prepare(Path.of(path));
                MediaProcessor.persist(prepared, slot);
                ui(() -> {
                    try {
                        GifOption o = MediaProcessor.buildOption(prepared, slot);
                        Gifs.setSlot(slot, o);
                        Gifs.select("slot" + slot);
                        LiveUploader.requestFromImages(o, slot, prepared.frames.toArray(new BufferedImage[0]));
                        status = null;
                    } catch (Throwable e) {
                        status = Component.translatable("livinginventory.status.error", shortMessage(e)).getString();
                    }
                    // busy is cleared on both the success and error paths, so the lock always
                    // lifts once the import ends.
                    busy = false;
                    if (alive()) this.rebuildWidgets();
                });
            } catch (Throwable e) {
                ui(() -> {
                    status = Component.translatable("livinginventory.status.error", shortMessage(e)).getString();
                    busy = false;
                    if (alive()) this.rebuildWidgets();
                });
            }
        }, "LivingInventory-import");
        t.setDaemon(true);
        t.start();
    }

    /** true while the panel is still on screen (safe to touch UI state). */
    private boolean alive() { return this.minecraft != null && this.shown; }

    @Override public void removed() { this.shown = false; super.removed(); }

    /**
     * If minecraft is null, the runnable is dropped.
     */
    private void ui(Runnable r) { if (this.minecraft != null) this.minecraft.execute(r); }

    private static String shortMessage(Throwable e) {
        String m = e.getMessage();
        // Falls back to the class name when the message is null or empty, so an error never
        // displays as blank.
        return (m == null || m.isEmpty()) ? e.getClass().getSimpleName() : m;
    }

    private String openDialog() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Holds six patterns. flip() limits the buffer to the six written, so the dialog reads
            // exactly those.
            PointerBuffer filters = stack.mallocPointer(6);
            filters.put(stack.UTF8("*.gif"));
            filters.put(stack.UTF8("*.png"));
            filters.put(stack.UTF8("*.jpg"));
            filters.put(stack.UTF8("*.jpeg"));
            filters.put(stack.UTF8("*.bmp"));
            filters.put(stack.UTF8("*.webp"));
            filters.flip();
            String title = Component.translatable("livinginventory.dialog.title").getString();
            return TinyFileDialogs.tinyfd_openFileDialog(title, "", filters, "Images / GIF", false);
        } catch (Throwable e) {
            ui(() -> status = Component.translatable("livinginventory.status.dialog").getString());
            return null;
        }
    }

    private static String pretty(String raw) {
        if (raw == null) return "";
        // For example, "my_cool-gif " becomes "my cool gif", then "My Cool Gif".
        String s = raw.replace('_', ' ').replace('-', ' ').trim().replaceAll("\\s+", " ");
        // A name made only of separators or whitespace is returned unchanged.
        if (s.isEmpty()) return raw;
        StringBuilder b = new StringBuilder();
        for (String w : s.split(" ")) if (!w.isEmpty()) b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(' ');
        s = b.toString().trim();
        // Names over 26 characters keep 25 and gain an ellipsis, so a label never exceeds 26.
        if (s.length() > 26) s = s.substring(0, 25) + "\u2026";
        return s;
    }

    @Override public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        super.extractRenderState(extractor, mouseX, mouseY, delta);
        int top = Math.max(56, this.height / 6);
        extractor.centeredText(this.font, this.title, this.width / 2, top - 38, 0xFFFFFFFF);
        GifOption cur = Gifs.current();
        String curName = cur != null ? pretty(cur.name)
                : Component.translatable("livinginventory.current.none").getString();
        extractor.centeredText(this.font, Component.translatable("livinginventory.current", curName),
                this.width / 2, top - 24, 0xFFA0A0A0);

        // Pinned bottom info line: prefers busy status / loading progress; the
        // normal hint otherwise. Goldish while working, grey otherwise.
        Component bottom;
        // While importing, the busy status outranks loading progress. A leftover status, such as
        // an error, shows only after loading has finished.
        if (busy && status != null) {
            bottom = Component.literal(status);
        } else if (cur != null && cur.isLoading()) {
            bottom = Component.translatable("livinginventory.status.applying", cur.progressPercent());
        } else if (status != null) {
            bottom = Component.literal(status);
        } else {
            bottom = Component.translatable("livinginventory.hint");
        }
        // Gold while an import or load is in progress, grey otherwise (ARGB).
        int color = (cur != null && cur.isLoading()) || busy ? 0xFFFFD54A : 0xFF808080;
        extractor.centeredText(this.font, bottom, this.width / 2, this.height - 34, color);
    }

    @Override public void tick() {
        LiveUploader.tick();
        // Rebuild the buttons once whenever the lock state changes.
        if (this.locked() != this.lastLocked) this.rebuildWidgets();
    }

    /** Esc closes normally when unlocked; blocked while locked. */
    @Override public boolean shouldCloseOnEsc() { return !this.locked(); }

    /** Block any close path (Done, Esc, or the X) while locked. */
    @Override public void onClose() {
        if (this.locked()) return;
        this.minecraft.gui.setScreen(this.parent);
    }
}
