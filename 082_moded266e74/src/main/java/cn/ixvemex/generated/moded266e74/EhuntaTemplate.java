/*
 * Parses the tower's structure NBT files from the classpath and indexes their blocks by 32-block
 * region, so a caller fetches only the blocks near one spot. Each Variant loads its own file on
 * its first cell lookup, swaps known unregistered palette blocks for registered ones, and keeps
 * the unmodifiable result for later lookups. savedVariant maps a stored version number back to a
 * Variant.
 */
package cn.ixvemex.generated.moded266e74;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Utility for parsing the ehunta tower structure NBT templates (versions 2 and 5).
 */
public final class EhuntaTemplate {
    public static final int WIDTH = 180;
    public static final int HEIGHT = 180;
    public static final int DEPTH = 180;
    // 32-block region index avoids scanning every template block for each chunk.
    public static final int CELL = 32;
    /**
     * EhuntaTerrain.originY subtracts this row, so template row 2, not row 0, lands GAP blocks
     * above the highest forest block.
     */
    public static final int MIN_BLOCK_Y = 2;
    public static final int BOSS_X = 59;
    public static final int BOSS_Y = 56;
    public static final int BOSS_Z = 85;
    public static final String RESOURCE = "/data/twilight_forest_reviving_ancient_buildings/structures/ehunta5.nbt";

    /**
     * Template version enum.
     */
    public enum Variant {
        /**
         * Arguments in order: version, size X/Y/Z, boss X/Y/Z, then minX, minZ, maxX, maxZ;
         * EHUNTA2 is 150x160x150 with the boss at Z 70.
         */
        EHUNTA2(2, 150, 160, 150,
                BOSS_X, BOSS_Y, 70, 2, 0, 116, 149),
        EHUNTA5(5, WIDTH, HEIGHT, DEPTH,
                BOSS_X, BOSS_Y, BOSS_Z, 0, 4, 116, 166);

        public final int version;
        public final int width;
        public final int height;
        public final int depth;
        public final int bossX;
        public final int bossY;
        public final int bossZ;
        public final int minX;
        public final int minZ;
        public final int maxX;
        public final int maxZ;
        /**
         * Blocks keyed by cellKey, null until the first successful load; volatile so a thread that
         * reads the map also sees its fully built contents.
         */
        private volatile Map<Integer, List<Entry>> cells;

        Variant(int version, int width, int height, int depth, int bossX, int bossY, int bossZ,
                int minX, int minZ, int maxX, int maxZ) {
            this.version = version;
            this.width = width;
            this.height = height;
            this.depth = depth;
            this.bossX = bossX;
            this.bossY = bossY;
            this.bossZ = bossZ;
            this.minX = minX;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxZ = maxZ;
        }

        public String resource() {
            return "/data/twilight_forest_reviving_ancient_buildings/structures/ehunta" + version + ".nbt";
        }

        /**
         * Returns the blocks in the 32-block region holding template-local (x, y, z), or an empty
         * list. The double-checked lock on this constant lets only one thread parse at a time and
         * stops parsing once a load succeeds; if load throws, cells stays null and the next call
         * retries.
         */
        public List<Entry> cell(int x, int y, int z) {
            var loaded = cells;
            if (loaded == null) {
                synchronized (this) {
                    loaded = cells;
                    if (loaded == null) {
                        cells = loaded = load(this);
                    }
                }
            }
            return loaded.getOrDefault(cellKey(x, y, z), List.of());
        }
    }

    private EhuntaTemplate() {
    }

    public record Entry(int x, int y, int z, BlockState state, CompoundTag data) {
    }

    /**
     * Encodes the region as decimal digits x*100 + y*10 + z, so keys stay distinct only while each
     * quotient is 0 to 9, covering coordinates 0 to 319. Example: the boss at (59, 56, 85) gives
     * 100 + 10 + 2 = 112.
     */
    public static int cellKey(int x, int y, int z) {
        return (x / CELL) * 100 + (y / CELL) * 10 + z / CELL;
    }

    /**
     * Restore the template variant from an old saved tower.
     */
    public static Variant savedVariant(CompoundTag tag) {
        // A tag failing the TemplateVersion check is read as version 2; stored values other than 2
        // or 5 throw IllegalArgumentException.
        if (!tag.m_128441_("TemplateVersion")) {
            return Variant.EHUNTA2;
        }
        return switch (tag.m_128451_("TemplateVersion")) {
            case 2 -> Variant.EHUNTA2;
            case 5 -> Variant.EHUNTA5;
            default -> throw new IllegalArgumentException("\u672a\u77e5\u7684\u6076\u9b42\u9ad8\u5854\u6a21\u677f\u7248\u672c");
        };
    }

    /**
     * Builds a fresh palette tag for one of three known block names; any other name throws
     * IOException, which load rethrows as IllegalStateException. The lamp replacement is forced
     * lit, the slab takes the original's Properties, and the bookshelf gets none.
     */
    static CompoundTag fallbackState(CompoundTag original) throws IOException {
        final var replacement = switch (original.m_128461_("Name")) {
            case "alexscaves:radon_lamp_red" -> "minecraft:redstone_lamp";
            case "metus_oblita:depthstone_brick_slab" -> "minecraft:deepslate_brick_slab";
            case "lightmanscurrency:bookshelf_trader_dark_oak" -> "twilightforest:canopy_bookshelf";
            default -> throw new IOException("\u7ed3\u6784\u65b9\u5757\u672a\u6ce8\u518c\uff1a" + original.m_128461_("Name"));
        };
        var state = new CompoundTag();
        state.m_128359_("Name", replacement);
        if (replacement.equals("minecraft:redstone_lamp")) {
            var props = new CompoundTag();
            props.m_128359_("lit", "true");
            state.m_128365_("Properties", props);
        } else if (replacement.equals("minecraft:deepslate_brick_slab")) {
            state.m_128365_("Properties", original.m_128469_("Properties").m_6426_());
        }
        return state;
    }

    /**
     * Palette entries are resolved once, in palette order, so each block's state index picks its
     * BlockState directly. A missing file, size mismatch, unknown block or out-of-range position
     * raises IOException, wrapped as IllegalStateException so cell() needs no checked exception.
     */
    private static Map<Integer, List<Entry>> load(Variant variant) {
        try (InputStream in = EhuntaTemplate.class.getResourceAsStream(variant.resource())) {
            if (in == null) {
                throw new IOException("\u7f3a\u5c11 " + variant.resource());
            }
            CompoundTag root = NbtIo.m_128939_(in);
            var size = root.m_128437_("size", 3);
            // Rejects a file whose declared size differs from the variant's, before any block is
            // read.
            if (size.size() != 3 || size.m_128763_(0) != variant.width
                    || size.m_128763_(1) != variant.height || size.m_128763_(2) != variant.depth) {
                throw new IOException("\u9ad8\u5854 NBT \u5c3a\u5bf8\u4e0d\u7b26\uff1a" + variant.resource());
            }

            ListTag palette = root.m_128437_("palette", 10);
            List<BlockState> states = new ArrayList<>();
            List<Boolean> fallback = new ArrayList<>();
            for (int i = 0; i < palette.size(); i++) {
                CompoundTag name = palette.m_128728_(i).m_6426_();
                // Names the registry check rejects go through fallbackState; the missing flag is
                // stored per palette index for the block loop.
                boolean missing = !BuiltInRegistries.f_256975_.m_7804_(
                        new ResourceLocation(name.m_128461_("Name")));
                if (missing) {
                    name = fallbackState(name);
                }
                states.add(NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), name));
                // Replaced blocks do not carry over the original block entity data.
                fallback.add(missing);
            }

            Map<Integer, List<Entry>> grouped = new HashMap<>();
            ListTag blocks = root.m_128437_("blocks", 10);
            for (int i = 0; i < blocks.size(); i++) {
                CompoundTag block = blocks.m_128728_(i);
                ListTag pos = block.m_128437_("pos", 3);
                int x = pos.m_128763_(0);
                int y = pos.m_128763_(1);
                int z = pos.m_128763_(2);
                int index = block.m_128451_("state");
                if (x < 0 || x >= variant.width || y < 0 || y >= variant.height
                        || z < 0 || z >= variant.depth) {
                    throw new IOException("\u7ed3\u6784\u65b9\u5757\u8d85\u51fa\u58f0\u660e\u8303\u56f4");
                }
                // Entry.data is null unless the block has an nbt compound and its palette entry
                // was not replaced.
                CompoundTag data = block.m_128425_("nbt", 10) && !fallback.get(index)
                        ? block.m_128469_("nbt").m_6426_() : null;
                grouped.computeIfAbsent(cellKey(x, y, z), ignored -> new ArrayList<>())
                        .add(new Entry(x, y, z, states.get(index), data));
            }
            // Region lists and then the map become unmodifiable before being published through the
            // volatile field.
            grouped.replaceAll((ignored, list) -> List.copyOf(list));
            return Map.copyOf(grouped);
        } catch (IOException exception) {
            throw new IllegalStateException("\u52a0\u8f7d\u6076\u9b42\u9ad8\u5854\u7ed3\u6784\u5931\u8d25", exception);
        }
    }
}
