/*
 * Applies the server-side movement for the three flowers state. tick adds a flat +1 movement-speed
 * modifier, removes one specific leftover speed effect, grants flight ability where it is missing
 * and updates no-clip. remove takes the modifier off and revokes flight only when this code
 * granted it and no other flight source applies. collision turns no-clip on while flying, as
 * flying defines it, and restores it afterwards; persistent-data markers record what was changed
 * so that only those changes are undone.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** 基础移速加成与借用真实的创造飞行。 */
public final class ThreeFlowersMovement {
    /**
     * A fixed id lets tick find the modifier again instead of stacking it, and lets remove take it
     * off.
     */
    private static final UUID MOVEMENT = UUID.fromString("eba0634f-49d4-4a62-8e02-5524e5a765ef");
    private static final String FLIGHT_GRANTED = "brainhole_three_flowers_flight_granted";
    private static final String PHASING = "brainhole_three_flowers_phasing";

    public static boolean flying(Player player) {
        return player.m_6084_() && !player.m_20159_()
                && player.m_150110_().f_35935_ && ThreeFlowersService.has(player);
    }

    /**
     * Multiplies flight speed by three only while flying; e.g. 0.05 becomes 0.15.
     */
    public static float flightSpeed(Player player, float original) {
        return flying(player) ? original * 3.0F : original;
    }

    public static void tick(ServerPlayer player) {
        // 常驻的基础移速 +1 修饰器。
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        // Added only when absent, since tick repeats the call.
        if (movement != null && movement.m_22111_(MOVEMENT) == null) movement.m_22118_(new AttributeModifier(MOVEMENT,
                "\u4e09\u82b1\u805a\u9876\u00b7\u57fa\u7840\u79fb\u901f+1", 1.0,
                AttributeModifier.Operation.ADDITION));
        // 移除残留的 254 级短时速度效果。
        MobEffectInstance legacy = player.m_21124_(MobEffects.f_19596_);
        // Every listed property must match before the effect is removed, so a speed effect that
        // differs in any of them is left in place.
        if (legacy != null && legacy.m_19564_() == 254 && legacy.m_19571_()
                && !legacy.m_19572_() && legacy.m_19575_() && !legacy.m_267577_()
                && legacy.m_19557_() <= 600) player.m_21195_(MobEffects.f_19596_);
        // 记录“原本不能飞”才授予；若玩家已是创造/旁观或其他来源正在飞行，关闭时不抢夺其状态。
        if (!player.m_150110_().f_35936_) {
            player.getPersistentData().m_128379_(FLIGHT_GRANTED, true);
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }
        collision(player);
    }

    public static void remove(ServerPlayer player) {
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        if (movement != null) movement.m_22120_(MOVEMENT);
        // Flight is revoked only if this code granted it and otherFlight reports no other source;
        // the marker stays set when another source is active, so a later remove can try again.
        if (player.getPersistentData().m_128471_(FLIGHT_GRANTED) && !otherFlight(player)) {
            player.getPersistentData().m_128473_(FLIGHT_GRANTED);
            // When m_7500_ or m_5833_ holds, the ability flags are left untouched.
            if (!player.m_7500_() && !player.m_5833_()) {
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                // Resets f_19789_ so that turning flight off does not carry over a stored value.
                player.f_19789_ = 0;
                player.m_6885_();
            }
        }
        collision(player);
    }
    private static boolean otherFlight(ServerPlayer player) {
        // Other sources: spirit travel, riding a KunpengEntity, or being in the m_20072_ state
        // while holding the earthly water effect.
        return SpiritTravelService.isActive(player) || player.m_20202_() instanceof KunpengEntity
                || player.m_20072_() && EarthlyArtsService.hasHeldEffect(player, GeneratedMod.EARTHLY_WATER);
    }

    public static void collision(Player player) {
        if (flying(player)) {
            player.getPersistentData().m_128379_(PHASING, true);
            player.f_19794_ = true;
            player.m_6853_(false);
            player.f_19789_ = 0;
        } else if (player.getPersistentData().m_128471_(PHASING)) {
            player.getPersistentData().m_128473_(PHASING);
            // No-clip stays on if m_5833_ holds or spirit travel is active.
            player.f_19794_ = player.m_5833_() || SpiritTravelService.isActive(player);
        }
    }
    private ThreeFlowersMovement() {}
}
