// Stand-in of the NeoForge 21.1 class, not NeoForge: only what QualeVo and the host call.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type { COMMON }
}
