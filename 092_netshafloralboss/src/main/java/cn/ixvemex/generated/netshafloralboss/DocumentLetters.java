/*
 * Keeps letter-delivery and companion-memory state in a UserStateStore, keyed by cycle and letter
 * id. open returns the local store after a one-time migration of an old netsha-letters folder
 * under the game directory. Delivery takes two store updates. prepare records an intent, meaning
 * the target path and body. deliver then writes the file and marks it sent, so an interrupted
 * delivery resumes with the same target and text. loadCompanion tags the data with the cycle it
 * was read in, and saveCompanion drops the save if that cycle has since changed.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Properties;

final class DocumentLetters {
    static UserStateStore open(Path game) throws IOException {
        UserStateStore store = UserStateStore.local();
        migrate(store, game);
        return store;
    }

    static void migrate(UserStateStore store, Path game) throws IOException {
        store.update(properties -> {
            // The letters.migrated marker limits migration to one run. It is set even when there
            // is no legacy folder or current is non-zero.
            if (properties.containsKey("letters.migrated")) return null;
            Path dir = game.resolve("netsha-letters");
            // A symbolic link in place of the folder throws IOException, which propagates out of
            // open.
            if (Files.isSymbolicLink(dir)) throw new IOException("Invalid legacy letter directory");
            // Legacy files are imported only while current is 0 or absent, and always under cycle
            // 0 keys.
            if (Files.isDirectory(dir) && UserStateStore.number(properties, "current", 0L) == 0) {
                try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
                    for (Path file : files) {
                        // Entries that are not regular files, links included, are skipped.
                        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) continue;
                        String name = file.getFileName().toString();
                        // Any single file over 256 KiB aborts the whole migration.
                        if (Files.size(file) > 256 * 1024) throw new IOException("Invalid legacy letter ledger");
                        if (name.endsWith(".sent") || name.endsWith(".written")) {
                            // For example, letter-1.sent becomes letters.sent.0.letter-1=true.
                            String id = name.substring(0, name.lastIndexOf('.'));
                            properties.setProperty("letters.sent.0." + id, "true");
                        } else if (name.matches("(bloom-letter|letter-[123])\\.pending")) {
                            String id = name.substring(0, name.lastIndexOf('.'));
                            String value = Files.readString(file, StandardCharsets.UTF_8).trim();
                            // A pending file must hold an integer after trimming. For example, "
                            // 42\n" is stored as "42", and "x" aborts the migration.
                            try { Integer.parseInt(value); } catch (NumberFormatException error) {
                                throw new IOException("Invalid pending letter", error);
                            }
                            properties.setProperty("letters.pending.0." + id, value);
                        } else if (name.matches("[0-9a-fA-F-]{36}-[0-9]{10}\\.properties")) {
                            // The 11-character .properties suffix is cut, so the companion key
                            // ends in the ten digits; the file text is stored unparsed.
                            properties.setProperty("companion." + name.substring(0, name.length() - 11),
                                    Files.readString(file, StandardCharsets.UTF_8));
                        }
                    }
                }
            }
            properties.setProperty("letters.migrated", "true");
            return null;
        });
    }

    private static boolean eligible(Properties properties, long cycle, String id) throws IOException {
        // Because && binds tighter than ||, a letter is eligible in the current cycle, or, for
        // bloom-letter only, in an older cycle that still has a pending entry.
        return UserStateStore.number(properties, "current", 0L) == cycle
                || id.equals("bloom-letter")
                && properties.containsKey("letters.pending." + cycle + "." + id);
    }

    static boolean prepare(UserStateStore store, long cycle, String id, Path desktop, String filename, String body)
            throws IOException {
        return store.update(properties -> {
            String sent = "letters.sent." + cycle + "." + id;
            String intent = "letters.intent." + cycle + "." + id;
            // A sent flag or a recorded intent returns true without checking anything else, so
            // repeated calls keep the first target and body.
            if (properties.containsKey(sent) || properties.containsKey(intent + ".path")) return true;
            if (!eligible(properties, cycle, id) || desktop == null || !Files.isDirectory(desktop)) return false;
            Path target = LetterDelivery.child(desktop, filename).toAbsolutePath().normalize();
            // An existing target is never overwritten; the false result makes deliver answer
            // RETRY.
            if (LetterDelivery.exists(target)) return false;
            properties.setProperty(intent + ".path", target.toString());
            properties.setProperty(intent + ".body", body);
            return true;
        });
    }

    static LetterDelivery.Result deliver(UserStateStore store, long cycle, String id, Path desktop,
            String filename, String body) throws IOException {
        // Success here means either the letter is already sent or an intent is on record; the
        // second update re-checks eligibility before writing.
        if (!prepare(store, cycle, id, desktop, filename, body)) return LetterDelivery.Result.RETRY;
        return store.update(properties -> {
            String key = "letters.sent." + cycle + "." + id;
            String intent = "letters.intent." + cycle + "." + id;
            if (properties.containsKey(key)) return LetterDelivery.Result.ALREADY_SENT;
            if (!eligible(properties, cycle, id) || !properties.containsKey(intent + ".path")) {
                return LetterDelivery.Result.RETRY;
            }
            Path target = Path.of(properties.getProperty(intent + ".path"));
            String text = properties.getProperty(intent + ".body");
            if (text == null) return LetterDelivery.Result.RETRY;
            // The letter counts as delivered when createLetter succeeds, or when a regular file
            // already at the target holds exactly the intended UTF-8 bytes, which covers a write
            // that finished before the sent flag was stored.
            if (LetterDelivery.createLetter(target, text)
                    || Files.isRegularFile(target, LinkOption.NOFOLLOW_LINKS)
                    && Files.size(target) == text.getBytes(StandardCharsets.UTF_8).length
                    && Files.readString(target, StandardCharsets.UTF_8).equals(text)) {
                properties.setProperty(key, "true");
                // Clearing the intent after setting sent sends later calls straight to
                // ALREADY_SENT.
                properties.remove(intent + ".path");
                properties.remove(intent + ".body");
                return LetterDelivery.Result.SENT;
            }
            return LetterDelivery.Result.RETRY;
        });
    }

    static Properties loadCompanion(UserStateStore store, String key) throws IOException {
        return store.read(properties -> {
            // A retired key yields null instead of data.
            if (properties.containsKey("retired." + key)) return null;
            Properties data = new Properties();
            String raw = properties.getProperty("companion." + key, "");
            try (Reader reader = new StringReader(raw)) { data.load(reader); }
            catch (IllegalArgumentException error) { throw new IOException("Invalid companion memory", error); }
            // _cycle records current at load time so saveCompanion can compare it.
            data.setProperty("_cycle", properties.getProperty("current"));
            return data;
        });
    }

    static void saveCompanion(UserStateStore store, String key, Properties data) throws IOException {
        store.update(properties -> {
            if (properties.containsKey("retired." + key)
                    || !properties.getProperty("current").equals(data.getProperty("_cycle"))) {
                return null;
            }
            // The copy is altered instead of data, so the caller's data keeps its _cycle for later
            // saves.
            Properties copy = UserStateStore.copy(data);
            copy.remove("_cycle");
            StringWriter writer = new StringWriter();
            copy.store(writer, "Netsha companion memory");
            properties.setProperty("companion." + key, writer.toString());
            return null;
        });
    }

    private DocumentLetters() {
    }
}
