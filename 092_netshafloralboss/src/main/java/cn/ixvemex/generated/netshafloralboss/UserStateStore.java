package cn.ixvemex.generated.netshafloralboss;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * The story's state kept outside any world: one properties file, state.txt, in the user's
 * Documents/Netsha folder. Every read and change loads the file afresh, and a change writes it back,
 * so each call sees one consistent snapshot.
 */
final class UserStateStore {
    @FunctionalInterface
    interface Action<T> {
        T apply(Properties properties) throws IOException;
    }

    /**
     * Static, so every store in the process shares one lock, even stores over different folders.
     */
    private static final Object LOCK = new Object();
    private final Path file;

    UserStateStore(Path directory) {
        this.file = directory.resolve("state.txt");
    }

    static UserStateStore local() throws IOException {
        return new UserStateStore(DocumentDirectory.documents().resolve("Netsha"));
    }

    <T> T read(Action<T> action) throws IOException {
        synchronized (LOCK) {
            return action.apply(load());
        }
    }

    <T> T update(Action<T> action) throws IOException {
        synchronized (LOCK) {
            Properties properties = load();
            T result = action.apply(properties);
            write(properties);
            return result;
        }
    }

    private void write(Properties properties) throws IOException {
        Files.createDirectories(file.getParent());
        // Written to a sibling temp file and then moved over, so the state file is never seen
        // half-written; ATOMIC_MOVE throws where the file system cannot move atomically.
        Path temp = file.resolveSibling("state.txt.tmp");
        try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            properties.store(writer, "Netsha");
        }
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * The store always holds a current cycle, 0 until one is started, and its own id (store.id),
     * given and written when the store is first used, which worlds bound to it keep.
     */
    private Properties load() throws IOException {
        Properties properties = new Properties();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IllegalArgumentException error) {
                throw new IOException("Invalid state file", error);
            }
        }
        number(properties, "current", 0L);
        if (!properties.containsKey("store.id")) {
            properties.setProperty("store.id", java.util.UUID.randomUUID().toString());
            // A new id is written at once, even from read(), so every later load sees the same id.
            write(properties);
        }
        return properties;
    }

    /** The key's value as a number (the fallback when absent or unreadable), written back in normal form. */
    static long number(Properties properties, String key, long fallback) {
        long value;
        try {
            // A missing key reads as "", which fails to parse and gives the fallback; " 42 " gives
            // 42 and is stored back as "42".
            value = Long.parseLong(properties.getProperty(key, "").trim());
        } catch (NumberFormatException error) {
            value = fallback;
        }
        properties.setProperty(key, Long.toString(value));
        return value;
    }

    static Properties copy(Properties properties) {
        Properties copy = new Properties();
        // stringPropertyNames also takes keys from defaults and skips non-string entries, so the
        // copy holds plain strings only.
        for (String key : properties.stringPropertyNames()) {
            copy.setProperty(key, properties.getProperty(key));
        }
        return copy;
    }
}
