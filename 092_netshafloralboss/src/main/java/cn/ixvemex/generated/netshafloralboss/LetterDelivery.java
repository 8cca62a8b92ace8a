/*
 * Writes a letter file into a desktop directory at most once per id, tracked by marker files in a
 * "netsha-letters" records directory. deliver checks the ".sent" marker first. If no ".written"
 * receipt exists, it creates the letter and then the receipt, and it writes ".sent" only after
 * both. Every file is opened with CREATE_NEW and forced to disk, and a file this code created is
 * deleted if the write throws. RETRY covers every state deliver does not settle, including
 * existing targets and missing desktops.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

final class LetterDelivery {
    enum Result { SENT, ALREADY_SENT, RETRY }

    static Path records(Path game) throws IOException {
        Path directory = game.resolve("netsha-letters");
        // A symbolic link is rejected before createDirectories, so records never go through a
        // link.
        if (Files.isSymbolicLink(directory)) throw new IOException("Letter directory is a symbolic link");
        Files.createDirectories(directory);
        return directory;
    }

    static boolean exists(Path path) {
        return Files.exists(path, LinkOption.NOFOLLOW_LINKS);
    }

    static void create(Path path, String text) throws IOException {
        boolean created = false;
        try (FileChannel out = FileChannel.open(path, StandardOpenOption.WRITE, StandardOpenOption.CREATE_NEW)) {
            // CREATE_NEW throws FileAlreadyExistsException before this flag is set, so the cleanup
            // below deletes only a file this call created.
            created = true;
            ByteBuffer bytes = StandardCharsets.UTF_8.encode(text);
            while (bytes.hasRemaining()) out.write(bytes);
            // Passing true also flushes metadata before the channel closes.
            out.force(true);
        } catch (IOException failure) {
            if (created) {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException cleanup) {
                    failure.addSuppressed(cleanup);
                }
            }
            throw failure;
        }
    }

    static boolean createLetter(Path target, String body) throws IOException {
        try {
            create(target, body);
            return true;
        } catch (FileAlreadyExistsException conflict) {
            return false;
        }
    }

    static Path child(Path directory, String filename) throws IOException {
        Path name = Path.of(filename);
        // Only one plain name component is accepted, so "../x", "a/b", "." and absolute paths all
        // fail, and the result stays inside directory.
        if (name.isAbsolute() || name.getNameCount() != 1 || filename.equals(".")
                || filename.equals("..") || filename.contains("/") || filename.contains("\\")) {
            throw new IOException("Invalid local letter filename");
        }
        return directory.resolve(name);
    }

    // A ".written" receipt marks the desktop file as created, ".sent" marks the delivery as finished
    static Result deliver(Path directory, String id, Path desktop, String filename, String body) throws IOException {
        Path sent = child(directory, id + ".sent");
        Path receipt = child(directory, id + ".written");
        if (exists(sent)) {
            // A ".sent" path that exists but is not a regular file, such as a directory or link,
            // gives RETRY.
            return Files.isRegularFile(sent, LinkOption.NOFOLLOW_LINKS) ? Result.ALREADY_SENT : Result.RETRY;
        }
        // When the receipt already exists, the desktop write is skipped and only ".sent" is
        // created. This finishes a delivery that stopped between the two markers.
        if (!Files.isRegularFile(receipt, LinkOption.NOFOLLOW_LINKS)) {
            if (exists(receipt) || desktop == null || !Files.isDirectory(desktop)) return Result.RETRY;
            Path target = child(desktop, filename);
            if (!createLetter(target, body)) return Result.RETRY;
            try {
                create(receipt, "Written successfully\n");
            } catch (IOException failure) {
                try {
                    // The letter is removed only if it still holds exactly this body, so a file
                    // changed in the meantime is kept.
                    if (Files.isRegularFile(target, LinkOption.NOFOLLOW_LINKS)
                            && Files.readString(target, StandardCharsets.UTF_8).equals(body)) {
                        Files.delete(target);
                    }
                } catch (IOException cleanup) {
                    failure.addSuppressed(cleanup);
                }
                throw failure;
            }
        }
        // If ".sent" appeared in the meantime, CREATE_NEW throws and the IOException reaches the
        // caller.
        create(sent, "Sent successfully\n");
        return Result.SENT;
    }

    private LetterDelivery() {}
}
