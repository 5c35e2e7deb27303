package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's texture manager (the game can't be had here): textures by id; release closes one. */
public final class TextureManager {

    private final Map<Identifier, DynamicTexture> textures = new ConcurrentHashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        DynamicTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(Identifier id) {
        DynamicTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    public DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
