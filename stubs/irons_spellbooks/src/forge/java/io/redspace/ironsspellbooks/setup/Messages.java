// Stand-in for Iron's Spellbooks' Messages (Forge form): its network channel. The client here shares the
// server's magic data, so a packet to a player has nothing left to bring; the packets sent are kept.
package io.redspace.ironsspellbooks.setup;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public class Messages {
    /** The packets sent to players, in order. */
    public static final List<Object> SENT = new ArrayList<>();

    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        // The player is ignored and nothing is sent, unlike the real channel, which sends the
        // packet to that player.
        SENT.add(message);
    }
}
