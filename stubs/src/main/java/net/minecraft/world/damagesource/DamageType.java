// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A kind of damage and the tags it is in. */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
