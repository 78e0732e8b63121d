// Stand-in of the game's class (Minecraft 1.21.1), not the game: only what QualeVo and the host call.
package net.minecraft.client;

/** How far the frame is between the last tick and the next. */
@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
