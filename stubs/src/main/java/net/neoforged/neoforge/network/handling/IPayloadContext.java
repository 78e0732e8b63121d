// Stand-in of the NeoForge 21.1 class, not NeoForge: only what QualeVo and the host call.
package net.neoforged.neoforge.network.handling;

/** What a payload handler gets beside the payload. */
public interface IPayloadContext {
    /** Runs the task on the receiving side's main thread, at its next tick. */
    void enqueueWork(Runnable task);
}
