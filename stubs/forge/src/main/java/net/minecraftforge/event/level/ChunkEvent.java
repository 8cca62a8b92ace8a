// Stand-in for Forge's ChunkEvent: something happens to a chunk of a level; Load is posted when one is loaded.
package net.minecraftforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk, net.minecraft.world.level.LevelAccessor level) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk, net.minecraft.world.level.LevelAccessor level) {
            super(chunk, level);
        }
    }
}
