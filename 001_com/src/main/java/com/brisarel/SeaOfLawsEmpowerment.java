package com.brisarel;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Empowers a Sea of Laws bearer: full knockback resistance, flight at a raised
 * speed, a movement speed floor, and a max-health modifier that follows the
 * bearer's current health. Flight and the speed floor are taken back when the
 * relic is no longer held (outside creative and spectator).
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsEmpowerment {

    /**
     * Fixed UUIDs let each tick find and remove the modifier this class added earlier, instead of
     * stacking new ones.
     */
    private static final UUID KNOCKBACK_ID = UUID.fromString("7c1e5f42-9a3b-4d18-8e56-2f0b6c7d9a41");
    private static final String KNOCKBACK_NAME = "eternity:sea_of_laws_knockback";
    private static final float VANILLA_FLIGHT_SPEED = 0.05F;

    public static final double SPEED_FLOOR = 0.1D;

    private static final UUID HEALTH_SYNC_ID = UUID.fromString("8f2a4c61-7b93-4e05-a1d8-6c30f9b27e54");
    private static final String HEALTH_SYNC_NAME = "eternity:sea_of_laws_health_sync";

    private static final UUID SPEED_FLOOR_ID = UUID.fromString("3b7c1d90-5e42-4a86-9f13-8d70c2e5b6a1");
    private static final String SPEED_FLOOR_NAME = "eternity:sea_of_laws_speed_floor";
    private static final float EMPOWERED_FLIGHT_SPEED = 0.12F;

    // Players that were empowered, so the grant is undone once on disarm.
    private static final Set<UUID> TOUCHED = new HashSet<>();

    /**
     * No phase check, so both START and END reach this handler. Each step is guarded by a has or
     * changed test, so the second pass changes nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Server side only; LOWEST so this runs after other handlers.
        if (event.player.m_9236_().m_5776_()) return;
        Player p = event.player;
        boolean holds = SeaOfLawsGuard.hasRelic(p);
        // Knockback follows hasRelic on every tick, unlike flight, which is undone only through
        // TOUCHED.
        var kb = p.m_21051_(Attributes.f_22278_);
        if (kb != null) {
            boolean has = kb.m_22111_(KNOCKBACK_ID) != null;
            // An addition of 1.0 gives full knockback resistance.
            if (holds && !has) kb.m_22118_(new AttributeModifier(KNOCKBACK_ID, KNOCKBACK_NAME, 1.0, AttributeModifier.Operation.ADDITION));
            else if (!holds && has) kb.m_22120_(KNOCKBACK_ID);
        }

        if (holds) {
            boolean changed = false;
            // Grant flight at the empowered speed.
            if (!p.m_150110_().f_35936_) { p.m_150110_().f_35936_ = true; changed = true; }
            // Exact float comparison is enough because the only value ever set here is this same
            // constant.
            if (p.m_150110_().m_35942_() != EMPOWERED_FLIGHT_SPEED) { p.m_150110_().m_35943_(EMPOWERED_FLIGHT_SPEED); changed = true; }
            // Called only when a flag or the speed actually changed.
            if (changed) p.m_6885_();
            enforceSpeedFloor(p);
            TOUCHED.add(p.m_20148_());
        } else if (TOUCHED.remove(p.m_20148_())) {
            // Disarmed: take back flight and the speed floor, except for creative and spectator players.
            if (!p.m_7500_() && !p.m_5833_()) {
                p.m_150110_().f_35936_ = false;
                p.m_150110_().f_35935_ = false;
                p.m_150110_().m_35943_(VANILLA_FLIGHT_SPEED);
                p.m_6885_();
                clearSpeedFloor(p);
            }
        }
    }

    /**
     * Keeps a self-managed max-health modifier so the cap covers the player's
     * current health whenever it exceeds the max from all other sources.
     */
    private static void syncHealthCap(Player p) {
        var attr = p.m_21051_(Attributes.f_22276_);
        if (attr == null) return;
        AttributeModifier mine = attr.m_22111_(HEALTH_SYNC_ID);
        double owned = mine == null ? 0.0 : mine.m_22218_();
        double foreignMax = attr.m_22135_() - owned;
        double bonus = p.m_21223_() - foreignMax;
        // The negated test also catches a NaN bonus. Bonuses of 0.5 or less, or of 10000 or more,
        // remove the modifier.
        if (!(bonus > 0.5D) || bonus >= 10000.0D) {
            if (mine != null) attr.m_22120_(HEALTH_SYNC_ID);
            return;
        }
        // Example: other sources give max 20 and health is 200, so the bonus is 180 and the max
        // becomes 200. The modifier is replaced only when it drifts by more than 0.5.
        if (mine == null || Math.abs(owned - bonus) > 0.5D) {
            attr.m_22120_(HEALTH_SYNC_ID);
            attr.m_22118_(new AttributeModifier(HEALTH_SYNC_ID, HEALTH_SYNC_NAME, bonus, AttributeModifier.Operation.ADDITION));
        }
    }

    // Every server tick: sync health caps for all players and keep flight for
    // current or recent bearers.
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            // Runs for every player, bearer or not.
            syncHealthCap(sp);
            // Flight is reasserted while recentlyOwned holds, even after the relic is gone.
            if (!SeaOfLawsGuard.hasRelic(sp) && !SeaOfLawsOwnership.recentlyOwned(sp)) continue;
            assertFlight(sp);
        }
    }

    /** Players seen flying since they last touched the ground. */
    private static final Set<UUID> WAS_FLYING = ConcurrentHashMap.newKeySet();

    private static void assertFlight(Player p) {
        boolean changed = false;
        Abilities ab = p.m_150110_();
        if (!ab.f_35936_) { ab.f_35936_ = true; changed = true; }
        if (ab.m_35942_() != EMPOWERED_FLIGHT_SPEED) { ab.m_35943_(EMPOWERED_FLIGHT_SPEED); changed = true; }
        UUID id = p.m_20148_();
        // A player that is flying is remembered until landing. Turning flight off while still
        // airborne is undone on the next tick.
        if (ab.f_35935_) WAS_FLYING.add(id);
        else if (WAS_FLYING.contains(id) && !p.m_20096_()) {
            // Flying was switched off mid-air: turn it back on.
            ab.f_35935_ = true; changed = true;
        }
        // This runs after the add, so a player who is flying while on the ground is not kept.
        if (p.m_20096_()) WAS_FLYING.remove(id);   // landed: release
        if (changed) p.m_6885_();
    }

    /**
     * Pads movement speed up to {@link #SPEED_FLOOR} with a self-managed
     * modifier when the value from all other modifiers has fallen below it.
     */
    private static void enforceSpeedFloor(Player p) {
        AttributeInstance sp = p.m_21051_(Attributes.f_22279_);
        if (sp == null) return;
        AttributeModifier mine = sp.m_22111_(SPEED_FLOOR_ID);
        double owned = mine == null ? 0.0 : mine.m_22218_();
        double foreign = sp.m_22135_() - owned;   // base + every other modifier
        // Example: others give 0.04, so need is 0.06 and the total becomes 0.1. A 0.0001 tolerance
        // keeps float noise from replacing the modifier on every tick.
        double need = SPEED_FLOOR - foreign;
        if (need > 0.0001D) {
            if (mine == null) sp.m_22118_(new AttributeModifier(SPEED_FLOOR_ID, SPEED_FLOOR_NAME, need, AttributeModifier.Operation.ADDITION));
            else if (Math.abs(owned - need) > 0.0001D) {
                sp.m_22120_(SPEED_FLOOR_ID);
                sp.m_22118_(new AttributeModifier(SPEED_FLOOR_ID, SPEED_FLOOR_NAME, need, AttributeModifier.Operation.ADDITION));
            }
        } else if (mine != null) {
            sp.m_22120_(SPEED_FLOOR_ID);
        }
    }

    private static void clearSpeedFloor(Player p) {
        AttributeInstance sp = p.m_21051_(Attributes.f_22279_);
        if (sp != null && sp.m_22111_(SPEED_FLOOR_ID) != null) sp.m_22120_(SPEED_FLOOR_ID);
    }

    private SeaOfLawsEmpowerment() {}

}
