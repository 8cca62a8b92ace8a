// Stand-in for Minecraft's SavedData: a world's own data that a mod keeps, written when dirty.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import org.slf4j.LoggerFactory;

public abstract class SavedData {
    private boolean dirty;

    /** The 1.20 form; 1.21 data writes through save(tag, registries) instead. */
    public CompoundTag save(CompoundTag tag) {
        return save(tag, null);
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes nothing here; Minecraft makes this abstract.
        return tag;
    }

    /** How 1.21 data is made fresh and read back. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
        /** 1.21's full form, with the data fixer's type (the stand-in upgrades no data). */
        public Factory(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, net.minecraft.util.datafix.DataFixTypes type) {
            this(constructor, deserializer);
        }
    }

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Writes the data, under "data", to its file if it changed since the last save. */
    public void save(File file) {
        if (!isDirty()) {
            return;
        }
        CompoundTag root = new CompoundTag();
        // No DataVersion is written beside it here, unlike Minecraft.
        root.put("data", save(new CompoundTag()));
        try {
            file.getParentFile().mkdirs();
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            LoggerFactory.getLogger(SavedData.class).error("Could not save data {}", this, e);
        }
        setDirty(false);
    }
}
