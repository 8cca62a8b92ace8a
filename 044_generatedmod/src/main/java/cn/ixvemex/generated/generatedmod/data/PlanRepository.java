/*
 * Keeps plan profiles as pretty-printed UTF-8 JSON files named <id>.json in a plans folder under
 * custom_world_planner in the Forge config directory. loadAll parses every such file through read,
 * while load, save and delete each touch one file whose id must first pass isSafeId. Profiles are
 * normalized after reading and before writing. I/O and parse failures are logged and come back as
 * an empty result or false.
 */
package cn.ixvemex.generated.generatedmod.data;

import cn.ixvemex.generated.generatedmod.GeneratedMod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

public final class PlanRepository {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DIRECTORY_NAME = "custom_world_planner";

    private PlanRepository() {
    }

    /**
     * Creating the directory first lets a fresh install return an empty list. A file that read
     * rejects is left out, and if listing fails, the profiles gathered so far are still sorted and
     * returned. Sorting ignores case, so "alpha" comes before "Beta".
     */
    public static List<PlanProfile> loadAll() {
        Path directory = directory();
        List<PlanProfile> profiles = new ArrayList<>();
        try {
            Files.createDirectories(directory);
            try (Stream<Path> paths = Files.list(directory)) {
                // The suffix check also skips the .json.tmp files that save writes, so a
                // half-finished save is never loaded.
                paths.filter(path -> path.getFileName().toString().endsWith(".json"))
                        .forEach(path -> read(path).ifPresent(profiles::add));
            }
        } catch (Exception exception) {
            GeneratedMod.LOGGER.error("无法读取自定义世界规划方案", exception);
        }
        profiles.sort(Comparator.comparing(profile -> profile.name, String.CASE_INSENSITIVE_ORDER));
        return profiles;
    }

    public static Optional<PlanProfile> load(String id) {
        if (!isSafeId(id)) {
            return Optional.empty();
        }
        return read(directory().resolve(id + ".json"));
    }

    /**
     * Like load and delete, the id is pattern-checked here after normalize; an id that fails the
     * pattern returns false without touching the disk.
     */
    public static boolean save(PlanProfile profile) {
        profile.normalize();
        if (!isSafeId(profile.id)) {
            return false;
        }
        Path directory = directory();
        Path target = directory.resolve(profile.id + ".json");
        // The temporary file sits beside the target, so the move below stays within one directory.
        Path temporary = directory.resolve(profile.id + ".json.tmp");
        try {
            Files.createDirectories(directory);
            // Write to a temporary file first so a failed write never truncates the existing plan
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                GSON.toJson(profile, writer);
            }
            try {
                // ATOMIC_MOVE is tried first; the plain replacing move runs only when the file
                // system refuses it.
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (Exception exception) {
            GeneratedMod.LOGGER.error("无法保存规划方案 {}", profile.name, exception);
            // Removing the temporary file keeps stray .tmp files from piling up; an error here is
            // ignored, so the original failure still yields false.
            try {
                Files.deleteIfExists(temporary);
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    public static boolean delete(PlanProfile profile) {
        if (profile == null || !isSafeId(profile.id)) {
            return false;
        }
        try {
            // deleteIfExists gives false when no file existed, so a missing plan reports false
            // just like an invalid id or an I/O error.
            return Files.deleteIfExists(directory().resolve(profile.id + ".json"));
        } catch (Exception exception) {
            GeneratedMod.LOGGER.error("无法删除规划方案 {}", profile.name, exception);
            return false;
        }
    }

    /**
     * Returns empty for a missing path or a directory, for JSON that Gson maps to null, and for
     * any read or parse error, which is logged as a warning rather than an error.
     */
    private static Optional<PlanProfile> read(Path path) {
        if (!Files.isRegularFile(path)) {
            return Optional.empty();
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            PlanProfile profile = GSON.fromJson(reader, PlanProfile.class);
            if (profile == null) {
                return Optional.empty();
            }
            profile.normalize();
            return Optional.of(profile);
        } catch (Exception exception) {
            GeneratedMod.LOGGER.warn("忽略无法读取的规划方案文件 {}", path.getFileName(), exception);
            return Optional.empty();
        }
    }

    // Only hex digits and dashes are allowed, so an id can never leave the plans directory
    private static boolean isSafeId(String id) {
        // matches needs the whole string to fit, at 16 to 64 characters; a 36-character UUID such
        // as 123e4567-e89b-12d3-a456-426614174000 passes, while "../x" or an empty string fails.
        return id != null && id.matches("[0-9a-fA-F-]{16,64}");
    }

    private static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve(DIRECTORY_NAME).resolve("plans");
    }
}
