// Stand-in for Minecraft's Util: the game's clock, memoized functions.
package net.minecraft;

public final class Util {
    /**
     * Always UNKNOWN here, where the game detects the system it runs on.
     */
    private static final OS PLATFORM = OS.UNKNOWN;

    private Util() {
    }

    /** The system the game runs on. */
    public static OS getPlatform() {
        return PLATFORM;
    }

    /** A system, which opens links and folders in its own programs: the stand-in tells the console what it opened. */
    public enum OS {
        UNKNOWN;

        public void openUri(java.net.URI uri) {
            standin.Output.line("Opened " + uri);
        }

        public void openUri(String uri) {
            openUri(java.net.URI.create(uri));
        }

        public void openFile(java.io.File file) {
            openUri(file.toURI());
        }
    }

    /** The function, each answer kept for its argument after the first call. */
    public static <T, R> java.util.function.Function<T, R> memoize(java.util.function.Function<T, R> function) {
        java.util.Map<T, R> cache = new java.util.concurrent.ConcurrentHashMap<>();
        return key -> cache.computeIfAbsent(key, function);
    }

    /** The object after the initializer has set it up (part 003). */
    public static <T> T make(T object, java.util.function.Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    /** The pool for file reads that may wait. */
    public static java.util.concurrent.Executor nonCriticalIoPool() {
        return java.util.concurrent.ForkJoinPool.commonPool();
    }
}
