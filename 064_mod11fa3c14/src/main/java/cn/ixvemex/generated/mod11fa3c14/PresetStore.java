package cn.ixvemex.generated.mod11fa3c14;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The book's command presets in config/qianqiu_book/instruction.json, in list order; an absent file
 * is an empty list.
 */
public final class PresetStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Empty until a read or write fails. A later success never clears it.
     */
    private static String lastError = "";

    private PresetStore() {
    }

    public record Preset(String name, String command, boolean pinned) {
        public Preset(String name, String command) {
            this(name, command, false);
        }
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("qianqiu_book").resolve("instruction.json");
    }

    /** Reads the file anew; an unreadable file gives an empty list and sets lastError. */
    public static List<Preset> reload() {
        Path file = file();
        if (!Files.exists(file)) {
            // Each call returns a new mutable list, so callers may edit it freely.
            return new ArrayList<>();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            List<Preset> presets = GSON.fromJson(reader, new TypeToken<List<Preset>>() { }.getType());
            // An empty or "null" JSON document gives null here, which is read as an empty list.
            return presets == null ? new ArrayList<>() : new ArrayList<>(presets);
        } catch (IOException | RuntimeException e) {
            lastError = e.getMessage();
            return new ArrayList<>();
        }
    }

    /** Writes the list; false (and lastError set) when it could not be written. */
    public static boolean save(List<Preset> presets) {
        Path file = file();
        try {
            // Creates config/qianqiu_book on the first save. A directory standing at the file's
            // path makes the write throw, and save returns false.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(presets, writer);
            }
            return true;
        } catch (IOException e) {
            lastError = e.toString();
            return false;
        }
    }

    public static String lastError() {
        return lastError;
    }
}
