// Stand-in for NeoForge's ChunkEvent: a chunk of a level loads (newly generated or read back).
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk) {
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(LevelChunk chunk, boolean newChunk) {
            super(chunk);
            this.newChunk = newChunk;
        }

        /** Whether the chunk was just generated (not read back from the world's save). */
        public boolean isNewChunk() {
            return newChunk;
        }

        public Level getLevel() {
            return ((LevelChunk) getChunk()).getLevel();
        }
    }

    /** A chunk of a level unloads. */
    public static class Unload extends ChunkEvent {
        public Unload(ChunkAccess chunk) {
            super(chunk);
        }

        public Level getLevel() {
            return ((LevelChunk) getChunk()).getLevel();
        }
    }
}
