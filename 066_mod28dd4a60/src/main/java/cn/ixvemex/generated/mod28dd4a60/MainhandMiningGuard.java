/*
 * Restores the server-side attack charge ticker, read and written through AttackChargeBridge, when
 * it drops between ticks for a reason other than a main-hand attack. Each player tick end records
 * the ticker in EXPECTED_TICKER. At the next tick start, restoreSpuriousLoss compares the live
 * value with that record and writes the record back if the value fell while the player was mining
 * or just after a canceled gate. Block events feed MINING_SINCE and MINING_TICK, noteGateCanceled
 * feeds GATE_CANCELED_TICK, and noteMainhandAttack drops the record so a genuine attack reset is
 * kept. Every map is keyed by player UUID and cleared on logout.
 */
package cn.ixvemex.generated.mod28dd4a60;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "better_dualcombat")
public final class MainhandMiningGuard {
    private static final Map<UUID, Integer> EXPECTED_TICKER = new HashMap<>();
    private static final Map<UUID, Integer> MINING_SINCE = new HashMap<>();
    /**
     * A session older than this many ticks (100 seconds at 20 ticks per second) stops counting, so
     * a START with no matching STOP or ABORT does not keep restoring forever.
     */
    private static final int MAX_MINING_SESSION_TICKS = 2000;
    private static final Map<UUID, Integer> MINING_TICK = new HashMap<>();
    private static final Map<UUID, Integer> GATE_CANCELED_TICK = new HashMap<>();
    /**
     * Ticks after a mining or gate mark during which a drop still counts as spurious; for example,
     * a mark at tick 100 covers ticks 100 through 103.
     */
    private static final int WINDOW_TICKS = 3;

    private MainhandMiningGuard() {
    }

    /**
     * Every server-side left-click stamps MINING_TICK. START opens a session and STOP or ABORT
     * closes it; other actions only leave the stamp.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getSide() != LogicalSide.SERVER) {
            return;
        }
        Player player = event.getEntity();
        noteMining(player);
        switch (event.getAction()) {
            case START -> MINING_SINCE.put(player.m_20148_(), player.f_19797_);
            case STOP, ABORT -> MINING_SINCE.remove(player.m_20148_());
            default -> {
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        noteMining(player);
        if (player != null) {
            MINING_SINCE.remove(player.m_20148_());
        }
    }

    private static void noteMining(Player player) {
        if (player != null) {
            MINING_TICK.put(player.m_20148_(), player.f_19797_);
        }
    }

    /**
     * Returns true while a session began at most MAX_MINING_SESSION_TICKS ago. A negative age (the
     * counter is below the start value) or an expired session deletes the entry as a side effect.
     */
    private static boolean mining(UUID uuid, int now) {
        Integer since = MINING_SINCE.get(uuid);
        if (since == null) {
            return false;
        }
        int lasted = now - since;
        if (lasted >= 0 && lasted <= MAX_MINING_SESSION_TICKS) {
            return true;
        }
        MINING_SINCE.remove(uuid);
        return false;
    }

    /**
     * HIGHEST priority lets the restore run before lower-priority START-phase handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerTickStart(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        restoreSpuriousLoss(event.player);
    }

    /**
     * LOWEST priority takes the snapshot after other END-phase handlers have run. A negative value
     * from the bridge means there is nothing to read, so it is not recorded.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTickEnd(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        int real = AttackChargeBridge.get(player);
        if (real >= 0) {
            EXPECTED_TICKER.put(player.m_20148_(), real);
        }
    }

    // Restores the attack charge ticker if it dropped because of mining or a canceled gate rather than an attack.
    public static void restoreSpuriousLoss(Player player) {
        if (player == null || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        UUID uuid = serverPlayer.m_20148_();
        int real = AttackChargeBridge.get(serverPlayer);
        if (real < 0) {
            return;
        }
        Integer expected = EXPECTED_TICKER.get(uuid);
        // Leaves when there is no snapshot, or when the ticker did not fall below it.
        if (expected == null || real >= expected) {
            return;
        }

        int now = serverPlayer.f_19797_;
        if (!mining(uuid, now)
                && !recent(uuid, MINING_TICK, now)
                && !recent(uuid, GATE_CANCELED_TICK, now)) {
            return;
        }

        // The snapshot and the gate mark are used up, so a single drop is restored once.
        // MINING_TICK is kept and expires only through the window check.
        EXPECTED_TICKER.remove(uuid);
        GATE_CANCELED_TICK.remove(uuid);
        AttackChargeBridge.set(serverPlayer, expected);
    }

    private static boolean recent(UUID uuid, Map<UUID, Integer> marks, int now) {
        Integer at = marks.get(uuid);
        if (at == null) {
            return false;
        }
        int ago = now - at;
        return ago >= 0 && ago <= WINDOW_TICKS;
    }

    /**
     * Dropping the snapshot makes the next restoreSpuriousLoss return early, so the lowered ticker
     * stands.
     */
    public static void noteMainhandAttack(Player player) {
        EXPECTED_TICKER.remove(player.m_20148_());
    }

    public static void noteGateCanceled(Player player) {
        GATE_CANCELED_TICK.put(player.m_20148_(), player.f_19797_);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().m_20148_();
        EXPECTED_TICKER.remove(uuid);
        MINING_TICK.remove(uuid);
        MINING_SINCE.remove(uuid);
        GATE_CANCELED_TICK.remove(uuid);
    }
}
