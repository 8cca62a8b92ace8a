package cn.ixvemex.generated.roguelikearoguelikear;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_274;
import net.minecraft.class_2995;
import net.minecraft.class_3222;
import net.minecraft.class_8646;
import net.minecraft.class_9014;
import net.minecraft.class_9021;
import net.minecraft.server.MinecraftServer;

/**
 * Shows the coin wallet as a SIDEBAR (server-owned scoreboard). The count is
 * pushed as the score and, with a coin label, as the score's display text.
 * Any failure is silently ignored.
 */
public final class TrialHud {
    private TrialHud() {}

    private static final String OBJ_NAME = "trial_coins";
    /**
     * The objective is cached per server instance; a new server forces it to be looked up or
     * created again.
     */
    private static class_266 obj;
    private static MinecraftServer boundServer;

    private static void ensure(MinecraftServer server) {
        // When the server is unchanged, the sidebar display slot is not re-set here.
        if (obj != null && boundServer == server) return;
        class_2995 sb = server.method_3845();
        obj = sb.method_1170(OBJ_NAME);
        if (obj == null) {
            // The objective is created only when it does not exist yet; an existing one keeps its
            // title and criterion.
            obj = sb.method_1168(OBJ_NAME,
                class_274.field_1468,
                class_2561.method_43470(TrialLang.tr("§6◆ 试炼钱包")),
                class_274.class_275.field_1472,
                false, null);
        }
        sb.method_1158(class_8646.field_45157, obj);
        boundServer = server;
    }

    /** Refresh a player's coin readout. */
    public static void pushCoins(class_3222 player) {
        try {
            MinecraftServer server = player.method_5682();
            if (server == null) return;
            ensure(server);
            class_9014 sc = server.method_3845().method_1180(player, obj);
            // The score is clamped to zero, while the display text shows the raw count.
            sc.method_55410(Math.max(0, TrialItems.countCoins(player)));
            // The number format overrides the plain score, so the sidebar shows a coin label.
            sc.method_55412(new class_9021(class_2561.method_43470("§6" + TrialItems.countCoins(player) + TrialLang.tr(" 金币"))));
        } catch (Throwable ignored) {
            // scoreboard unavailable: leave the readout as it is
        }
    }
}
