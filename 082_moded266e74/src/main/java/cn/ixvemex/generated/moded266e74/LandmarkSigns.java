/*
 * Clears legacy wall signs from renewed landmark pieces once their chunks load. A loaded server
 * chunk is queued for its level. Each post-tick of that level cleans up to four queued chunks that
 * are still loaded. Cleaning first picks oak wall signs whose exact text and style match a LEGACY
 * entry. It replaces a sign only if a RenewedLandmarkPiece of that entry's kind holds it at that
 * entry's offset from its origin. Unloading a level drops its queue.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 区块加载后，清除新地标中遗留的旧告示板。
 */
public final class LandmarkSigns {
    /**
     * The offset is relative to the piece origin; the message holds the four front lines,
     * separated by '|'.
     */
    record LegacySign(RenewedLandmarkPiece.Kind kind, BlockPos offset, String message) {}

    /**
     * Each message must split into at least four parts, since matchesFace reads indices 0 to 3.
     */
    static final List<LegacySign> LEGACY = List.of(
            new LegacySign(RenewedLandmarkPiece.Kind.YETI, new BlockPos(24, 3, 23),
                    "霜息古庭|四路归于冰心|暴雪将至时|退至侧廊休整"),
            new LegacySign(RenewedLandmarkPiece.Kind.MAZE, new BlockPos(0, 3, 3),
                    "沉沼迷宫|沿井壁梯子下行|裂纹之后藏旧物|深处仍有回程阶梯"),
            new LegacySign(RenewedLandmarkPiece.Kind.KNIGHT, new BlockPos(5, -9, -23),
                    "沉眠骑士团|左赴长宴与墓室|右循炉火与矿岩|双路终归骑士公墓"),
            new LegacySign(RenewedLandmarkPiece.Kind.KNIGHT, new BlockPos(-4, 3, -45),
                    "骑士团封印|奖杯置于右侧基座|承袭暮色旧约|阶梯通向地下前厅"),
            new LegacySign(RenewedLandmarkPiece.Kind.CLOUD, new BlockPos(15, 3, -16),
                    "云端守护者|巨人之镐在战场|下方巨魔洞窟|封藏余烬之灯"));

    /**
     * Concurrent map and queue types let loads add while ticks poll, with no extra locking.
     */
    private static final Map<ServerLevel, ConcurrentLinkedQueue<LevelChunk>> PENDING =
            new ConcurrentHashMap<>();

    private LandmarkSigns() {}

    @SubscribeEvent
    public static void loaded(ChunkEvent.Load event) {
        // Only full LevelChunks on the server are queued; other chunk types are ignored.
        if (event.getLevel() instanceof ServerLevel level
                && event.getChunk() instanceof LevelChunk chunk) {
            PENDING.computeIfAbsent(level, ignored -> new ConcurrentLinkedQueue<>()).add(chunk);
        }
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ConcurrentLinkedQueue<LevelChunk> queue = PENDING.get(level);
        if (queue == null) return;
        LevelChunk c;
        // i < 4 is tested before poll, so a fifth chunk stays queued; ten pending chunks take
        // three ticks.
        for (int i = 0; i < 4 && ((c = queue.poll()) != null); i++) {
            // getChunkNow returns the chunk loaded now, without loading it, so chunks unloaded or
            // replaced since queuing are skipped.
            if (level.getChunkSource().getChunkNow(c.getPos().x, c.getPos().z) == c) {
                cleanChunk(level, c);
            }
        }
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        // Pending chunks of that level are dropped uncleaned.
        if (event.getLevel() instanceof ServerLevel level) PENDING.remove(level);
    }

    private static void cleanChunk(ServerLevel level, LevelChunk chunk) {
        ArrayList<SignBlockEntity> candidates = new ArrayList<>();
        // Only positions with block entities are scanned.
        for (BlockPos pos : chunk.getBlockEntitiesPos()) {
            if (!chunk.getBlockState(pos).is(Blocks.OAK_WALL_SIGN)
                    || !(chunk.getBlockEntity(pos) instanceof SignBlockEntity sign)) continue;
            // 先按文本筛出候选旧告示板，再逐一核对所属结构件。
            if (!LEGACY.stream().anyMatch(old -> matchesText(sign, old.message()))) continue;
            candidates.add(sign);
        }
        // Skips the structure lookup when no sign matched.
        if (candidates.isEmpty()) return;
        for (StructureStart start : level.structureManager()
                .startsForStructure(chunk.getPos(), s -> true)) {
            if (!start.isValid()) continue;
            for (StructurePiece piece : start.getPieces()) {
                if (!(piece instanceof RenewedLandmarkPiece landmark)) continue;
                for (SignBlockEntity sign : candidates) {
                    BlockPos pos = sign.getBlockPos();
                    // The state comparison stops a sign already replaced by an earlier matching
                    // piece from being replaced again.
                    if (matches(sign, landmark.kind(), landmark.origin())
                            && chunk.getBlockState(pos).equals(sign.getBlockState())) {
                        level.setBlock(pos, replacement(landmark.kind(),
                                pos.subtract(landmark.origin())).defaultBlockState(), 18);
                    }
                }
            }
        }
    }

    /**
     * MAZE always gets grass.
     */
    static Block replacement(RenewedLandmarkPiece.Kind kind, BlockPos offset) {
        if (kind == RenewedLandmarkPiece.Kind.MAZE) return Blocks.GRASS_BLOCK;
        if (kind == RenewedLandmarkPiece.Kind.KNIGHT
                && offset.equals(new BlockPos(-4, 3, -45))) {
            // 此处旧告示板换成磨制深板岩，其余位置清为空气。
            return Blocks.POLISHED_DEEPSLATE;
        }
        return Blocks.AIR;
    }

    /**
     * Kind, absolute position (origin + offset) and text must all match the same entry.
     */
    static boolean matches(SignBlockEntity sign, RenewedLandmarkPiece.Kind kind, BlockPos origin) {
        return LEGACY.stream().anyMatch(old -> old.kind() == kind
                && origin.offset(old.offset()).equals(sign.getBlockPos())
                && matchesText(sign, old.message()));
    }

    private static boolean matchesText(SignBlockEntity sign, String message) {
        BlockState state = sign.getBlockState();
        // Requires exactly the south-facing default oak wall sign state, waxed and with no editing
        // player.
        if (!state.equals(Blocks.OAK_WALL_SIGN.defaultBlockState()
                .setValue(WallSignBlock.FACING, Direction.SOUTH))
                || !sign.isWaxed() || sign.getPlayerWhoMayEdit() != null) return false;
        // A limit of -1 keeps trailing empty parts, so "a|b||" still gives four lines; the back
        // must be four empty lines.
        return matchesFace(sign.getFrontText(), message.split("\\|", -1))
                && matchesFace(sign.getBackText(), new String[] {"", "", "", ""});
    }

    private static boolean matchesFace(SignText face, String[] lines) {
        // Text must be black and not glowing.
        if (face.getColor() != DyeColor.BLACK || face.hasGlowingText()) return false;
        for (int i = 0; i < 4; i++) {
            // Both the filtered and unfiltered text of each line must match.
            if (!matchesLine(face.getMessage(i, false), lines[i])
                    || !matchesLine(face.getMessage(i, true), lines[i])) return false;
        }
        return true;
    }

    private static boolean matchesLine(Component actual, String expected) {
        // Unstyled lines with no siblings only; a non-literal line matches only an empty
        // expectation with the shared empty contents.
        if (!actual.getStyle().equals(Style.EMPTY) || !actual.getSiblings().isEmpty()) return false;
        ComponentContents contents = actual.getContents();
        if (contents instanceof PlainTextContents literal) return literal.text().equals(expected);
        return expected.isEmpty() && actual.getContents() == PlainTextContents.EMPTY;
    }
}
