// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

/** A fluid with its amount, 8 for a source block. */
public class FluidState {
    private final Fluid fluid;
    private final int amount;

    public FluidState(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.tags.contains(tag);
    }

    /** Surface height inside the block: 1 under more of the same fluid, else amount / 9. */
    public float getHeight(Level level, BlockPos pos) {
        FluidState above = level.getFluidState(pos.above());
        return fluid != Fluid.EMPTY && above.fluid == fluid ? 1.0F : amount / 9.0F;
    }
}
