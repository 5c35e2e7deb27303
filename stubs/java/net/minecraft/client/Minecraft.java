package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Stand-in for the Minecraft client (the game can't be had here): the task queue of the client thread, the
 * texture manager and the open screen. Something else (the game stand-in's Main) calls tick() 20 times a second.
 */
public final class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Queues the task for the client thread; it runs on the next tick. Safe from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** One client tick: the queued tasks, then the END_CLIENT_TICK listeners, then the open screen's tick(). */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
        if (gui.screen != null) gui.screen.tick();
    }
}
