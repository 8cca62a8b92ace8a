package cn.ixvemex.generated.mod28dd4a60;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Authoritative server-side combat for dual wielding.
 *
 * <p>When the server receives an offhand attack it replicates the hit itself: it moves the offhand weapon into the selected slot,
 * applies that weapon's mainhand modifiers, performs a regular attack with it and scales the resulting damage by the configured
 * ratio (a ratio of 0 cancels the hit).
 */
@Mod.EventBusSubscriber(modid = "mod_28dd4a60")
public final class ServerCombat {
    /** Tick of the last offhand attack request, per player. */
    private static final Map<UUID, Integer> LAST_ATTACK_TICK = new HashMap<>();
    /** Tick of the last accepted offhand swing or hit, per player. */
    private static final Map<UUID, Integer> OFFHAND_LAST_ATTACK = new HashMap<>();
    private static volatile ServerPlayer offhandAttacker;
    private static boolean offhandAttackCanceled;

    private ServerCombat() {}

    /** Called from {@link DualWieldNetwork} when the client fires its offhand swing; a negative target id swings at air. */
    public static void performOffhandAttack(ServerPlayer player, int targetId) {
        if (player.m_213877_() || !player.m_6084_() || player.m_5833_()) return;

        UUID playerId = player.m_20148_();
        // The request tick is stored before any check runs, so rejected requests also count toward
        // the per-tick limit.
        Integer lastAttack = LAST_ATTACK_TICK.put(playerId, player.f_19797_);

        // Allows at most one request per player per tick; a second request in the same tick is
        // dropped.
        if (lastAttack != null && player.f_19797_ - lastAttack < 1) return;

        ItemStack offhand = player.m_21206_();

        if (!WeaponPolicy.canAttackWithOffhand(player)) return;

        if (targetId < 0) {
            performOffhandSwing(player);
            return;
        }

        // The target is looked up by the client-supplied id in the player's current level, then
        // checked again below before any hit.
        Entity target = player.m_284548_().m_143317_(targetId);

        if (target == null || target == player || !target.m_6084_()) return;
        if (!target.m_6097_() || target.m_7313_(player)) return;
        if (!withinOffhandReach(player, offhand, target)) return;

        attackWithOffhand(player, target);
    }

    private static void performOffhandSwing(ServerPlayer player) {
        // Air swings are rate-limited by the offhand weapon's attack delay, measured from the last
        // accepted offhand swing or hit.
        float delay = offhandAttackDelay(player);
        if (!chargeAllows(elapsedCharge(player), delay)) return;

        OFFHAND_LAST_ATTACK.put(player.m_20148_(), player.f_19797_);
        player.m_21011_(InteractionHand.OFF_HAND, false);
    }

    private static void attackWithOffhand(ServerPlayer player, Entity target) {
        Inventory inventory = player.m_150109_();
        int selected = inventory.f_35977_;
        ItemStack main = inventory.f_35974_.get(selected);
        ItemStack offhand = inventory.f_35976_.get(0);
        ItemStack offhandModifiers = offhand.m_41777_();
        // Swaps attribute modifiers first so the attack delay read below comes from the offhand
        // weapon; the outer finally always restores them.
        applyMainhandModifiers(player, main, false);
        applyMainhandModifiers(player, offhand, true);
        try {
            UUID playerId = player.m_20148_();
            float baseDelay = player.m_36333_();
            float chargedFor = elapsedCharge(player);

            if (!chargeAllows(chargedFor, baseDelay)) return;

            // The offhand stack goes into the selected slot so the regular attack reads it as the
            // held weapon. The outer finally puts both stacks back, even when the attack throws.
            inventory.f_35974_.set(selected, offhand);
            inventory.f_35976_.set(0, ItemStack.f_41583_);

            int savedTicker = AttackChargeBridge.get(player);
            // The vanilla charge ticker is set to the offhand's elapsed time, capped at 100000, so
            // the attack's strength scale follows offhand charge. It is restored only when a saved
            // value was read (savedTicker >= 0).
            if (savedTicker >= 0) AttackChargeBridge.set(player, (int) Math.min(chargedFor, 100_000.0f));

            // While this is set, onPlayerMelee skips the mainhand checks and onLivingHurt scales
            // the damage.
            offhandAttacker = player;
            offhandAttackCanceled = false;

            try {
                player.m_5706_(target);
            } finally {
                offhandAttacker = null;
                if (savedTicker >= 0) AttackChargeBridge.set(player, savedTicker);
            }

            // A canceled attack records no hit time and plays no swing, so the offhand charge is
            // not reset.
            if (offhandAttackCanceled) return;

            OFFHAND_LAST_ATTACK.put(playerId, player.f_19797_);
            player.m_21011_(InteractionHand.OFF_HAND, false);
        } finally {
            inventory.f_35974_.set(selected, main);
            inventory.f_35976_.set(0, offhand);
            applyMainhandModifiers(player, offhandModifiers, false);
            applyMainhandModifiers(player, main, true);
        }
    }

    private static float elapsedCharge(ServerPlayer player) {
        Integer previous = OFFHAND_LAST_ATTACK.get(player.m_20148_());

        // No prior hit, or a tick counter below the stored value, counts as fully charged (100000
        // ticks).
        return previous == null || player.f_19797_ < previous ? 100_000.0f : player.f_19797_ - previous;
    }

    private static boolean chargeAllows(float chargedFor, float baseDelay) {
        // Rejects any attack below 10% charge. For example, with a 12.5-tick delay, 1 elapsed tick
        // gives 0.08 and is rejected.
        if (baseDelay <= 0.0f || chargedFor / baseDelay < 0.1f) return false;

        float requiredCharge = requiredCharge();

        // Adds half a tick of leeway. With a 10-tick delay and 9 elapsed ticks, (9+0.5)/10 = 0.95,
        // which meets a required charge of 0.95.
        return requiredCharge <= 0.0f || Mth.m_14036_((chargedFor + 0.5f) / baseDelay, 0.0f, 1.0f) >= requiredCharge;
    }

    public static float requiredCharge() {
        Double ratio = DualWieldConfig.OFFHAND_REQUIRED_CHARGE.get();
        // An unset value means no requirement; set values are clamped to 0..1.
        return ratio == null ? 0.0f : Mth.m_14036_(ratio.floatValue(), 0.0f, 1.0f);
    }

    /** Attack delay with the offhand weapon's mainhand modifiers in place of the mainhand weapon's. */
    private static float offhandAttackDelay(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        ItemStack offhand = player.m_21206_();

        applyMainhandModifiers(player, main, false);
        applyMainhandModifiers(player, offhand, true);

        try {
            return player.m_36333_();
        } finally {
            applyMainhandModifiers(player, offhand, false);
            applyMainhandModifiers(player, main, true);
        }
    }

    /** Checks that the target's hitbox is within offhand reach of the player's eyes. */
    private static boolean withinOffhandReach(ServerPlayer player, ItemStack offhand, Entity target) {
        ItemStack main = player.m_21205_();

        applyMainhandModifiers(player, main, false);
        applyMainhandModifiers(player, offhand, true);

        try {
            double range = offhandReach(player);
            if (range <= 0.0) return false;

            Vec3 eye = player.m_146892_();
            // The hitbox is grown by the target's pick radius, and distances are compared as
            // squares to avoid a square root.
            AABB box = target.m_20191_().m_82400_(target.m_6143_());
            return box.m_272282_(eye) <= range * range;
        } finally {
            applyMainhandModifiers(player, offhand, false);
            applyMainhandModifiers(player, main, true);
        }
    }

    private static double offhandReach(ServerPlayer player) {
        double configured = DualWieldConfig.OFFHAND_ATTACK_REACH.get();
        // Reach is never shorter than the player's normal entity reach, whatever the configured
        // value.
        return Math.max(configured, player.getEntityReach());
    }

    /**
     * Adds or removes the MAINHAND modifier set of {@code stack} so {@code attack()} reads the offhand
     * weapon's damage/attack-speed. Modifiers already present are not added again, and absent ones are not removed.
     */
    private static void applyMainhandModifiers(Player player, ItemStack stack, boolean add) {
        // Empty stacks carry no modifiers, so nothing is added or removed.
        if (stack.m_41619_()) return;

        stack.m_41638_(EquipmentSlot.MAINHAND).forEach((attribute, modifier) -> {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) return;

            if (add) {
                // Modifiers are matched by id, so adding twice leaves one copy and removing an
                // absent one does nothing.
                if (instance.m_22111_(modifier.m_22209_()) == null) instance.m_22118_(modifier);
            } else if (instance.m_22111_(modifier.m_22209_()) != null) {
                instance.m_22130_(modifier);
            }
        });
    }

    /**
     * Blocks mainhand attacks that are locked by the offhand item or not charged enough, and clears the target's
     * invulnerability frames when the held weapon ignores them.
     */
    @SubscribeEvent
    public static void onPlayerMelee(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Runs on the server only; client-side attack events are ignored.
        if (player.m_9236_().m_5776_()) return;

        // The synthetic offhand attack skips the mainhand lock and charge checks, because its
        // charge was already checked against the offhand.
        if (offhandAttacker != player) {
            if (WeaponPolicy.mainhandBlocked(player)) {
                event.setCanceled(true);
                MainhandMiningGuard.noteGateCanceled(player);
                return;
            }

            float requiredCharge = mainhandRequiredCharge();
            if (requiredCharge > 0.0f && player.m_36403_(0.5f) < requiredCharge) {
                event.setCanceled(true);
                MainhandMiningGuard.noteGateCanceled(player);
                return;
            }
            MainhandMiningGuard.noteMainhandAttack(player);
        }

        if (!WeaponPolicy.ignoresInvulnerabilityFrames(player.m_21205_())) return;
        if (!(event.getTarget() instanceof LivingEntity living)) return;
        // Clears the target's invulnerability timer so this hit lands even just after another one.
        living.f_19802_ = 0;
    }

    /** Records whether any handler canceled the synthetic offhand attack, so it is not counted as a hit. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onPlayerMeleeObserved(AttackEntityEvent event) {
        if (offhandAttacker == null || offhandAttacker != event.getEntity()) return;

        if (event.isCanceled()) offhandAttackCanceled = true;
    }

    public static float mainhandRequiredCharge() {
        Double ratio = DualWieldConfig.MAINHAND_REQUIRED_CHARGE.get();
        return ratio == null ? 0.0f : Mth.m_14036_(ratio.floatValue(), 0.0f, 1.0f);
    }

    /** Scales the offhand replication hit by the configured ratio; 0 cancels it outright. */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        ServerPlayer attacker = offhandAttacker;
        // Only damage caused by the entity currently doing an offhand attack is scaled; ratios of
        // 1 or more leave the damage unchanged.
        if (attacker == null || event.getSource().m_7639_() != attacker) return;

        double ratio = DualWieldConfig.OFFHAND_DAMAGE_RATIO.get();

        if (ratio <= 0.0) {
            event.setCanceled(true);
        } else if (ratio < 1.0) {
            // For example, a ratio of 0.6 turns 10 damage into 6.
            event.setAmount((float) (event.getAmount() * ratio));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().m_20148_();
        LAST_ATTACK_TICK.remove(playerId);
        OFFHAND_LAST_ATTACK.remove(playerId);

        // Clears the attacker reference if this player logs out in the middle of an attack.
        if (offhandAttacker != null && offhandAttacker.m_20148_().equals(playerId)) offhandAttacker = null;
    }
}
