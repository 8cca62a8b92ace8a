// Stand-in for Xaero's World Map ChunkHighlighter: a highlighter that colours whole chunks.
package xaero.map.highlight;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class ChunkHighlighter extends AbstractHighlighter {
    protected ChunkHighlighter(boolean coveringOutsideDiscovered) {
        super(coveringOutsideDiscovered);
    }

    public abstract boolean chunkIsHighlit(ResourceKey<Level> dim, int chunkX, int chunkZ);

    /** Fill, then the north, east, south and west edge colours, or null for none. */
    protected abstract int[] getColors(ResourceKey<Level> dim, int chunkX, int chunkZ);
}
