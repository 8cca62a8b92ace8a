// Stand-in for Xaero's World Map AbstractHighlighter: what the map asks a highlighter per region and chunk.
package xaero.map.highlight;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class AbstractHighlighter {
    protected final boolean coveringOutsideDiscovered;

    protected AbstractHighlighter(boolean coveringOutsideDiscovered) {
        this.coveringOutsideDiscovered = coveringOutsideDiscovered;
    }

    public abstract boolean regionHasHighlights(ResourceKey<Level> dim, int regionX, int regionZ);

    public abstract int calculateRegionHash(ResourceKey<Level> dim, int regionX, int regionZ);

    public abstract Component getChunkHighlightSubtleTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ);

    public abstract Component getChunkHighlightBluntTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ);

    public abstract void addMinimapBlockHighlightTooltips(List<Component> tooltips, ResourceKey<Level> dim, int blockX, int blockY, int blockZ);
}
