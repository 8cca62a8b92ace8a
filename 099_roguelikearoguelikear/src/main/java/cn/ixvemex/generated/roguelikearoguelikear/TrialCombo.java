/*
 * Tracks a per-player hit streak keyed by UUID: a hit within 60 ticks of that player's previous
 * hit extends the streak, otherwise it restarts at 1. Each hit deals extra damage of 0.08 per
 * streak step, capped at 20 steps. Every fifth hit adds particles, a sound and a TextCombo
 * action-bar message. reset removes a player's entry.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/** 连击：窗口内命中累计连击，每层追加 0.08 点伤害，到 20 封顶。
 *  每 5 连击显示动作条文字 + 粒子 + 音效；满连击额外粒子。 */
public final class TrialCombo {

    private static final long WINDOW_TICKS = 60L;     // 3 秒
    private static final int MAX_COMBO = 20;
    private static final double DAMAGE_PER_COMBO = 0.08;

    private record State(long lastHit, int combo) {}
    /**
     * Entries are replaced on each hit and removed only by reset, so the map keeps one entry per
     * player that has hit since then.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private TrialCombo() {}

    public static void onHit(class_3222 p, class_3218 w, class_1309 target) {
        long now = w.method_8510();
        State st = STATES.get(p.method_5667());
        // The gap check is inclusive: a previous hit at tick 40 and a new one at tick 100 (gap 60)
        // keep the streak, while a gap of 61 restarts it.
        int combo = (st != null && now - st.lastHit() <= WINDOW_TICKS) ? st.combo() : 0;
        combo++;
        STATES.put(p.method_5667(), new State(now, combo));

        // Streak 1 gives 0.08, streak 12 gives 0.96, and streak 25 is capped at 20 for 1.6.
        double bonus = Math.min(combo, MAX_COMBO) * DAMAGE_PER_COMBO;
        if (bonus > 0 && target.method_5805()) {
            // The bonus is applied as a separate damage call whose source is built from the
            // attacking player.
            target.method_5643(w.method_48963().method_48802(p), (float) bonus);
        }

        if (combo % 5 == 0) {   // 每 5 连击一次反馈：粒子 + 音效 + 动作条字
            w.method_14199(class_2398.field_11205, target.method_23317(),
                    target.method_23318() + target.method_17682() * 0.7,
                    target.method_23321(), 8, 0.35, 0.35, 0.35, 0.12);
            w.method_8396(null, target.method_24515(),
                    class_3417.field_14627, class_3419.field_15248, 0.45f, 1.6f);
            p.method_7353(cn.ixvemex.generated.roguelikearoguelikear.TextCombo.text(combo), true);
            // The streak keeps counting past 20, so this extra burst repeats at 25, 30 and every
            // later multiple of 5.
            if (combo >= MAX_COMBO) {  // 满连击额外粒子
                w.method_14199(class_2398.field_11248, target.method_23317(),
                        target.method_23318() + 1.0, target.method_23321(), 14, 0.5, 0.6, 0.5, 0.08);
            }
        }
    }

    public static void reset(class_3222 p) { STATES.remove(p.method_5667()); }
}
