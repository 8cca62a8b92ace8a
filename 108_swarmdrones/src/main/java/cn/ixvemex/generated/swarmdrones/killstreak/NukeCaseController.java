/*
 * Tracks, per player UUID, whether a nuke-case use is in progress and whether its siren has
 * sounded, and cancels that siren when the use is cut short. Callers open a session with begin,
 * record the siren with markSirenPlayed (optionally with the level and position it played at), and
 * read it back with hasSirenPlayed. The four server-side event handlers (use stopped with duration
 * left, death, logout, dimension change) each route to abort. abort drops the session and, if a
 * siren was recorded, sends stop-sound packets to players near where it played.
 */
package cn.ixvemex.generated.swarmdrones.killstreak;

import cn.ixvemex.generated.swarmdrones.content.ModContent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "swarm_drones", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NukeCaseController {
    private NukeCaseController() {
    }

    /**
     * Per-session record; the level and position stay null when the one-argument markSirenPlayed
     * was used, and abort then falls back to the player's current level and position.
     */
    private static final class State {
        boolean sirenPlayed;
        ServerLevel sirenLevel;
        Vec3 sirenAt;
    }

    /**
     * Plain HashMap with no locking, so it relies on being touched only from the thread firing
     * these events; entries stay until clear or abort removes them.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    public static void begin(Player player) {
        if (player == null) {
            return;
        }
        // Replacing an existing entry resets the previous session's siren flag.
        STATES.put(player.m_20148_(), new State());
    }

    public static void clear(Player player) {
        if (player == null) {
            return;
        }
        STATES.remove(player.m_20148_());
    }

    /**
     * Does nothing unless begin ran for this player with no clear or abort since, so a siren
     * marked outside a session is never stopped later.
     */
    public static void markSirenPlayed(Player player) {
        State s = state(player);
        if (s != null) {
            s.sirenPlayed = true;
        }
    }

    public static void markSirenPlayed(Player player, ServerLevel level, Vec3 at) {
        State s = state(player);
        if (s == null) {
            return;
        }
        s.sirenPlayed = true;
        s.sirenLevel = level;
        s.sirenAt = at;
    }

    public static boolean hasSirenPlayed(Player player) {
        State s = state(player);
        return s != null && s.sirenPlayed;
    }

    private static State state(Player player) {
        return player == null ? null : STATES.get(player.m_20148_());
    }

    private static void stopSiren(ServerLevel level, Vec3 at) {
        if (level == null || at == null) { return; }
        net.minecraft.resources.ResourceLocation soundId = ModContent.NUKE_SIREN.getId();
        // Squared once so each player check compares squared distances: a player 320 blocks away
        // still gets the stop, one at 321 does not.
        double rangeSq = 320.0D * 320.0D;
        for (net.minecraft.server.level.ServerPlayer p : level.m_6907_()) {
            // Players whose connection field is null are skipped because there is nothing to send
            // the packet through.
            if (p.m_20238_(at) > rangeSq || p.f_8906_ == null) { continue; }
            p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(
                soundId, net.minecraft.sounds.SoundSource.MASTER));
        }
    }

    private static void abort(Entity entity) {
        if (!(entity instanceof ServerPlayer owner)) {
            return;
        }
        State s = state(owner);
        boolean played = s != null && s.sirenPlayed;
        net.minecraft.server.level.ServerLevel level = (s != null && s.sirenLevel != null) ? s.sirenLevel
                : owner.m_284548_();
        Vec3 at = (s != null && s.sirenAt != null) ? s.sirenAt : owner.m_20182_();
        // The level and position are read before clear drops the state, since they would be gone
        // afterwards.
        clear(owner);
        if (played) { stopSiren(level, at); }
    }

    @SubscribeEvent
    public static void onUseItemStop(LivingEntityUseItemEvent.Stop event) {
        // Each handler returns early on the client side, so the shared map is changed only by
        // server logic.
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // A non-positive remaining duration counts as the use running to its end, which is not an
        // abort.
        if (event.getDuration() <= 0) {
            return;
        }
        if (!event.getItem().m_150930_(ModContent.NUKE_CASE.get())) {
            return;
        }
        abort(event.getEntity());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        abort(event.getEntity());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        abort(event.getEntity());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        abort(event.getEntity());
    }
}
