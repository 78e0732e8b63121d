// Stand-in of the NeoForge 21.1 class, not NeoForge: only what QualeVo and the host call.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod: its id and its config files under the game folder. */
public class ModContainer {
    private final String modId;
    private final Path gameDir;

    public ModContainer(String modId, Path gameDir) {
        this.modId = modId;
        this.gameDir = gameDir;
    }

    public String getModId() {
        return modId;
    }

    /** Loads config/&lt;fileName&gt; under the game folder into the spec. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        try {
            spec.load(gameDir.resolve("config").resolve(fileName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
