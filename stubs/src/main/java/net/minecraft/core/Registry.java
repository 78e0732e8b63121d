// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Values by id and ids by value. */
public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public static <T, V extends T> V register(Registry<T> registry, String path, V value) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    /** The id of a registered value, else null. */
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    /** The value of an id, else null. */
    public T get(ResourceLocation id) {
        return byId.get(id);
    }
}
