package net.minecraft.network.chat;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for Minecraft's text component (the game can't be had here): a literal or a translation key with
 * arguments, followed by appended components. Keys resolve against each loaded mod's
 * assets/&lt;id&gt;/lang/en_us.json; an unknown key shows the key.
 */
public final class Component {

    private static Map<String, String> language;

    private final String text;
    private final Object[] args;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], false);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, true);
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public String getString() {
        // Arguments are filled in with String.format, which accepts any Java format; the game
        // substitutes only %s and %n$s placeholders.
        StringBuilder b = new StringBuilder(translatable ? String.format(Locale.ROOT, language().getOrDefault(text, text), args) : text);
        for (Component sibling : siblings) b.append(sibling.getString());
        return b.toString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (Map<String, Object> mod : FabricLoader.getInstance().getMods()) {
                InputStream in = Component.class.getClassLoader().getResourceAsStream("assets/" + mod.get("id") + "/lang/en_us.json");
                if (in == null) continue;
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    Map<?, ?> entries = new Gson().fromJson(reader, Map.class);
                    entries.forEach((k, v) -> language.put((String) k, (String) v));
                } catch (Exception e) {
                    throw new IllegalStateException("Unreadable language file of " + mod.get("id"), e);
                }
            }
        }
        return language;
    }
}
