// Stand-in for FML's ModConfig: one config file of a mod, loaded from the config folder (written
// with its defaults where missing) when it is registered.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import net.neoforged.fml.ModContainer;

public final class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return fileName;
    }

    /** Reads the TOML file in the folder, mends and saves it when something was missing or invalid, and hands it to the spec. */
    public void load(Path folder) {
        Path file = folder.resolve(fileName);
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            data.load();
            if (spec.correct(data)) {
                data.save();
            }
            // a copy in the file's order, with its comments, for save() to write back
            CommentedConfig loaded = TomlFormat.newConfig(LinkedHashMap::new);
            loaded.putAll(data);
            loaded.putAllComments(data);
            spec.acceptConfig(new LoadedConfig(loaded, file));
        }
    }

    private record LoadedConfig(CommentedConfig config, Path file) implements IConfigSpec.ILoadedConfig {
        @Override
        public void save() {
            TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
        }
    }

    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
