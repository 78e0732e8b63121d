// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;

/** A block state: a full solid cube or not, and the fluid it holds. */
public class BlockState {
    private final boolean solid;
    private final FluidState fluid;

    public BlockState(boolean solid, FluidState fluid) {
        this.solid = solid;
        this.fluid = fluid;
    }

    /** True for a full opaque cube. */
    public boolean isSolidRender(Level level, BlockPos pos) {
        return solid;
    }

    /** True when entities collide with it as a full cube. */
    public boolean isSolid() {
        return solid;
    }

    public FluidState getFluidState() {
        return fluid;
    }
}
