/*
 * Stores a boss's approach stage in its tag and maps it to presentation beats. Stages 0 to 2 are
 * jumpscares and stages 3 to 5 pick one of three words. ready gates each stage by that stage's
 * distance and a cooldown. Callers should run approachStage first, because it migrates, clamps and
 * writes the stage back. claimBattleWord keeps a separate counter for each player.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** Saves from before R72 get stages at or above 4 shifted down by one. */
final class BossPresentation {
    static final int APPROACH_COUNT = 6;
    static final int WORD_COUNT = 3;
    private static final double[] DISTANCES = { 184, 160, 136, 88, 56, 28 };

    /**
     * Migrates once, guarded by the PresentationR72 flag, then clamps to 0..6 and stores the
     * result. For example, an unflagged 5 becomes 4.
     */
    static int approachStage(CompoundTag state) {
        int stage = state.m_128451_("DistanceStoryStage");
        if (!state.m_128471_("PresentationR72")) {
            if (stage >= 4) stage--;
            int abandoned = state.m_128451_("AbandonedAt");
            if (abandoned >= 4) state.m_128405_("AbandonedAt", abandoned - 1);
            state.m_128379_("PresentationR72", true);
        }
        stage = Math.max(0, Math.min(APPROACH_COUNT, stage));
        state.m_128405_("DistanceStoryStage", stage);
        return stage;
    }

    static boolean jumpscare(int stage) { return stage >= 0 && stage < 3; }
    static int wordIndex(int stage) { return stage >= 3 && stage < 6 ? stage - 3 : -1; }
    static boolean ready(int stage, double distance, long now, long next) {
        // DISTANCES is indexed by stage, so stage 3 fires at 88 or nearer. Stage 6 is excluded,
        // which keeps the index in bounds.
        return stage >= 0 && stage < APPROACH_COUNT && distance <= DISTANCES[stage] && now >= next;
    }

    /** Each player gets up to three battle words, 180 ticks apart; returns the word index or -1. */
    static int claimBattleWord(CompoundTag boss, UUID player, long now) {
        String key = "BattleWordsR72";
        if (!boss.m_128441_(key)) boss.m_128365_(key, new CompoundTag());
        CompoundTag all = boss.m_128469_(key);
        String id = player.toString();
        if (!all.m_128441_(id)) all.m_128365_(id, new CompoundTag());
        CompoundTag record = all.m_128469_(id);
        int count = Math.max(0, record.m_128451_("Count"));
        // A missing Next reads as 0, so the first claim passes at any non-negative time.
        // Successive claims return 0, 1 and 2.
        if (count >= WORD_COUNT || now < record.m_128454_("Next")) return -1;
        record.m_128405_("Count", count + 1);
        record.m_128356_("Next", now + 180L);
        return count;
    }

    private BossPresentation() {}
}
