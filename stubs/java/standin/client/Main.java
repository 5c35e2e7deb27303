package standin.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

/**
 * Stand-in for the game's start and client loop (the game can't be had here). Run with the loader stand-in's
 * agent (standin.loader.Agent), which has applied the mixins by then: creates each mod's "client" entrypoint,
 * ticks the client 20 times a second on its own thread, and runs the player's input, one command a line, on
 * the client thread: esc, inventory, click TEXT, click #N, show, wait MS, quit.
 */
public final class Main {

    private static boolean started;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String out = run(line.trim());
            if (out == null) break;
            if (!out.isEmpty()) System.out.println(out);
        }
        System.exit(0);
    }

    /** Initialises each client entrypoint once, then starts the client thread. */
    @SuppressWarnings("unchecked")
    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        for (Map<String, Object> mod : FabricLoader.getInstance().getMods()) {
            Map<String, Object> entrypoints = (Map<String, Object>) mod.getOrDefault("entrypoints", Map.of());
            // Only "client" entrypoints given as plain class names are run; Fabric Loader also
            // runs "main" entrypoints before them and accepts other notations such as method
            // references.
            for (Object name : (List<?>) entrypoints.getOrDefault("client", List.of())) {
                ((ClientModInitializer) Class.forName((String) name).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        // This loop only ticks and sleeps 50 ms each time; unlike the game's client loop, it draws
        // no frames and does not catch up on late ticks.
        Thread client = new Thread(() -> {
            while (true) {
                Minecraft.getInstance().tick();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Render thread");
        client.setDaemon(true);
        client.start();
    }

    /** Runs one command and returns what it prints, or null for quit. */
    public static String run(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "quit":
                return null;
            case "":
                return "";
            case "wait":
                Thread.sleep(Long.parseLong(arg));
                return "";
            default:
                FutureTask<String> task = new FutureTask<>(() -> command(words[0], arg));
                Minecraft.getInstance().execute(task);
                return task.get();
        }
    }

    private static String command(String name, String arg) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = minecraft.gui.screen;
        switch (name) {
            case "esc":
                if (screen == null) minecraft.gui.setScreen(new PauseScreen());
                else if (screen.shouldCloseOnEsc()) screen.onClose();
                return "";
            case "inventory":
                minecraft.gui.setScreen(new InventoryScreen());
                return "";
            case "click":
                Button target = screen == null ? null : find(screen.widgets, arg);
                if (target == null) return "no widget " + arg;
                return target.press() ? "" : "inactive: " + arg;
            case "show":
                return show(screen);
            default:
                return "unknown command: " + name;
        }
    }

    private static Button find(List<Button> widgets, String arg) {
        if (arg.matches("#\\d+")) {
            int n = Integer.parseInt(arg.substring(1));
            return n >= 1 && n <= widgets.size() ? widgets.get(n - 1) : null;
        }
        for (Button widget : widgets) if (widget.getMessage().getString().contains(arg)) return widget;
        return null;
    }

    private static String show(Screen screen) {
        if (screen == null) return "no screen";
        StringBuilder b = new StringBuilder("screen " + screen.getClass().getSimpleName() + " \"" + screen.title.getString() + "\"");
        for (int i = 0; i < screen.widgets.size(); i++) {
            Button widget = screen.widgets.get(i);
            b.append("\n#").append(i + 1).append(" \"").append(widget.getMessage().getString()).append("\" ")
                    .append(widget.active ? "active" : "inactive");
            if (widget.getTooltip() != null) b.append(" tooltip \"").append(widget.getTooltip().message().getString()).append('"');
        }
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
        screen.extractRenderState(frame, 0, 0, 0.0F);
        for (String line : frame.lines) b.append("\n  ").append(line);
        return b.toString();
    }
}
