// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_EXPLOSION = TagKey.create("is_explosion");
    public static final TagKey<DamageType> IS_FALL = TagKey.create("is_fall");

    private DamageTypeTags() {}
}
