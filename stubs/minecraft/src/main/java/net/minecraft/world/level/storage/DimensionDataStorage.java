// Stand-in for Minecraft's DimensionDataStorage: a world's saved data by name, kept in memory for
// the server's life, read from <world>/data/<name>.dat on first use and written back on save.
package net.minecraft.world.level.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = get(load, name);
        if (data != null) {
            return data;
        }
        T created = create.get();
        set(name, created);
        return created;
    }

    /** 1.21.5's form: the data of that type, read from its file with its codec, or made fresh. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(net.minecraft.world.level.saveddata.SavedDataType<T> type) {
        typed.put(type.id(), type);
        return (T) cache.computeIfAbsent(type.id(), name -> {
            File file = getDataFile(name);
            if (file.exists()) {
                try {
                    net.minecraft.nbt.Tag data = NbtIo.readCompressed(file).get("data");
                    Object raw = data instanceof net.minecraft.nbt.NumericTag number ? (Object) number.getAsLong()
                        : data instanceof net.minecraft.nbt.StringTag text ? text.getAsString() : data;
                    // The codec gets null ops, with a number tag passed as a long and a string tag
                    // as a String, unlike the game, which parses the stored tag with NBT ops.
                    return type.codec().parse(null, raw).result().orElseThrow();
                } catch (Exception e) {
                    LoggerFactory.getLogger(DimensionDataStorage.class).error("Error loading saved data: {}", name, e);
                }
            }
            return type.constructor().get();
        });
    }

    private final Map<String, net.minecraft.world.level.saveddata.SavedDataType<?>> typed = new HashMap<>();

    /** Writes data of a SavedDataType, under "data", with its codec, if it changed. */
    @SuppressWarnings("unchecked")
    private <T extends SavedData> void saveTyped(net.minecraft.world.level.saveddata.SavedDataType<T> type, SavedData data) {
        if (!data.isDirty()) {
            return;
        }
        // Encoding uses null ops, and the plain result is wrapped in a tag by its Java type, where
        // the game encodes straight to NBT.
        Object value = type.codec().encodeStart(null, (T) data).result().orElseThrow();
        CompoundTag root = new CompoundTag();
        if (value instanceof Boolean b) {
            root.putBoolean("data", b);
        } else if (value instanceof Integer i) {
            root.putInt("data", i);
        } else if (value instanceof Long l) {
            root.putLong("data", l);
        } else if (value instanceof net.minecraft.nbt.Tag tag) {
            root.put("data", tag);
        } else {
            root.putString("data", String.valueOf(value));
        }
        try {
            File file = getDataFile(type.id());
            file.getParentFile().mkdirs();
            NbtIo.writeCompressed(root, file);
        } catch (java.io.IOException e) {
            LoggerFactory.getLogger(DimensionDataStorage.class).error("Could not save data {}", type.id(), e);
        }
        data.setDirty(false);
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // The deserializer gets null registries in this stub, where the game passes the world's
        // registry lookup.
        return computeIfAbsent(tag -> factory.deserializer().apply(tag, null), factory.constructor(), name);
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(Function<CompoundTag, T> load, String name) {
        if (!cache.containsKey(name)) {
            cache.put(name, read(load, name));
        }
        return (T) cache.get(name);
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data != null && typed.containsKey(name)) {
                saveTyped(typed.get(name), data);
            } else if (data != null) {
                data.save(getDataFile(name));
            }
        });
    }

    private <T extends SavedData> T read(Function<CompoundTag, T> load, String name) {
        File file = getDataFile(name);
        if (!file.exists()) {
            return null;
        }
        try {
            return load.apply(NbtIo.readCompressed(file).getCompound("data"));
        } catch (Exception e) {
            LoggerFactory.getLogger(DimensionDataStorage.class).error("Error loading saved data: {}", name, e);
            return null;
        }
    }

    private File getDataFile(String name) {
        return new File(dataFolder, name + ".dat");
    }
}
