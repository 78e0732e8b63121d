// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

/** An item, known here by its id. */
public record Item(ResourceLocation id) {
}
