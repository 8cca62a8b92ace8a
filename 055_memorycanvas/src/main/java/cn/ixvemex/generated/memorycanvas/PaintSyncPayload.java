/*
 * Network payload registered under memory_canvas:paint_sync. It bundles a snapshot flag, painted
 * block longs, entity UUIDs, paired texture keys and pixel arrays, a counted total, and paired
 * author names and counts. The codec writes each list as a count through method_10804 followed by
 * its entries. It decodes the fields in the same order into fresh ArrayLists sized from those
 * counts.
 */
package cn.ixvemex.generated.memorycanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** 同步已画方块、实体、贴图像素与作者作品数。 */
public record PaintSyncPayload(boolean snapshot, List<Long> blocks, List<UUID> entities, List<String> drawnKeys, List<int[]> drawnPixels, int counted, List<String> authors, List<Integer> authorCounts) implements class_8710 {
    public static final class_8710.class_9154<PaintSyncPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("memory_canvas", "paint_sync"));

    public static final class_9139<class_9129, PaintSyncPayload> CODEC = class_9139.method_56438(
        (payload, buf) -> {
            buf.method_52964(payload.snapshot);
            buf.method_10804(payload.blocks.size());
            payload.blocks.forEach(buf::method_52974);
            buf.method_10804(payload.entities.size());
            payload.entities.forEach(buf::method_10797);
            // drawnKeys and drawnPixels are paired by index, and so are authors and authorCounts.
            // Only the first list's size is written, so the second list must be at least that long
            // or get throws, and any extra entries are not sent.
            buf.method_10804(payload.drawnKeys.size());
            for (int i = 0; i < payload.drawnKeys.size(); i++) {
                buf.method_10814(payload.drawnKeys.get(i));
                buf.method_10806(payload.drawnPixels.get(i));
            }
            buf.method_10804(payload.counted);
            buf.method_10804(payload.authors.size());
            for (int i = 0; i < payload.authors.size(); i++) {
                buf.method_10814(payload.authors.get(i));
                buf.method_10804(payload.authorCounts.get(i));
            }
        },
        buf -> {
            // Fields are read in exactly the order the writer emits them. A change to one side
            // must be mirrored on the other, or every later field is misread.
            boolean snapshot = buf.readBoolean();
            int blockCount = buf.method_10816();
            List<Long> blocks = new ArrayList<>(blockCount);
            for (int i = 0; i < blockCount; i++) {
                blocks.add(buf.readLong());
            }
            int entityCount = buf.method_10816();
            List<UUID> entities = new ArrayList<>(entityCount);
            for (int i = 0; i < entityCount; i++) {
                entities.add(buf.method_10790());
            }
            int drawnCount = buf.method_10816();
            List<String> drawnKeys = new ArrayList<>(drawnCount);
            List<int[]> drawnPixels = new ArrayList<>(drawnCount);
            for (int i = 0; i < drawnCount; i++) {
                drawnKeys.add(buf.method_19772());
                drawnPixels.add(buf.method_10787());
            }
            // The counted total sits between the texture pairs and the author pairs, so moving it
            // in only one of the two lambdas shifts everything after it.
            int counted = buf.method_10816();
            int authorCount = buf.method_10816();
            List<String> authors = new ArrayList<>(authorCount);
            List<Integer> authorCounts = new ArrayList<>(authorCount);
            for (int i = 0; i < authorCount; i++) {
                authors.add(buf.method_19772());
                authorCounts.add(buf.method_10816());
            }
            return new PaintSyncPayload(snapshot, blocks, entities, drawnKeys, drawnPixels, counted, authors, authorCounts);
        }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
