/*
 * Runs spirit travel on the server. start spawns a SpiritBodyEntity at the player and snapshots
 * flight, visibility, invulnerability and gravity into a State. It then makes the player a fast,
 * invulnerable, no-clip flyer and tells the client. tick must be called each server tick to keep
 * those flags in place and to end travel when the player dies or game time reaches endsAt. stop
 * discards the body, restores the snapshot and tells the client.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class SpiritTravelService {
    private record State(boolean mayfly, boolean flying, float flyingSpeed, boolean wasInvisible,
                         boolean wasInvulnerable, boolean noGravity, SpiritBodyEntity body, long endsAt) {}

    /**
     * Entries vanish once a player object is garbage collected; the wrapper serialises single
     * calls, not iteration.
     */
    private static final Map<ServerPlayer, State> ACTIVE = Collections.synchronizedMap(new WeakHashMap<>());

    public static boolean start(ServerPlayer player) {
        if (isActive(player) || player.m_5833_() || player.m_20202_() != null) return false;
        var body = GeneratedMod.SPIRIT_BODY_ENTITY.get().m_20615_(player.m_284548_());
        if (body == null) return false;
        body.setOwner(player.m_20148_());
        body.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        body.f_20883_ = player.f_20883_;
        body.f_20885_ = player.f_20885_;
        // If the world refuses the body, the method returns before any player state is changed.
        if (!player.m_284548_().m_7967_(body)) return false;

        ACTIVE.put(player, new State(player.m_150110_().f_35936_,
                player.m_150110_().f_35935_,
                player.m_150110_().m_35942_(),
                player.m_20145_(), player.m_20147_(), player.m_20068_(), body,
                player.m_284548_().m_46467_() + AbilityTuning.TRAVEL_DURATION.ticks()));
        player.m_8127_();
        player.m_6842_(false);
        player.m_20331_(true);
        player.m_20242_(true);
        player.f_19794_ = true;
        player.m_150110_().f_35936_ = true;
        player.m_150110_().f_35935_ = true;
        player.m_150110_().m_35943_(AbilityTuning.TRAVEL_SPEED.asFloat());
        player.m_6885_();
        RefiningNetwork.sendSpiritState(player, true, AbilityTuning.TRAVEL_DURATION.ticks());
        player.m_5661_(Component.m_237115_("message.slashblade_brainhole_sa_se.spirit_travel_start"), true);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 0.8f, 1.25f);
        return true;
    }

    public static void tick(ServerPlayer player) {
        State state = ACTIVE.get(player);
        if (state == null) return;
        if (!player.m_6084_() || player.m_284548_().m_46467_() >= state.endsAt()) {
            stop(player, true);
            return;
        }
        // Reapplying these every tick keeps them in force even if something changed them since
        // start.
        player.m_6842_(false);
        player.m_20331_(true);
        player.m_20242_(true);
        player.f_19794_ = true;
        player.f_19789_ = 0.0F;
        player.m_150110_().f_35936_ = true;
        player.m_150110_().f_35935_ = true;
        // Particles are spawned on every fourth player tick.
        if (player.f_19797_ % 4 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123745_,
                    player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(), 3, 0.2, 0.35, 0.2, 0.01);
        }
    }

    public static void stop(ServerPlayer player, boolean returnBody) {
        // Removing the entry first makes repeated calls return early.
        var state = ACTIVE.remove(player);
        if (state == null) return;
        state.body().m_146870_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_6842_(state.wasInvisible());
        player.m_20331_(state.wasInvulnerable());
        player.m_20242_(state.noGravity());
        player.f_19794_ = false;
        // Flight stays allowed for creative, spectator or ThreeFlowersService players, and flying
        // resumes only if it was on before and flight is still allowed.
        player.m_150110_().f_35936_ = state.mayfly() || player.m_7500_() || player.m_5833_() || ThreeFlowersService.has(player);
        player.m_150110_().f_35935_ = state.flying() && player.m_150110_().f_35936_;
        player.m_150110_().m_35943_(state.flyingSpeed());
        ThreeFlowersMovement.collision(player);
        player.m_6885_();
        RefiningNetwork.sendSpiritState(player, false, 0);
        player.m_5661_(Component.m_237115_("message.slashblade_brainhole_sa_se.spirit_travel_end"), true);
    }

    public static boolean isActive(Entity entity) {
        // On the client the flag written by SpiritTravelClient is read; on the server only players
        // present in the map count.
        if (entity.m_9236_().f_46443_) return entity.getPersistentData().m_128471_("brainhole_spirit_travel");
        return entity instanceof ServerPlayer player && ACTIVE.containsKey(player);
    }

    public static void clear() {
        // Entries are copied first because stop removes from the map while it is being walked.
        for (var entry : List.copyOf(ACTIVE.entrySet())) stop(entry.getKey(), true);
        ACTIVE.clear();
    }

    private SpiritTravelService() {
    }
}
