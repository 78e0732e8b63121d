// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A world: blocks (shared by the server and the client level) and the entities in it. */
public class Level {
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> blocks;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public Level(Map<BlockPos, BlockState> blocks, boolean isClientSide) {
        this.blocks = blocks;
        this.isClientSide = isClientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    /** The shapes of the solid blocks that overlap the box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    AABB cube = new AABB(x, y, z, x + 1, y + 1, z + 1);
                    if (getBlockState(new BlockPos(x, y, z)).isSolid() && cube.intersects(box)) {
                        shapes.add(new VoxelShape(List.of(cube)));
                    }
                }
            }
        }
        return shapes;
    }

    /**
     * Walks the ray block by block from its start to its end and stops at the first solid block
     * it enters, with the face it came in through. The block it starts in is not hit.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {context.to.x - from.x, context.to.y - from.y, context.to.z - from.z};
        int[] cell = {Mth.floor(from.x), Mth.floor(from.y), Mth.floor(from.z)};
        int[] step = new int[3];
        double[] next = new double[3];
        double[] stepT = new double[3];
        for (int a = 0; a < 3; a++) {
            step[a] = delta[a] > 0 ? 1 : delta[a] < 0 ? -1 : 0;
            stepT[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta[a]);
            next[a] = step[a] > 0 ? (cell[a] + 1 - start[a]) / delta[a]
                    : step[a] < 0 ? (start[a] - cell[a]) / -delta[a] : Double.POSITIVE_INFINITY;
        }
        Direction[][] faces = {{Direction.EAST, Direction.WEST}, {Direction.UP, Direction.DOWN},
                {Direction.SOUTH, Direction.NORTH}};
        while (true) {
            int a = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            double t = next[a];
            if (t > 1.0) {
                return new BlockHitResult(context.to, null, true);
            }
            cell[a] += step[a];
            next[a] += stepT[a];
            if (getBlockState(new BlockPos(cell[0], cell[1], cell[2])).isSolid()) {
                // Entered through the face that looks back along the step.
                Direction face = faces[a][step[a] > 0 ? 1 : 0];
                return new BlockHitResult(from.add(delta[0] * t, delta[1] * t, delta[2] * t), face, false);
            }
        }
    }
}
