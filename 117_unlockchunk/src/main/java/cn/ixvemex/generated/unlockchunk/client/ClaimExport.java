/*
 * Writes the client's known claimed chunks to a folder under the game directory as a JSON listing,
 * a PNG overlay and a BlueMap marker config, plus a readme with the counts. export is the entry
 * point: it creates the folder and writes the JSON first and the readme last, and writes the PNG
 * and BlueMap files only when the set of all chunks is non-empty. Chunks travel as packed longs
 * that ChunkPos decodes. components groups chunks that touch along an edge, and Bounds turns each
 * group's chunk rectangle into block coordinates for both the JSON regions and the BlueMap shapes.
 * Any IO or unchecked failure is caught and reported through Result instead of being thrown.
 */
package cn.ixvemex.generated.unlockchunk.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Exports the client-side claimed-chunk cache to claims.json / .png / bluemap-markers.conf / README.txt. */
@OnlyIn(Dist.CLIENT)
final class ClaimExport {
    private ClaimExport() {}

    /** Export folder, relative to the game directory (= the .minecraft root). */
    static final String FOLDER = "config/chunk_survival";
    /**
     * Blocks per chunk side; used for every chunk-to-block conversion and written out as the JSON
     * chunk_size.
     */
    private static final int CHUNK = 16;
    /** PNG side length cap. */
    private static final int PNG_MAX = 2048;

    /**
     * folder is the resolved path whether or not writing succeeded, and count is always
     * all.size(). error is empty on success and holds String.valueOf of the caught exception on
     * failure.
     */
    record Result(boolean ok, String folder, int count, String error) {}

    static Result export(Set<Long> all, Set<Long> mine) {
        Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve(FOLDER);
        try {
            Files.createDirectories(dir);
            writeJson(dir.resolve("claims.json"), all, mine);
            // On an empty set, boundsOf returns Integer.MAX_VALUE minimums and Integer.MIN_VALUE
            // maximums, which give no usable image size or marker shape, so these two files are
            // skipped.
            if (!all.isEmpty()) {
                writePng(dir.resolve("claims_overlay.png"), all, mine);
                writeBlueMap(dir.resolve("bluemap-markers.conf"), all, mine);
            }
            writeReadme(dir.resolve("README.txt"), all.size(), mine.size());
            return new Result(true, dir.toString(), all.size(), "");
        } catch (IOException | RuntimeException e) {
            return new Result(false, dir.toString(), all.size(), String.valueOf(e));
        }
    }

    // ---- connected components + bounds ----

    /** An axis-aligned chunk-coordinate rectangle, inclusive on both ends. */
    private record Bounds(int minCx, int minCz, int maxCx, int maxCz) {
        int blockMinX() { return minCx * CHUNK; }
        int blockMinZ() { return minCz * CHUNK; }
        int blockMaxX() { return (maxCx + 1) * CHUNK; }
        int blockMaxZ() { return (maxCz + 1) * CHUNK; }
    }

    /**
     * Single min/max pass over the decoded positions. Callers only pass non-empty sets, because an
     * empty one leaves the sentinel extremes in place.
     */
    private static Bounds boundsOf(Set<Long> chunks) {
        int minCx = Integer.MAX_VALUE, minCz = Integer.MAX_VALUE;
        int maxCx = Integer.MIN_VALUE, maxCz = Integer.MIN_VALUE;
        for (long l : chunks) {
            ChunkPos pos = new ChunkPos(l);
            minCx = Math.min(minCx, pos.x);
            minCz = Math.min(minCz, pos.z);
            maxCx = Math.max(maxCx, pos.x);
            maxCz = Math.max(maxCz, pos.z);
        }
        return new Bounds(minCx, minCz, maxCx, maxCz);
    }

    /** Split the chunks into 4-connected components, editing a scratch copy. */
    private static List<Set<Long>> components(Set<Long> chunks) {
        List<Set<Long>> out = new ArrayList<>();
        Set<Long> left = new HashSet<>(chunks);
        while (!left.isEmpty()) {
            // The seed is whichever chunk the HashSet yields first; output order comes only from
            // the sort below.
            long seed = left.iterator().next();
            Deque<Long> queue = new ArrayDeque<>();
            Set<Long> component = new HashSet<>();
            queue.add(seed);
            // The seed is removed before the loop so that a neighbour can't queue it a second
            // time.
            left.remove(seed);
            while (!queue.isEmpty()) {
                long current = queue.poll();
                component.add(current);
                ChunkPos pos = new ChunkPos(current);
                long[] neighbours = {
                        ChunkPos.asLong(pos.x - 1, pos.z), ChunkPos.asLong(pos.x + 1, pos.z),
                        ChunkPos.asLong(pos.x, pos.z - 1), ChunkPos.asLong(pos.x, pos.z + 1)
                };
                for (long next : neighbours) {
                    // Set.remove returns true only when the chunk was still unvisited, so it acts
                    // as the visited check and the dequeue guard at once. Each chunk is therefore
                    // queued exactly once.
                    if (left.remove(next)) queue.add(next);
                }
            }
            out.add(component);
        }
        // west to east, then north to south
        out.sort(Comparator.comparingInt(s -> boundsOf(s).blockMinX() * 100000 + boundsOf(s).blockMinZ()));
        return out;
    }

    // ---- claims.json ----

    private static void writeJson(Path file, Set<Long> all, Set<Long> mine) throws IOException {
        // The capacity is a rough guess of about 40 characters per chunk entry plus the header;
        // StringBuilder grows if it is exceeded.
        StringBuilder sb = new StringBuilder(128 + all.size() * 40);
        sb.append("{\n");
        sb.append("  \"format\": \"chunk_survival_claims\",\n");
        sb.append("  \"version\": 1,\n");
        // The dimension is fixed text and doesn't depend on the chunks passed in.
        sb.append("  \"dimension\": \"minecraft:overworld\",\n");
        sb.append("  \"chunk_size\": ").append(CHUNK).append(",\n");
        sb.append("  \"note\": \"x/z 为区块坐标（1 区块 = 16 格）；mine=true 表示这块地由导出者本人买下；")
          .append("block 坐标 = 区块坐标 * 16。\",\n");
        sb.append("  \"count\": ").append(all.size()).append(",\n");
        sb.append("  \"count_mine\": ").append(mine.size()).append(",\n");
        // The bounds object is left out entirely for an empty set, so readers must treat it as
        // optional.
        if (!all.isEmpty()) {
            Bounds b = boundsOf(all);
            sb.append("  \"bounds\": {")
              .append("\"min_chunk_x\": ").append(b.minCx())
              .append(", \"min_chunk_z\": ").append(b.minCz())
              .append(", \"max_chunk_x\": ").append(b.maxCx())
              .append(", \"max_chunk_z\": ").append(b.maxCz())
              .append(", \"min_block_x\": ").append(b.blockMinX())
              .append(", \"min_block_z\": ").append(b.blockMinZ())
              .append(", \"max_block_x\": ").append(b.blockMaxX())
              .append(", \"max_block_z\": ").append(b.blockMaxZ())
              .append("},\n");
        }
        sb.append("  \"regions\": [");
        List<Set<Long>> parts = all.isEmpty() ? List.of() : components(all);
        for (int i = 0; i < parts.size(); i++) {
            Set<Long> part = parts.get(i);
            Bounds b = boundsOf(part);
            int own = 0;
            // mine_chunks counts only this component's chunks that also appear in mine.
            for (long l : part) if (mine.contains(l)) own++;
            // A newline before the first entry and a comma plus newline before each later one
            // keeps trailing commas out of the array.
            sb.append(i == 0 ? "\n" : ",\n");
            sb.append("    {\"min_chunk_x\": ").append(b.minCx())
              .append(", \"min_chunk_z\": ").append(b.minCz())
              .append(", \"max_chunk_x\": ").append(b.maxCx())
              .append(", \"max_chunk_z\": ").append(b.maxCz())
              .append(", \"min_block_x\": ").append(b.blockMinX())
              .append(", \"min_block_z\": ").append(b.blockMinZ())
              .append(", \"max_block_x\": ").append(b.blockMaxX())
              .append(", \"max_block_z\": ").append(b.blockMaxZ())
              .append(", \"chunks\": ").append(part.size())
              .append(", \"mine_chunks\": ").append(own)
              .append("}");
        }
        // An empty array closes on the same line as "[]"; otherwise the bracket goes on its own
        // indented line.
        sb.append(parts.isEmpty() ? "],\n" : "\n  ],\n");
        sb.append("  \"chunks\": [");
        List<ChunkPos> list = new ArrayList<>();
        for (long l : all) list.add(new ChunkPos(l));
        // Rows north to south, then west to east within a row; for example (5,-1) comes before
        // (-3,0), because z=-1 sorts before z=0.
        list.sort(Comparator.<ChunkPos>comparingInt(p -> p.z).thenComparingInt(p -> p.x));
        for (int i = 0; i < list.size(); i++) {
            ChunkPos pos = list.get(i);
            sb.append(i == 0 ? "\n" : ",\n");
            sb.append("    {\"x\": ").append(pos.x)
              .append(", \"z\": ").append(pos.z)
              .append(", \"mine\": ").append(mine.contains(pos.toLong()))
              .append("}");
        }
        sb.append(list.isEmpty() ? "]\n" : "\n  ]\n");
        sb.append("}\n");
        Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
    }

    // ---- claims_overlay.png ----

    private static void writePng(Path file, Set<Long> all, Set<Long> mine) throws IOException {
        Bounds b = boundsOf(all);
        // Example: chunks x -2..1 give blockMinX -32 and blockMaxX 32, so the image is 64 pixels
        // wide.
        int blocksW = b.blockMaxX() - b.blockMinX();
        int blocksH = b.blockMaxZ() - b.blockMinZ();
        // Each axis is capped on its own, so a capped image can scale the two axes differently.
        int width = Math.min(blocksW, PNG_MAX);
        int height = Math.min(blocksH, PNG_MAX);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] row = new int[width];
        for (int py = 0; py < height; py++) {
            // one image pixel covers 1 block when not capped; otherwise it covers
            // several and the first block decides the colour
            int blockZ = b.blockMinZ() + (int) ((long) py * blocksH / height);
            // floorDiv maps negative blocks to the right chunk: block -1 lands in chunk -1, where
            // plain division would give 0.
            int cz = Math.floorDiv(blockZ, CHUNK);
            // The row is reset to fully transparent each time, because only claimed pixels get
            // written below.
            Arrays.fill(row, 0x00000000);
            for (int px = 0; px < width; px++) {
                int blockX = b.blockMinX() + (int) ((long) px * blocksW / width);
                int cx = Math.floorDiv(blockX, CHUNK);
                long key = ChunkPos.asLong(cx, cz);
                // mine is tested first, so the player's own chunks get the stronger alpha even
                // though they are also in all.
                if (mine.contains(key)) {
                    row[px] = 0xBB22C55E;       // strong green - the claimant's own
                } else if (all.contains(key)) {
                    row[px] = 0x6622C55E;       // faint green - someone else's land
                }
            }
            // Writes the whole row of ARGB values into the image at once.
            image.setRGB(0, py, width, 1, row, 0, width);
        }
        ImageIO.write(image, "png", file.toFile());
    }

    // ---- bluemap-markers.conf ----

    private static void writeBlueMap(Path file, Set<Long> all, Set<Long> mine) throws IOException {
        StringBuilder sb = new StringBuilder(256 + all.size() * 200);
        sb.append("# 区块解锁生存 - 已购区块范围（半透明绿色形状标记）\n");
        sb.append("# 用法：把下面 marker-sets 里的 chunk_survival 这一段，\n");
        sb.append("#      并进 BlueMap 的地图配置（config/bluemap/maps/<世界名>/<地图名>.conf）末尾，\n");
        sb.append("#      保存后执行 /bluemap reload。\n");
        sb.append("marker-sets: {\n");
        sb.append("  chunk_survival: {\n");
        sb.append("    label: \"区块解锁生存 · 已购区块\"\n");
        sb.append("    toggleable: true\n");
        sb.append("    default-hidden: false\n");
        sb.append("    sorting: 0\n");
        sb.append("    markers: {\n");
        // Reached only through export's non-empty guard, so every component here has real bounds.
        List<Set<Long>> parts = components(all);
        for (int i = 0; i < parts.size(); i++) {
            Set<Long> part = parts.get(i);
            Bounds b = boundsOf(part);
            int own = 0;
            for (long l : part) if (mine.contains(l)) own++;
            int x0 = b.blockMinX(), z0 = b.blockMinZ(), x1 = b.blockMaxX(), z1 = b.blockMaxZ();
            // Integer midpoint used as the marker position; for example x0 -32 and x1 48 give 8.
            int midX = (x0 + x1) / 2, midZ = (z0 + z1) / 2;
            sb.append("      region_").append(i + 1).append(": {\n");
            sb.append("        type: \"shape\"\n");
            // The height is fixed at 64 here and again in shape-y; it doesn't depend on terrain.
            sb.append("        position: { x: ").append(midX).append(", y: 64, z: ").append(midZ).append(" }\n");
            sb.append("        label: \"已购区块 #").append(i + 1).append("\"\n");
            sb.append("        detail: \"范围 X ").append(x0).append(" ~ ").append(x1)
              .append(" / Z ").append(z0).append(" ~ ").append(z1)
              .append("（共 ").append(part.size()).append(" 块，其中自己买的 ").append(own).append(" 块）\"\n");
            sb.append("        shape: [\n");
            sb.append("          { x: ").append(x0).append(", z: ").append(z0).append(" },\n");
            sb.append("          { x: ").append(x1).append(", z: ").append(z0).append(" },\n");
            sb.append("          { x: ").append(x1).append(", z: ").append(z1).append(" },\n");
            sb.append("          { x: ").append(x0).append(", z: ").append(z1).append(" }\n");
            sb.append("        ]\n");
            sb.append("        shape-y: 64\n");
            sb.append("        depth-test: false\n");
            sb.append("        line-width: 2\n");
            // 34/197/94 is 0x22/0xC5/0x5E, the same green the PNG uses.
            sb.append("        line-color: { r: 34, g: 197, b: 94, a: 0.9 }\n");
            sb.append("        fill-color: { r: 34, g: 197, b: 94, a: 0.35 }\n");
            sb.append("        sorting: 0\n");
            sb.append("        listed: true\n");
            sb.append("      }\n");
        }
        sb.append("    }\n");
        sb.append("  }\n");
        sb.append("}\n");
        Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
    }

    // ---- README.txt ----

    private static void writeReadme(Path file, int count, int mineCount) throws IOException {
        // The two %d placeholders are filled in order, with the total count first and the player's
        // own count second.
        String text = """
                区块解锁生存 - 已购区块范围导出

                这些文件是游戏里点「领地地图」→「导出」时生成的，用来把已购买区块的范围
                交给别的地图工具 / 地图模组查看。当前导出：%d 块地（其中自己买的 %d 块）。

                claims.json
                  纯文本数据，格式说明都写在文件里：chunks 是逐块清单，regions 是连成一片
                  的矩形范围，坐标单位是区块（1 区块 = 16 格），维度固定是主世界。
                  别的模组、脚本、地图工具都可以直接读它。

                claims_overlay.png
                  半透明绿色图层：一个像素 = 一格方块，绿色 = 已购区块，越亮绿的是自己买
                  的，其余位置完全透明。可以叠在任何地图截图上使用。

                bluemap-markers.conf
                  BlueMap（网页地图模组）的形状标记配置：把里面的 chunk_survival 一段
                  并进 BlueMap 的地图配置，重载后网页地图上就会显示半透明绿色范围。

                提示：装了 Xaero's World Map（世界地图）的话，本模组会直接把已购区块画成
                半透明绿色范围，不需要用这些文件；导出主要是给 BlueMap 这类网页地图、以及
                自己写的脚本 / 工具用的。
                """.formatted(count, mineCount);
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }
}
