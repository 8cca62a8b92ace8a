// Stand-in for Better Combat's BetterCombatClientEvents: client attack events other mods listen to.
package net.bettercombat.api.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;

public final class BetterCombatClientEvents {
    /** Fired when the client player starts an attack (Better Combat's own swing). */
    public static final Publisher<PlayerAttackStart> ATTACK_START = new Publisher<>();

    private BetterCombatClientEvents() {
    }

    public interface PlayerAttackStart {
        void onPlayerAttackStart(LocalPlayer player, InteractionHand hand);
    }

    public static final class Publisher<T> {
        public final List<T> handlers = new ArrayList<>();

        public void register(T handler) {
            handlers.add(handler);
        }
    }
}
