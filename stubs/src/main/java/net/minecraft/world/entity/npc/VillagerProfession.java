// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.world.entity.npc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class VillagerProfession {
    public static final VillagerProfession NONE = register("none");
    public static final VillagerProfession FARMER = register("farmer");

    private static VillagerProfession register(String id) {
        return Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, id, new VillagerProfession());
    }
}
