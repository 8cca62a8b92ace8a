/*
 * Tracks which players have Release Mode on, as a set of UUIDs shared by the static methods and
 * event handlers. toggle switches the mode with title, sound and particle feedback and pushes the
 * new state to the client through ReleaseStatePayload. While it is on, the player-tick handler
 * emits particles, resends the state every 40 ticks and keeps speed and resistance topped up.
 * Death, entity removal and logout take the player out of the set, and KnifeAbilities reads isOn
 * to scale cooldowns and radii.
 */
package cn.ixvemex.generated.mod1a6ab6ac.ability;

import cn.ixvemex.generated.mod1a6ab6ac.item.RealKnifeItem;
import cn.ixvemex.generated.mod1a6ab6ac.network.ModNetwork;
import cn.ixvemex.generated.mod1a6ab6ac.network.ReleaseStatePayload;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Release Mode: a toggle for players holding the knife at level 20 or
 * higher. While on, the player gets speed and resistance plus ambient
 * particles; it ends when toggled again, on death or on logout.
 *
 * <p>State is synced to the client.
 */
public final class ReleaseMode {
    private static final String MSG = "message.mod_1a6ab6ac.";

    /** Radius multiplier while released. */
    public static final double RADIUS_BOOST = 1.5;
    /**
     * RADIUS_BOOST and this cap match the 1.5 factor and 18 cap that KnifeAbilities writes as
     * literals; changing these constants alone does not change those calculations.
     */
    public static final int MAX_RELEASED_RADIUS = 18;

    private static final DustParticleOptions RELEASE_DUST =
            new DustParticleOptions(new Vector3f(0.85F, 0.08F, 0.12F), 1.4F);

    /**
     * Concurrent set keyed by player UUID; membership alone is the on/off state.
     */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

    private ReleaseMode() {
    }

    public static boolean isOn(ServerPlayer player) {
        return ACTIVE.contains(player.getUUID());
    }

    /**
     * Overload for callers holding only a UUID.
     */
    public static boolean isOn(UUID id) {
        return ACTIVE.contains(id);
    }

    public static void toggle(ServerPlayer player) {
        // Both checks guard only switching on, so a player who has dropped the knife or fallen
        // below level 20 can still toggle the mode off. Death and logout also clear it.
        if (!isOn(player) && !RealKnifeItem.isHeld(player)) {
            message(player, "message.mod_1a6ab6ac.release_need_hand");
            return;
        }
        if (!isOn(player) && player.experienceLevel < 20) {
            message(player, "message.mod_1a6ab6ac.locked");
            return;
        }
        ServerLevel level = player.serverLevel();
        // remove returns true only when the player was on, so this branch is the switch-off path
        // and the code after it is the switch-on path.
        if (ACTIVE.remove(player.getUUID())) {
            sync(player, false);
            message(player, "message.mod_1a6ab6ac.release_off");
            level.sendParticles(ParticleTypes.POOF, player.getX(), player.getEyeY(), player.getZ(), 20, 0.4, 0.7, 0.4, 0.05);
            player.playSound(SoundEvents.BEACON_DEACTIVATE, 1.0F, 1.2F);
            return;
        }
        ACTIVE.add(player.getUUID());
        sync(player, true);
        // Title timing in ticks: 6 fade-in, 70 shown, 14 fade-out, sent ahead of the title and
        // subtitle texts.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(6, 70, 14));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("message.mod_1a6ab6ac.release_title")
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("message.mod_1a6ab6ac.release_on")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)));
        message(player, "message.mod_1a6ab6ac.release_hud");
        player.playSound(SoundEvents.ENDER_DRAGON_GROWL, 1.4F, 1.1F);
        double px = player.getX();
        double py = player.getEyeY();
        double pz = player.getZ();
        level.sendParticles(ParticleTypes.HEART, px, py + 0.6, pz, 20, 0.4, 0.5, 0.4, 0.0);
        // 14 crit bursts spiral around the player on a 1.1-block circle, rising 0.12 blocks per
        // step.
        for (int i = 0; i < 14; i++) {
            double angle = (i / 14.0) * Math.PI * 2.0;
            level.sendParticles(ParticleTypes.CRIT, px + Mth.cos((float) angle) * 1.1, py - 1.1 + i * 0.12,
                    pz + Mth.sin((float) angle) * 1.1, 2, 0.1, 0.1, 0.1, 0.2);
        }
        level.sendParticles(ParticleTypes.SCULK_SOUL, px, py, pz, 10, 0.5, 0.8, 0.5, 0.1);
    }

    private static void sync(ServerPlayer player, boolean on) {
        ModNetwork.sendToPlayer(player, new ReleaseStatePayload(on));
    }

    // ---- passive upkeep while on ----

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players with the mode on are processed; the handler returns at once for
        // everyone else.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isOn(player)) {
            return;
        }
        // A removed player is dropped from the set without a client sync.
        if (player.isRemoved()) {
            ACTIVE.remove(player.getUUID());
            return;
        }
        ServerLevel level = player.serverLevel();
        long t = level.getGameTime();
        // Resent every 40 ticks, two seconds, so the client's state is restated for as long as the
        // mode lasts.
        if (t % 40L == 0L) {
            sync(player, true); // periodic resync of the client state
        }
        // A sweep particle orbiting the player.
        double angle = t * 0.35;
        // The orbit advances 0.35 radians per tick on a 0.9-block circle, and its height climbs
        // from 0.4 to 1.8 above the feet over each 30-tick cycle.
        double x = player.getX() + Mth.cos((float) angle) * 0.9;
        double z = player.getZ() + Mth.sin((float) angle) * 0.9;
        double y = player.getY() + 0.4 + ((t % 30L) / 30.0) * 1.4;
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, x, y, z, 1, 0.05, 0.05, 0.05, 0.0);
        // Red dust drifting around the player's body.
        if (t % 3L == 0L) {
            level.sendParticles(RELEASE_DUST, player.getX() + level.random.nextGaussian() * 0.6,
                    player.getY() + level.random.nextDouble() * 1.8,
                    player.getZ() + level.random.nextGaussian() * 0.6, 1, 0.0, 0.0, 0.0, 0.02);
        }
        if (t % 5L == 0L) {
            level.sendParticles(ParticleTypes.SOUL, x, y, z, 1, 0.05, 0.1, 0.05, 0.0);
        }
        // Effects last 40 ticks and are reapplied every 20, so they do not lapse while on;
        // amplifier 1 is Speed II and 0 is Resistance I, with particles hidden and the icon shown.
        if (t % 20L == 0L) {
            // Refreshed every second: speed + resistance.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 1, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 0, false, false, true));
        }
        if (t % 60L == 0L) {
            player.playSound(SoundEvents.BEACON_AMBIENT, 0.7F, 0.7F);
        }
    }

    // ---- lifecycle: deaths and disconnects end the release ----

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Dying ends the mode and tells the client.
        if (event.getEntity() instanceof ServerPlayer player) {
            deactivate(player);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout only clears the set; no state packet is sent to the leaving player.
        ACTIVE.remove(event.getEntity().getUUID());
    }

    /**
     * Syncs only when the player was actually on, so repeated calls send nothing.
     */
    public static void deactivate(ServerPlayer player) {
        if (ACTIVE.remove(player.getUUID())) {
            sync(player, false);
        }
    }

    /**
     * Red bold action-bar message, unlike the gold ones in KnifeAbilities.
     */
    private static void message(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
    }
}
