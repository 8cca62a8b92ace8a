/*
 * Applies two stardust accessories through event handlers and a per-entity tick, keeping their
 * state in the player's StardustData tag. When a player wearing the necklace takes damage, the
 * amount becomes stardust and a panic deadline 100 ticks ahead is stored. While that deadline lies
 * ahead, tick holds a MULTIPLY_TOTAL modifier of 1.0 on attribute f_22279_, which doubles it. The
 * horseshoe cancels falls of 4 or more, turns the damage they would have dealt into stardust, and
 * while worn adds 0.05 to attribute f_22286_.
 */
package cn.ixvemex.generated.stardust;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;

public final class StardustAccessoryEffects {
    /**
     * Holds an absolute game time, the m_46467_ value plus 100, which tick compares with the
     * current time.
     */
    private static final String PANIC_UNTIL = "StardustNecklacePanicUntil";
    /**
     * Fractional stardust carried between events, always in [0, 1) after restoreDust writes it.
     */
    private static final String RECOVERY_REMAINDER = "StardustAccessoryRecoveryRemainder";
    /**
     * Fixed ids let tick find its own modifier again instead of adding a duplicate.
     */
    private static final UUID PANIC_SPEED_ID = UUID.fromString("5c0a7e4e-3c8a-4bb2-a7d0-8cf8b3fdd7e1");
    private static final UUID LUCK_ID = UUID.fromString("4ae7f1a4-df2a-4bb2-88fb-54dd6d91c4e2");

    private StardustAccessoryEffects() {}

    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || event.getAmount() <= 0.0F
                || !CuriosCompat.hasEquippedItem(player, StardustItems.STARDUST_NECKLACE.get())) {
            return;
        }
        restoreDust(player, event.getAmount());
        // Each qualifying hit resets the deadline to now plus 100, not later; non-mages gain no
        // dust but still get the window.
        StardustData.data(player).m_128356_(PANIC_UNTIL, player.m_9236_().m_46467_() + 100L);
    }

    public static void onFall(LivingFallEvent event) {
        // Falls under 4.0 leave the event alone, so normal fall handling applies.
        if (!(event.getEntity() instanceof Player player) || event.getDistance() < 4.0F
                || !CuriosCompat.hasEquippedItem(player, StardustItems.STARDUST_HORSESHOE.get())) {
            return;
        }
        float fallDistance = event.getDistance();
        // Canceling removes the fall damage; the amount it would have been is converted to dust
        // instead.
        event.setCanceled(true);
        restoreDust(player, calculateFallDamage(player, fallDistance, event.getDamageMultiplier()));
    }

    public static void tick(LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return;
        }

        // Removing the necklace or reaching the deadline turns the speed off on the next tick.
        boolean active = CuriosCompat.hasEquippedItem(player, StardustItems.STARDUST_NECKLACE.get())
                && StardustData.data(player).m_128454_(PANIC_UNTIL) > player.m_9236_().m_46467_();
        AttributeInstance attribute = player.m_21051_(Attributes.f_22279_);
        // This return also skips the horseshoe check below.
        if (attribute == null) {
            return;
        }
        AttributeModifier modifier = attribute.m_22111_(PANIC_SPEED_ID);
        // Adds only when absent and removes only when present, so calling this every tick never
        // stacks modifiers.
        if (active && modifier == null) {
            attribute.m_22118_(new AttributeModifier(PANIC_SPEED_ID, "stardust_necklace_panic_speed",
                    1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        } else if (!active && modifier != null) {
            attribute.m_22130_(modifier);
        }

        AttributeInstance luck = player.m_21051_(Attributes.f_22286_);
        if (luck == null) {
            return;
        }
        boolean horseshoeEquipped = CuriosCompat.hasEquippedItem(player, StardustItems.STARDUST_HORSESHOE.get());
        AttributeModifier luckModifier = luck.m_22111_(LUCK_ID);
        if (horseshoeEquipped && luckModifier == null) {
            luck.m_22118_(new AttributeModifier(LUCK_ID, "stardust_horseshoe_luck",
                    0.05D, AttributeModifier.Operation.ADDITION));
        } else if (!horseshoeEquipped && luckModifier != null) {
            luck.m_22130_(luckModifier);
        }
    }

    private static float calculateFallDamage(Player player, float distance, float multiplier) {
        // Example: distance 7.5 with multiplier 1.0 gives ceil(4.5) = 5; distance 4 with
        // multiplier 0.5 gives ceil(0.5) = 1.
        return Math.max(0.0F, (float) Math.ceil((distance - 3.0F) * multiplier));
    }

    private static void restoreDust(Player player, float amount) {
        if (!StardustData.isMage(player) || amount <= 0.0F) {
            return;
        }
        CompoundTag tag = StardustData.data(player);
        // Example: stored remainder 0.6 plus 2.7 damage gives 3.3, so 3 is gained and 0.3 is kept;
        // a negative stored value counts as 0.
        float total = Math.max(0.0F, tag.m_128457_(RECOVERY_REMAINDER)) + amount;
        int gained = (int) total;
        tag.m_128350_(RECOVERY_REMAINDER, total - gained);
        if (gained > 0) {
            // Capped at maxDust; the remainder is saved even when the cap throws away the gain.
            tag.m_128405_("Stardust", Math.min(StardustData.maxDust(player),
                    StardustData.dust(player) + gained));
        }
    }
}
