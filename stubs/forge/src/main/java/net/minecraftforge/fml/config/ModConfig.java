// Stand-in for Forge's ModConfig: one config file of a mod, loaded from the config folder (written
// with its defaults where missing) when it is registered.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public ModConfig(Type type, ForgeConfigSpec spec, net.minecraftforge.fml.ModContainer container, String fileName) {
        this(type, spec, container.getModId(), fileName);
    }

    /** The file as it was last read, to notice when it changes (Forge watches the file). */
    private CommentedFileConfig data;
    private Path file;
    private String loadedText;

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public Type getType() {
        return type;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    /** Reads the TOML file in the folder, mends and saves it when something was missing or invalid, and hands it to the spec. */
    public void load(Path folder) {
        file = folder.resolve(fileName);
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // kept open, as Forge does, for the spec's save() to write back
        data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        read();
    }

    private void read() {
        data.load();
        if (spec.correct(data)) {
            data.save();
        }
        spec.acceptConfig(data);
        loadedText = text();
    }

    /** Reads the file again when it changed since it was last read (saved from the game or edited); true when so. */
    public boolean reloadIfChanged() {
        if (data == null || text().equals(loadedText)) {
            return false;
        }
        read();
        return true;
    }

    private String text() {
        try {
            return Files.exists(file) ? Files.readString(file) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the values held now (set in game) back to the file. */
    public void save() {
        spec.save();
    }

    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
