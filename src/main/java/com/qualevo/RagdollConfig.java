/*
 * Declares the mod's common config: a static initializer builds one ModConfigSpec holding a mob
 * blacklist, a ragdoll cap and a ragdoll lifetime, each with its default and validation. The two
 * helper methods read the loaded values through get(), so they are meant to be called only after
 * the config is registered and loaded.
 */
package com.qualevo;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config: blacklist, ragdoll cap and lifetime. The server checks the
 * blacklist before sending a ragdoll packet for a dying mob.
 */
public final class RagdollConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLACKLIST;
    public static final ModConfigSpec.IntValue MAX_RAGDOLLS;
    public static final ModConfigSpec.IntValue RAGDOLL_LIFETIME_SECONDS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Each entry must be a String that ResourceLocation.tryParse accepts; the default is an
        // empty list.
        BLACKLIST = builder
                .comment("Mobs that play the vanilla death animation instead of turning into a ragdoll.",
                        "Each entry MUST be a quoted entity ID string. Example:",
                        "  blacklist = [\"minecraft:villager\", \"minecraft:zombie\"]",
                        "Bare (unquoted) values such as [minecraft:zombie] are invalid TOML and will not load.")
                .defineListAllowEmpty(List.of("blacklist"),
                        () -> List.of(),
                        () -> "minecraft:zombie",
                        value -> value instanceof String s && ResourceLocation.tryParse(s) != null);

        // The 1 to 256 range keeps the cap at least 1.
        MAX_RAGDOLLS = builder
                .comment("Maximum number of ragdoll bodies that can exist in the world at once.",
                        "When the limit is reached, the oldest ragdoll is removed to make room.")
                .defineInRange("max_ragdolls", 32, 1, 256);

        RAGDOLL_LIFETIME_SECONDS = builder
                .comment("How long a ragdoll body stays in the world before disappearing, in seconds.")
                .defineInRange("ragdoll_lifetime_seconds", 12, 1, 600);

        SPEC = builder.build();
    }

    private RagdollConfig() {}

    /** True if the given entity's type ID appears in the blacklist. */
    public static boolean isBlacklisted(LivingEntity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // The match is on the full namespaced string, so an entry of "zombie" parses but never
        // equals "minecraft:zombie".
        return id != null && BLACKLIST.get().contains(id.toString());
    }

    /** Ragdoll lifetime converted from seconds to ticks. */
    public static int lifetimeTicks() {
        // Uses 20 ticks per second: the default 12 seconds gives 240 ticks, and the maximum 600
        // gives 12000, well within int range.
        return RAGDOLL_LIFETIME_SECONDS.get() * 20;
    }
}
