// Stand-in for Minecraft's Util: the game's clock, memoized functions.
package net.minecraft;

public final class Util {
    private Util() {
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

    private static final OS PLATFORM = new OS();

    /** The desktop the game runs on, which opens files and links in their programs. */
    public static OS getPlatform() {
        return PLATFORM;
    }

    /** The stand-in's desktop opens nothing: it keeps what it was asked to open, for the host to read. */
    public static final class OS {
        public final java.util.List<String> opened = new java.util.ArrayList<>();

        public void openUri(String uri) {
            opened.add(uri);
        }

        public void openFile(java.io.File file) {
            opened.add(file.toURI().toString());
        }
    }
}
