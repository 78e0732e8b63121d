// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** The default states of the blocks the host builds with. */
public final class Blocks {
    public static final BlockState AIR = new BlockState(false, new FluidState(Fluid.EMPTY, 0));
    public static final BlockState STONE = new BlockState(true, new FluidState(Fluid.EMPTY, 0));
    public static final BlockState WATER = new BlockState(false, new FluidState(Fluid.WATER, 8));

    private Blocks() {}
}
