/*
 * Runs three layout generators offline against an in-memory DungeonLayout sink and writes the
 * results to one directory per layout. Each layout fills a (2·radius+1)² × height grid of palette
 * indices. The grid, the palette, the distinct metadata strings and the bounds are each saved as a
 * separate file.
 */
package cn.ixvemex.generated.moded266e74;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.function.Consumer;

/**
 * 导出三座地标的布局体素、方块调色板、元数据与边界，供离线检查。
 */
public final class LandmarkLayoutExport {
    private LandmarkLayoutExport() {}

    public static void main(String[] args) throws IOException {
        // The first argument, if given, sets the output root.
        exportAll(Path.of(args.length > 0 ? args[0] : ".work/landmark-layouts"));
    }

    public static void exportAll(Path root) throws IOException {
        export(root.resolve("yeti"), 34, -8, 47, YetiCourtLayout::generate);
        export(root.resolve("maze"), 49, -38, 12, MinotaurCourtLayout::generate);
        export(root.resolve("knight"), 56, -40, 12, KnightCourtLayout::generate);
    }

    private static void export(Path path, int radius, int bottom, int top,
                               Consumer<DungeonLayout> gen) throws IOException {
        Files.createDirectories(path);
        // For yeti, n = 69 and h = 56, giving 266,616 cells.
        int n = radius * 2 + 1;
        int h = top - bottom + 1;
        short[] voxels = new short[n * n * h];
        ArrayList<String> palette = new ArrayList<>();
        // Index 0 is cave_air, so cells no generator writes stay cave_air because the array starts
        // zeroed.
        palette.add("minecraft:cave_air");
        LinkedHashSet<String> metadata = new LinkedHashSet<>();
        gen.accept(new DungeonLayout((x, y, z, state, data) -> {
            if (y < bottom || y > top) {
                throw new IllegalArgumentException("建筑高度越界：" + path + " " + y);
            }
            // Palette indices follow first-seen order; the short cast allows at most 32767
            // distinct states.
            int index = palette.indexOf(state);
            if (index < 0) {
                index = palette.size();
                palette.add(state);
            }
            // Cells are stored X-major, then Z, then Y: ((x+r)·n + z + r)·h + y - bottom.
            voxels[((x + radius) * n + z + radius) * h + y - bottom] = (short) index;
            if (!data.isEmpty()) metadata.add(data);
        }, -radius, radius, -radius, radius, 17L));
        // Two little-endian bytes per cell, in array order.
        ByteBuffer buf = ByteBuffer.allocate(voxels.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short v : voxels) buf.putShort(v);
        Files.write(path.resolve("layout.bin"), buf.array());
        Files.write(path.resolve("palette.txt"), palette);
        Files.write(path.resolve("metadata.txt"), metadata);
        // Holds min and max for both X and Z, then bottom and top.
        Files.writeString(path.resolve("bounds.txt"),
                (-radius) + " " + radius + " " + bottom + " " + top);
    }
}
