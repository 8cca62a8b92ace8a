// Stand-in for Minecraft's ChunkStatus: how far a chunk is generated (the stand-in's are all FULL).
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus();
    public static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus();
    public static final ChunkStatus FEATURES = new ChunkStatus();
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {
    }
}
