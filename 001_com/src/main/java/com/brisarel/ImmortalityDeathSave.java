package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * Saves players from deaths reported through {@link LivingDeathEvent}, such as
 * ones that bypass the damage pipeline.
 *
 * <p>A player is saved by immortality, by wearing two or more unfulfilled pieces,
 * or by a spacetime anchor. The anchor is tried first and recalls the player;
 * otherwise the death is cancelled and the player is restored to a fraction of
 * their max health, subject to a cooldown and a short window in which repeated
 * deaths are saved as well.</p>
 */
public final class ImmortalityDeathSave {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** When each player was last saved, by game time. */
    private static final Map<UUID, Long> LAST_SAVE = new ConcurrentHashMap<>();

    /** Until when repeated deaths of each player are saved regardless of the cooldown, by game time. */
    private static final Map<UUID, Long> IMMUNE_UNTIL = new ConcurrentHashMap<>();

    private ImmortalityDeathSave() {}

    /**
     * Highest priority so the save runs before other death handlers see the death.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        EventListenerGuard.run("ImmortalityDeathSave.onDeath", () -> onDeathInner(event));
    }

    private static void onDeathInner(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (!EternityConfig.get(EternityConfig.IMMORTALITY_ENABLED)) return;
        if (!EternityConfig.get(EternityConfig.IMMORTALITY_DEATH_SAVE)) return;
        if (ImmortalityHelper.bypasses(player)) return;

        boolean immortal = ImmortalityHelper.hasImmortality(player);

        // Two or more unfulfilled pieces save without immortality or an anchor.
        int pieces = ArmorSetEvents.wornCount(player, ModArmorMaterials.UNFULFILLED);
        // The unfulfilled path applies only without immortality; with immortality the general
        // settings are used even while wearing the set.
        boolean unfulfilled = !immortal && pieces >= 2
                && EternityConfig.get(EternityConfig.IMMORTALITY_UNFULFILLED_ENABLED);

        if (!immortal && !CurioCompat.isWearingAnchor(player) && !unfulfilled) return;

        // Unfulfilled saves use the two- or four-piece settings; every other save
        // uses the general death-save settings.
        boolean four = pieces >= 4;
        // Cooldown and window are in seconds and multiplied by 20 ticks below. The literal numbers
        // are the defaults passed for the two- and four-piece settings.
        long cooldown = unfulfilled
                ? EternityConfig.get(four ? EternityConfig.IMMORTALITY_UNFULFILLED_COOLDOWN_4
                        : EternityConfig.IMMORTALITY_UNFULFILLED_COOLDOWN_2, four ? 60 : 120)
                : (int) EternityConfig.IMMORTALITY_DEATH_SAVE_COOLDOWN.get();
        long window = unfulfilled
                ? EternityConfig.get(four ? EternityConfig.IMMORTALITY_UNFULFILLED_WINDOW_4
                        : EternityConfig.IMMORTALITY_UNFULFILLED_WINDOW_2, four ? 2 : 1)
                : (int) EternityConfig.IMMORTALITY_DEATH_SAVE_WINDOW.get();
        double health = unfulfilled
                ? EternityConfig.get(four ? EternityConfig.IMMORTALITY_UNFULFILLED_HEALTH_4
                        : EternityConfig.IMMORTALITY_UNFULFILLED_HEALTH_2, four ? 0.15D : 0.08D)
                : (double) EternityConfig.IMMORTALITY_DEATH_SAVE_HEALTH.get();
        int invulnerable = unfulfilled
                ? EternityConfig.get(four ? EternityConfig.IMMORTALITY_UNFULFILLED_INVULNERABLE_4
                        : EternityConfig.IMMORTALITY_UNFULFILLED_INVULNERABLE_2, four ? 20 : 12)
                : (int) EternityConfig.IMMORTALITY_DEATH_SAVE_INVULNERABLE.get();

        // The anchor is tried first. It is unavailable to a time-bound player.
        if (CurioCompat.isWearingAnchor(player) && !CurseEvents.isTimebound(player)
                && SpacetimeAnchorState.getAnchor(player) != null
                && EternityConfig.get(EternityConfig.ANCHOR_ENABLED)
                && SpacetimeAnchorState.isReady(player) && SpacetimeAnchorState.rescue(player)) {

            SpacetimeAnchorState.startCooldown(player,
                    EternityConfig.ANCHOR_COOLDOWN_SECONDS.get());

            event.setCanceled(true);
            LOGGER.info("[eternity] {} was pulled back to the anchor instead of dying (cause {})",
                    player.m_36316_().getName(),
                    event.getSource().m_269150_().m_203543_().map(key -> key.m_135782_().toString()).orElse("?"));

            player.m_5661_(Component.m_237115_("message.eternity.anchor_saved")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            return;
        }

        long now = player.m_9236_().m_46467_();

        // Inside the window a repeated death is saved again without checking or
        // restarting the cooldown.
        Long spent = IMMUNE_UNTIL.get(player.m_20148_());
        // A missing entry means never saved, so the cooldown check runs.
        boolean inWindow = spent != null && now < spent;
        if (!inWindow) {
            Long last = LAST_SAVE.get(player.m_20148_());
            // Cooldown of 60 s is 1200 ticks: a death 1199 ticks after the last save is not
            // cancelled and the player dies.
            if (last != null && now - last < cooldown * 20L) return;

            LAST_SAVE.put(player.m_20148_(), now);
            // Window of 2 s lets deaths within the next 40 ticks be saved again, such as several
            // lethal hits in the same burst.
            IMMUNE_UNTIL.put(player.m_20148_(), now + window * 20L);
        }

        event.setCanceled(true);

        // Restored health is at least 1, even when the fraction times max health is below it; 0.08
        // × 20 = 1.6.
        player.m_21153_(Math.max(1.0F, (float) (health * player.m_21233_())));
        UnfulfilledSet.onSavedByUnfulfilled(player, now);
        // Clears burning so fire does not kill the player right after the save.
        player.m_20095_();
        // Ticks of invulnerability after the save; the hurt timer is also reset.
        player.f_19802_ = invulnerable;
        player.f_20916_ = 0;

        LOGGER.info("[eternity] {} was saved from a death that bypassed the damage pipeline "
                + "(cause {}, health restored to {}, source {})",
                player.m_36316_().getName(),
                event.getSource().m_269150_().m_203543_().map(key -> key.m_135782_().toString()).orElse("?"),
                player.m_21223_(),
                immortal ? "immortality" : unfulfilled ? "unfulfilled x" + pieces : "anchor");

        player.m_5661_(Component.m_237115_(unfulfilled
                ? "message.eternity.unfulfilled_saved" : "message.eternity.death_saved")
                .m_130940_(unfulfilled ? ChatFormatting.GOLD : ChatFormatting.LIGHT_PURPLE), true);
    }

    /** Clears a player's cooldown and window. */
    public static void clearCooldown(ServerPlayer player) {
        LAST_SAVE.remove(player.m_20148_());
        IMMUNE_UNTIL.remove(player.m_20148_());
    }

    /** Seconds until this player is saved again, or 0 if ready. */
    public static long cooldownLeft(ServerPlayer player) {
        Long last = LAST_SAVE.get(player.m_20148_());
        if (last == null) return 0L;
        // Always uses the general cooldown, even when the last save was an unfulfilled one with a
        // different cooldown. Integer division rounds the seconds down.
        long left = last + (int) EternityConfig.IMMORTALITY_DEATH_SAVE_COOLDOWN.get() * 20L
                - player.m_9236_().m_46467_();
        return Math.max(0L, left / 20L);
    }
}
