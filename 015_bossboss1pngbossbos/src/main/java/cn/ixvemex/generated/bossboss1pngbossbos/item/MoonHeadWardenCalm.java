/*
 * Stops vanilla wardens, excluding MoonRainbowWarden, from targeting players who wear the moon
 * rainbow head, unless that player hit a warden within the last 400 game ticks. Hits are recorded
 * per player UUID in a static map on LivingAttackEvent, and target switches toward calm wearers
 * are cancelled. On each server tick a warden clears a calm wearer within 32 blocks as its target
 * and passes that player to a further warden call. Logging out removes the player's entry.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class MoonHeadWardenCalm {
    /**
     * 20 × 20 = 400 game ticks, compared against differences in level game time.
     */
    private static final int ATTACK_MEMORY = 20 * 20;
    /**
     * Squared so it can be compared to a squared distance without a square root; this is 32
     * blocks.
     */
    private static final double CALM_RANGE_SQR = 32.0 * 32.0;
    /**
     * A plain HashMap written and read by the event handlers. Entries are removed only on logout,
     * and each player has at most one entry, which a later hit overwrites.
     */
    private static final Map<UUID, Long> LAST_ATTACK = new HashMap<>();

    private MoonHeadWardenCalm() {}

    public static boolean wearsHead(LivingEntity entity) {
        // A null new target also gives false here, because instanceof is false for null.
        if (!(entity instanceof Player)) {
            return false;
        }

        ItemStack head = entity.m_6844_(EquipmentSlot.HEAD);
        return head.m_150930_(GeneratedMod.MOON_RAINBOW_HEAD.get());
    }

    @SubscribeEvent
    public static void onWardenHurt(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Warden) || event.getEntity() instanceof MoonRainbowWarden) {
            return;
        }

        // A hit is recorded only when the attacker is a player wearing the head at that moment.
        // The stored time is the game time of the player's level.
        if (event.getSource().m_7639_() instanceof Player player && wearsHead(player)) {
            LAST_ATTACK.put(player.m_20148_(), player.m_9236_().m_46467_());
        }
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!isVanillaWarden(event.getEntity())) {
            return;
        }

        LivingEntity newTarget = event.getNewTarget();
        // Setting the new target to null cancels the switch; a recent attack leaves the target
        // untouched.
        if (wearsHead(newTarget) && !recentlyAttacked(newTarget, event.getEntity().m_9236_().m_46467_())) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity self = event.getEntity();
        // Skips MoonRainbowWarden, other entities and a level with its flag set.
        if (!isVanillaWarden(self) || self.m_9236_().f_46443_) {
            return;
        }

        Warden warden = (Warden) self;
        long now = self.m_9236_().m_46467_();
        for (Player player : self.m_9236_().m_6907_()) {
            // Players are skipped when they do not wear the head, attacked within 400 ticks, or
            // are more than 32 blocks away.
            if (!wearsHead(player) || recentlyAttacked(player, now) || player.m_20280_(warden) > CALM_RANGE_SQR) {
                continue;
            }

            // Only when this player is the current target are the two target setters called with
            // null.
            if (warden.m_5448_() == player) {
                warden.m_219459_(null);
                warden.m_6710_(null);
            }

            warden.m_219428_(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_ATTACK.remove(event.getEntity().m_20148_());
    }

    private static boolean isVanillaWarden(LivingEntity entity) {
        return entity instanceof Warden && !(entity instanceof MoonRainbowWarden);
    }

    private static boolean recentlyAttacked(LivingEntity entity, long now) {
        Long last = LAST_ATTACK.get(entity.m_20148_());
        // For example, with an attack at time 1000, time 1399 gives 399 < 400 and still counts as
        // recent. From 1400 on, the calm applies again.
        return last != null && now - last < ATTACK_MEMORY;
    }
}
