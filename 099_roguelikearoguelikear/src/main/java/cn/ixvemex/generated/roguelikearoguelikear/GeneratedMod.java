package cn.ixvemex.generated.roguelikearoguelikear;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "roguelike_a_roguelike_ar";
    /**
     * Registry key for the trial dimension, identified as roguelike_a_roguelike_ar:trial.
     */
    public static final class_5321<class_1937> TRIAL_WORLD = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60655(MOD_ID, "trial"));

    private static final Map<UUID, class_3213> BARS = new HashMap<>();

    // 每玩家的提示状态
    private static final class Intro {
        final boolean fresh;
        int tries;
        int landed;
        boolean welcomed;
        Intro(boolean fresh) { this.fresh = fresh; }
    }
    /**
     * Keyed by player UUID; the HashMap is unsynchronized, so it assumes access from a single
     * thread.
     */
    private static final Map<UUID, Intro> INTRO = new HashMap<>();

    private static long ticks = 0;
    private static final String[] SALVAGE_NAME = {
        TrialLang.tr("关闭"), TrialLang.tr("白色"), TrialLang.tr("精良"), TrialLang.tr("暗影") };

    // —— 客户端同步：等级/职业序号（均以 VarInt 编码） ——
    public record LevelSyncPayload(int level, int classIdx) implements class_8710 {
        public static final class_8710.class_9154<LevelSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655(MOD_ID, "level_sync"));
        public static final class_9139<class_9129, LevelSyncPayload> CODEC =
            class_9139.method_56438((v, buf) -> {
                buf.method_10804(v.level);
                buf.method_10804(v.classIdx);
            }, buf -> new LevelSyncPayload(buf.method_10816(), buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    private static final Map<UUID, Long> LAST_HINT = new HashMap<>();

    /** 推送当前等级 + 职业序号（无职业时为 7）给客户端。 */
    public static void syncLevel(class_3222 p, int level) {
        TrialStore.Profile prof = store(p).profile(p.method_5667());
        // A null or empty class name maps to index 7, the same slot the clamp uses as its upper
        // bound.
        int clsIdx = (prof.cls != null && !prof.cls.isEmpty()) ? TrialClasses.classIndex(prof.cls) : 7;
        // Both fields are clamped before sending: level to at least 1, class index to 0..7, so a
        // negative level arrives as 1 and any out-of-range index from classIndex arrives as 0 or
        // 7.
        ServerPlayNetworking.send(p, new LevelSyncPayload(Math.max(1, level), Math.max(0, Math.min(7, clsIdx))));
    }

}
