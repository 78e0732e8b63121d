// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class VillagerType {
    public static final VillagerType PLAINS = Registry.register(BuiltInRegistries.VILLAGER_TYPE, "plains", new VillagerType());
}
