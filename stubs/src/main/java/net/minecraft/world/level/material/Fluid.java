// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

/** A fluid and the tags it is in. */
public class Fluid {
    public static final Fluid EMPTY = new Fluid(Set.of());
    public static final Fluid WATER = new Fluid(Set.of(FluidTags.WATER));

    final Set<TagKey<Fluid>> tags;

    private Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
    }
}
