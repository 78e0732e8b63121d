// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public void putFloat(String key, float value) {
        tags.put(key, value);
    }

    /** 0 when the key is missing or holds no number, as the game reads it. */
    public float getFloat(String key) {
        return tags.get(key) instanceof Number n ? n.floatValue() : 0.0F;
    }
}
