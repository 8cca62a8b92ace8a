/*
 * Builds PaintSyncPayload messages from PaintState and sends them with the Fabric server
 * networking API. A full snapshot first calls PaintState.mergeFromOthers, then copies painted
 * blocks, painted entities, drawn pixels and author counts into lists for one player. Incremental
 * messages carry only changed drawn keys, or a single block position, or a single entity id.
 * Snapshot, block and entity broadcasts go only to players whose world is the source's.
 * broadcastDrawnKeys sends to every player the server lists.
 */
package cn.ixvemex.generated.memorycanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * 绘图状态的服务端同步：向玩家发送全量快照或增量 {@link PaintSyncPayload}。
 */
public final class PaintNetworking {

    private PaintNetworking() {}

    /** 空实现。 */
    public static void registerServer() {
    }

    /** 全量：先调用 {@link PaintState#mergeFromOthers}，再把当前状态发给单个玩家。 */
    public static void sendSnapshot(class_3222 player) {
        class_3218 world = player.method_51469();
        PaintState.mergeFromOthers(world);
        PaintState s = PaintState.get(world);
        // Keys and values are filled in one pass over the key list, so values index i belongs to
        // keys index i. The same pairing applies to the owner lists.
        List<String> keys = new ArrayList<>(s.drawn().keySet());
        List<int[]> values = new ArrayList<>(keys.size());
        for (String k : keys) values.add(s.drawn().get(k));
        List<String> ownerKeys = new ArrayList<>(s.authorCounts().keySet());
        List<Integer> ownerValues = new ArrayList<>(ownerKeys.size());
        for (String k : ownerKeys) ownerValues.add(s.authorCounts().get(k));
        // The leading true marks a full snapshot; every incremental payload below passes false.
        ServerPlayNetworking.send(player, new PaintSyncPayload(
            true, new ArrayList<>(s.paintedBlocks()),
            new ArrayList<>(s.paintedEntities()),
            keys, values, PaintState.drawnCount(world),
            ownerKeys, ownerValues));
    }

    /** 向与 source 同一世界的所有玩家各发一次全量快照。 */
    public static void broadcastAll(class_3222 source) {
        // Each same-world player gets its own snapshot, and each call reruns the merge.
        for (class_3222 p : source.method_51469().method_8503().method_3760().method_14571()) {
            if (p.method_51469() != source.method_51469()) continue;
            sendSnapshot(p);
        }
    }

    /** 增量：把给定绘图键中仍存在的像素发给所有玩家；没有可发的键时不发送。 */
    public static void broadcastDrawnKeys(class_3222 source, Set<String> changedKeys) {
        if (changedKeys == null || changedKeys.isEmpty()) return;
        PaintState s = PaintState.get(source.method_51469());
        List<String> keys = new ArrayList<>(changedKeys.size());
        List<int[]> values = new ArrayList<>(changedKeys.size());
        for (String k : changedKeys) {
            int[] px = s.drawn().get(k);
            // Keys no longer in drawn are skipped, so a removal is not carried by this message.
            if (px == null) continue;
            keys.add(k);
            values.add(px);
        }
        // Example: changed keys {a, b} with only a present sends one key. If neither is present,
        // nothing is sent.
        if (keys.isEmpty()) return;
        // Author counts are sent in full with every increment, not just the changed ones.
        List<String> ownerKeys = new ArrayList<>(s.authorCounts().keySet());
        List<Integer> ownerValues = new ArrayList<>(ownerKeys.size());
        for (String k : ownerKeys) ownerValues.add(s.authorCounts().get(k));
        PaintSyncPayload payload = new PaintSyncPayload(
            false, List.of(), List.of(),
            keys, values, PaintState.drawnCount(source.method_51469()),
            ownerKeys, ownerValues);
        // This loop has no world filter, so players in any world receive the payload.
        for (class_3222 p : source.method_51469().method_8503().method_3760().method_14571()) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /** 向同一世界的玩家发送单个方块位置的增量（其余字段为空）。 */
    public static void broadcastBlock(class_3222 source, class_2338 pos) {
        for (class_3222 p : source.method_51469().method_8503().method_3760().method_14571()) {
            if (p.method_51469() != source.method_51469()) continue;
            // The block list holds just method_10063() of the position; the drawn count is 0 and
            // every other list is empty.
            ServerPlayNetworking.send(p, new PaintSyncPayload(
                false, List.of(pos.method_10063()), List.of(),
                List.of(), List.of(), 0,
                List.of(), List.of()));
        }
    }

    /** 向同一世界的玩家发送单个实体 UUID 的增量（其余字段为空）。 */
    public static void broadcastEntity(class_3222 source, class_1297 entity) {
        for (class_3222 p : source.method_51469().method_8503().method_3760().method_14571()) {
            if (p.method_51469() != source.method_51469()) continue;
            // The entity list holds just method_5667() of the entity; the remaining fields are
            // empty or 0, as for a block.
            ServerPlayNetworking.send(p, new PaintSyncPayload(
                false, List.of(), List.of(entity.method_5667()),
                List.of(), List.of(), 0,
                List.of(), List.of()));
        }
    }

}
