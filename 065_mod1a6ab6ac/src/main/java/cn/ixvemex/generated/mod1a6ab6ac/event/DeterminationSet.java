package cn.ixvemex.generated.mod1a6ab6ac.event;

import cn.ixvemex.generated.mod1a6ab6ac.item.MyLocketItem;
import cn.ixvemex.generated.mod1a6ab6ac.item.RealKnifeItem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The set bonus: while a player wears <b>the locket</b> and carries <b>the knife</b>, they
 * regenerate and a death is refused once per cooldown.
 *
 * <p>Wearing the locket also replaces the vanilla death message and death screen text with
 * a custom one. The {@code showdeathmessages} game rule is switched off for the rest of the
 * tick so vanilla does not broadcast its own message, and restored at the end of the tick.</p>
 */
public final class DeterminationSet {

    /**
     * Prefix for all translation keys this class uses.
     */
    private static final String MSG = "message.mod_1a6ab6ac.";

    /** Ticks between refusals before death is allowed again. */
    private static final long REFUSE_COOLDOWN = 1200L;
    /** Ticks between set checks. */
    private static final int CHECK_INTERVAL = 10;
    /** Health left after a refusal. */
    private static final float REFUSE_HEALTH = 1.0f;

    /**
     * Last seen set state for each player, so entering and leaving are announced only on change.
     */
    private static final Map<UUID, Boolean> IN_SET = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_REFUSE = new ConcurrentHashMap<>();
    /** Custom death screens to send at the end of the current tick. */
    private static final Map<UUID, PendingDeathScreen> PENDING_SCREEN = new ConcurrentHashMap<>();
    /** Whether {@code showdeathmessages} was overridden this tick, and its real value. */
    private static boolean ruleSuppressed = false;
    /**
     * These plain static fields are only changed from server tick and event handlers on the server
     * thread.
     */
    private static boolean ruleOriginal = true;

    private DeterminationSet() {
    }

    /** True for a server player wearing the locket with the knife in their inventory. */
    public static boolean isComplete(LivingEntity entity) {
        return entity instanceof ServerPlayer player
            && MyLocketItem.isWorn(player) && RealKnifeItem.isInInventory(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.tickCount % CHECK_INTERVAL != 0) {
            return;
        }
        boolean now = isComplete(player);
        // A player with no entry yet counts as not in the set, so the first complete check
        // announces.
        boolean was = Boolean.TRUE.equals(IN_SET.put(player.getUUID(), now));
        if (now && !was) {
            announce(player, true);
        } else if (!now && was) {
            player.removeEffect(MobEffects.REGENERATION);
            announce(player, false);
        }
        if (now) {
            // A 40-tick effect renewed every 10 ticks never runs out while the set is worn, and
            // ends soon after it is not.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, false, false, true));
        }
    }

    @SubscribeEvent
    public static void onDeathAttempt(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (isComplete(player)) {
            long now = player.level().getGameTime();
            Long last = LAST_REFUSE.get(player.getUUID());
            // The cooldown is measured in game time; 1200 ticks is one minute at 20 ticks per
            // second.
            boolean cooling = last != null && now - last < REFUSE_COOLDOWN;
            if (!cooling) {
                LAST_REFUSE.put(player.getUUID(), now);
                // Cancelling the death event keeps the player alive; health still has to be set
                // back above zero below.
                event.setCanceled(true);
                refuseDeath(player);
                return;
            }
            // On cooldown the death goes through.
            player.displayClientMessage(Component.translatable(MSG + "refuse_cooldown")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        }
        // Reached when the set is not complete or the refusal is on cooldown, since a successful
        // refusal returns first.
        if (MyLocketItem.isWorn(player)) {
            replaceDeathMessage(player);
        }
    }

    /** Leaves the player alive with brief protection, effects and a title. */
    private static void refuseDeath(ServerPlayer player) {
        player.setHealth(REFUSE_HEALTH);
        player.resetFallDistance();
        // Sixty ticks of hurt immunity stop the same blow from killing again at once.
        player.invulnerableTime = 60;
        if (player.getAbsorptionAmount() < 8.0f) {
            player.setAbsorptionAmount(8.0f);
        }
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 4, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1, false, true, true));
        player.playSound(SoundEvents.TOTEM_USE, 1.0f, 0.75f);

        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.HEART, x, y + 1.7, z, 24, 0.5, 0.5, 0.5, 0.0);
        level.sendParticles(ParticleTypes.END_ROD, x, y + 1.0, z, 40, 0.3, 0.6, 0.3, 0.05);

        // Title timing in ticks: 8 fade-in, 60 stay, 12 fade-out.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(8, 60, 12));
        player.connection.send(new ClientboundSetTitleTextPacket(
            Component.translatable(MSG + "determination")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
            Component.translatable(MSG + "refuse_death")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)));
    }

    /**
     * Switches off the vanilla death message for the rest of the tick, broadcasts the custom
     * one instead if death messages were on, and queues the custom death screen text.
     */
    private static void replaceDeathMessage(ServerPlayer player) {
        GameRules.BooleanValue rule = player.serverLevel().getGameRules()
            .getRule(GameRules.RULE_SHOWDEATHMESSAGES);
        // The real value is recorded only on the first death in a tick; a second death would
        // otherwise read the false value just set.
        if (!ruleSuppressed) {
            ruleOriginal = rule.get();
            ruleSuppressed = true;
        }
        if (ruleOriginal) {
            // The custom message is broadcast only when death messages were on, matching what
            // vanilla would have shown.
            rule.set(false, null);
            player.server.getPlayerList().broadcastSystemMessage(deathMessage(player), false);
        }
        // The screen is queued and not sent now, so it arrives after the vanilla death packet and
        // replaces its text.
        PENDING_SCREEN.put(player.getUUID(), new PendingDeathScreen(player.getId(),
            deathMessage(player)));
    }

    private static Component deathMessage(ServerPlayer player) {
        return Component.translatable(MSG + "death_message", player.getDisplayName())
            .withStyle(ChatFormatting.RED, ChatFormatting.ITALIC);
    }

    /** End of every server tick: put the rule back and send the custom screen to players still dead. */
    @SubscribeEvent
    public static void onServerTickEnd(ServerTickEvent.Post event) {
        if (ruleSuppressed) {
            // The rule is restored through the overworld; game rules in vanilla are shared across
            // levels.
            event.getServer().overworld().getGameRules()
                .getRule(GameRules.RULE_SHOWDEATHMESSAGES).set(ruleOriginal, null);
            ruleSuppressed = false;
        }
        for (var entry : PENDING_SCREEN.entrySet()) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                continue;
            }
            // Players who respawned within the tick do not get a stale death screen.
            if (!player.isAlive()) {
                player.connection.send(new ClientboundPlayerCombatKillPacket(
                    entry.getValue().entityId(), entry.getValue().message()));
            }
        }
        PENDING_SCREEN.clear();
    }

    private static void announce(ServerPlayer player, boolean complete) {
        if (complete) {
            player.connection.send(new ClientboundSetTitlesAnimationPacket(8, 50, 12));
            player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable(MSG + "determination")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)));
            player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable(MSG + "set_on")
                    .withStyle(ChatFormatting.LIGHT_PURPLE)));
            player.playSound(SoundEvents.PLAYER_LEVELUP, 1.0f, 0.65f);
            player.serverLevel().sendParticles(ParticleTypes.HEART,
                player.getX(), player.getY() + 1.7, player.getZ(), 12, 0.4, 0.4, 0.4, 0.0);
        } else {
            player.displayClientMessage(Component.translatable(MSG + "set_off")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        IN_SET.remove(id);
        LAST_REFUSE.remove(id);
        // Entries are dropped on logout, so a player rejoining starts with no cooldown and is
        // announced again.
        PENDING_SCREEN.remove(id);
    }

    /** Custom death screen queued for a player. */
    private record PendingDeathScreen(int entityId, Component message) {
    }
}
