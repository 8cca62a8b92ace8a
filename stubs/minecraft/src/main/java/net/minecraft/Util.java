// Stand-in for Minecraft's Util: the game's clock.
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    /** The pool for file reads that may wait. */
    public static java.util.concurrent.Executor nonCriticalIoPool() {
        return java.util.concurrent.ForkJoinPool.commonPool();
    }
}
