// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;

public final class DamageTypes {
    public static final DamageType GENERIC = new DamageType("generic", Set.of());
    public static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    public static final DamageType ARROW = new DamageType("arrow", Set.of());
    public static final DamageType EXPLOSION = new DamageType("explosion", Set.of(DamageTypeTags.IS_EXPLOSION));
    public static final DamageType FALL = new DamageType("fall", Set.of(DamageTypeTags.IS_FALL));
    public static final DamageType CACTUS = new DamageType("cactus", Set.of());

    private DamageTypes() {}
}
