/*
 * Registers a boolean game rule, Nametag_Visibility, in the MISC category with a default of false,
 * which the server reads through readServerValue. It also keeps a separate volatile client copy
 * that syncClient overwrites and clientNametagVisible returns.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;

public final class NametagControl {
    public static final GameRules.Key<GameRules.BooleanValue> NAMETAG_VISIBILITY = GameRules.m_46189_(
            "Nametag_Visibility",
            GameRules.Category.MISC,
            GameRules.BooleanValue.m_46250_(false));

    private static volatile boolean clientVisible = false;

    private NametagControl() {
    }

    /**
     * Calling this empty method forces class initialization, which runs the static game-rule
     * registration above.
     */
    public static void init() {
    }

    public static boolean readServerValue(MinecraftServer server) {
        return server.m_129900_().m_46207_(NAMETAG_VISIBILITY);
    }

    public static boolean clientNametagVisible() {
        return clientVisible;
    }

    public static void syncClient(boolean visible) {
        clientVisible = visible;
    }
}
