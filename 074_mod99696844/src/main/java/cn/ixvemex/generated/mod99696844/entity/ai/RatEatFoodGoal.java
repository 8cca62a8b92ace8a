/*
 * Makes a rat that carries food walk to a nearby open spot and chew it there. m_8036_ picks the
 * spot with findSafeSpot, and m_8056_ resets the counters and sets a path. m_8037_ repaths until
 * the rat is within 2 blocks, then counts eating ticks; at rat.eatDurationTicks() it empties the
 * mouth, calls m_5634_ and sets a search cooldown. Clearing eatSpot, on finishing or when a threat
 * is near, makes m_8045_ false, so m_8041_ resets the eating flag and stops navigation.
 */
package cn.ixvemex.generated.mod99696844.entity.ai;

import cn.ixvemex.generated.mod99696844.PlagueConfig;
import cn.ixvemex.generated.mod99696844.entity.Rat;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 鼠叼着食物到安全处吃掉 - 咀嚼过程。
 */
public class RatEatFoodGoal extends Goal {

    private final Rat rat;
    @Nullable
    private BlockPos eatSpot;
    /**
     * moveTicks grows on every tick that has a spot, arrived or not; at 600 m_8045_ ends the goal.
     */
    private int moveTicks;
    private int eatTicks;
    private int repathCooldown;

    public RatEatFoodGoal(Rat rat) {
        this.rat = rat;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!rat.hasFoodInMouth() || rat.isEating()) {
            return false;
        }
        if (rat.hasThreatNearby(PlagueConfig.RAT_SCARE_RANGE.get())) {
            return false;
        }
        eatSpot = findSafeSpot();
        return eatSpot != null;
    }

    @Nullable
    private BlockPos findSafeSpot() {
        Level level = rat.m_9236_();
        // The search covers 8 blocks sideways and 3 up and down and returns the first match in
        // m_121930_ order; the rat's own block is excluded.
        Optional<BlockPos> found = BlockPos.m_121930_(rat.m_20183_(), 8, 3, pos -> {
            if (pos.equals(rat.m_20183_())) {
                return false;
            }
            // A spot needs air at it and above it, a non-air block below, and a pass from
            // rat.isSpotSafe with 10.0.
            return level.m_8055_(pos).m_60795_()
                    && level.m_8055_(pos.m_7494_()).m_60795_()
                    && !level.m_8055_(pos.m_7495_()).m_60795_()
                    && rat.isSpotSafe(pos, 10.0);
        });
        return found.orElse(null);
    }

    @Override
    public boolean m_8045_() {
        return rat.hasFoodInMouth() && eatSpot != null && moveTicks < 600;
    }

    @Override
    public void m_8056_() {
        moveTicks = 0;
        eatTicks = 0;
        repathCooldown = 0;
        pathToSpot();
    }

    @Override
    public void m_8041_() {
        eatSpot = null;
        eatTicks = 0;
        rat.setEating(false);
        rat.m_21573_().m_26573_();
    }

    private void pathToSpot() {
        if (eatSpot != null) {
            rat.m_21573_().m_26519_(eatSpot.m_123341_() + 0.5, eatSpot.m_123342_(), eatSpot.m_123343_() + 0.5, 1.25);
        }
    }

    @Override
    public void m_8037_() {
        if (eatSpot == null) {
            return;
        }
        moveTicks++;

        if (rat.hasThreatNearby(PlagueConfig.RAT_SCARE_RANGE.get())) {
            rat.setEating(false);
            eatSpot = null;
            return;
        }

        // Until the rat is within 2.0, eating stays off and a new path is requested at most every
        // 21 ticks: the cooldown restarts at 20 and is checked before each decrement, down to 0.
        boolean arrived = rat.m_20183_().m_123314_(eatSpot, 2.0);
        if (!arrived) {
            rat.setEating(false);
            if (repathCooldown-- <= 0) {
                repathCooldown = 20;
                pathToSpot();
            }
            return;
        }

        rat.m_21573_().m_26573_();
        rat.setEating(true);
        eatTicks++;
        // Sound and particles fire on eating ticks 20, 40, 60 and so on.
        if (eatTicks % 20 == 0) {
            rat.playEatSound();
            rat.spawnWorkParticles();
        }
        // Finishing also sets a 120-tick search cooldown and nulls eatSpot, so m_8045_ fails on
        // the next check.
        if (eatTicks >= rat.eatDurationTicks()) {
            rat.setMouthItem(ItemStack.f_41583_);
            rat.setEating(false);
            rat.m_5634_(2.0F);
            rat.setSearchCooldown(120);
            eatSpot = null;
        }
    }
}
