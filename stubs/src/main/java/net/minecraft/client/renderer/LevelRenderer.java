// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LevelRenderer {
    private LevelRenderer() {}

    /**
     * Packed light (block light in bits 4-7, sky light in bits 20-23). There are no light
     * sources here: sky light is 15 where no solid block stands at or above the position, else 0.
     */
    public static int getLightColor(Level level, BlockPos pos) {
        for (int y = pos.getY(); y < 320; y++) {
            BlockPos at = new BlockPos(pos.getX(), y, pos.getZ());
            if (level.getBlockState(at).isSolidRender(level, at)) {
                return 0;
            }
        }
        return 15 << 20;
    }
}
