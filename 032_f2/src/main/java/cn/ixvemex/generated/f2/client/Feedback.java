/*
 * Shows the result of a copy to the local player. copied() sends a chat line and/or plays a sound
 * as feedbackMode selects, while error() always sends a chat line with the given translation key.
 * Both do nothing when there is no player. Callers in this mod invoke them on the client thread.
 */
package cn.ixvemex.generated.f2.client;

import cn.ixvemex.generated.f2.F2ClientMod;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_746;

/** 复制结果的聊天与音效反馈，方式由配置决定。 */
public final class Feedback {
    private Feedback() {
    }

    public static void copied() {
        String mode = F2ClientMod.config().feedbackMode;
        if ("NONE".equals(mode)) {
            return;
        }

        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }

        // BOTH sets both flags; any value outside the four known modes sets neither, so nothing is
        // shown.
        boolean chat = "CHAT".equals(mode) || "BOTH".equals(mode);
        boolean sound = "SOUND".equals(mode) || "BOTH".equals(mode);
        if (chat) {
            class_2561 message = class_2561.method_43471("message.f2.copied")
                    .method_27692(class_124.field_1060);
            player.method_7353(message, false);
        }
        if (sound) {
            player.method_5783(class_3417.field_15015.comp_349(), 1.0F, 1.2F);
        }
    }

    public static void error(String translationKey) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }
        // Unlike copied(), errors ignore feedbackMode, so even NONE still shows them.
        player.method_7353(class_2561.method_43471(translationKey).method_27692(class_124.field_1061), false);
    }
}
