/*
 * Sends an idle rat to the nearest dropped food within 10 blocks sideways and 3 up and down, then
 * moves one item of it into the rat's mouth. m_8036_ waits out a cooldown, refuses while the rat
 * has food, eats, searches or senses a threat, then picks a target with findFood. m_8037_ looks at
 * the target, picks it up when close, gives up when navigation reports done, and repaths every 20
 * ticks. m_8041_ nulls the target and sets a 30-tick cooldown.
 */
package cn.ixvemex.generated.mod99696844.entity.ai;

import cn.ixvemex.generated.mod99696844.PlagueConfig;
import cn.ixvemex.generated.mod99696844.entity.Rat;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * 鼠寻找地面上的食物 - 拾取过程。
 */
public class RatPickupFoodGoal extends Goal {
    private static final double PICKUP_RANGE = 10.0;

    private final Rat rat;
    @Nullable
    private ItemEntity target;
    /**
     * cooldown is decremented only inside m_8036_, so it counts calls of that method rather than
     * game ticks.
     */
    private int cooldown;

    public RatPickupFoodGoal(Rat rat) {
        this.rat = rat;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        if (rat.hasFoodInMouth() || rat.isEating() || rat.isSearching()) {
            return false;
        }
        if (rat.hasThreatNearby(PlagueConfig.RAT_SCARE_RANGE.get())) {
            return false;
        }
        target = findFood();
        return target != null;
    }

    @Nullable
    private ItemEntity findFood() {
        Level level = rat.m_9236_();
        AABB box = rat.m_20191_().m_82377_(PICKUP_RANGE, 3.0, PICKUP_RANGE);
        List<ItemEntity> items = level.m_6443_(ItemEntity.class, box,
                item -> isFood(item.m_32055_()) && !item.m_32063_());
        ItemEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ItemEntity item : items) {
            double distance = item.m_20280_(rat);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = item;
            }
        }
        return best;
    }

    private static boolean isFood(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41614_();
    }

    @Override
    public boolean m_8045_() {
        // The pursuit ends once the target is removed or its stack stops being food, for example
        // when something else takes it.
        return target != null && !target.m_213877_() && isFood(target.m_32055_());
    }

    @Override
    public void m_8056_() {
        pathToTarget();
    }

    @Override
    public void m_8041_() {
        target = null;
        cooldown = 30;
        rat.m_21573_().m_26573_();
    }

    private void pathToTarget() {
        if (target != null) {
            rat.m_21573_().m_5624_(target, 1.2);
        }
    }

    @Override
    public void m_8037_() {
        if (target == null) {
            return;
        }
        rat.m_21563_().m_24960_(target, 16.0F, 16.0F);
        if (rat.m_20280_(target) < 1.2) {
            pickUp();
            return;
        }
        // When m_26571_ reports true before pickup, the rat gives up and m_8041_ clears the
        // target.
        if (rat.m_21573_().m_26571_()) {
            cooldown = 60;
            m_8041_();
            return;
        }
        // The path is refreshed on ticks where f_19797_ is a multiple of 20, so a drifting item is
        // followed.
        if (rat.f_19797_ % 20 == 0) {
            pathToTarget();
        }
    }

    private void pickUp() {
        if (target == null) {
            return;
        }
        // One item is split off into taken and the source shrinks by one. An emptied stack removes
        // the entity; otherwise the smaller stack is written back, so a stack of 3 leaves 2 on the
        // ground.
        ItemStack stack = target.m_32055_();
        ItemStack taken = stack.m_255036_(1);
        stack.m_41774_(1);
        if (stack.m_41619_()) {
            target.m_146870_();
        } else {
            target.m_32045_(stack);
        }
        rat.setMouthItem(taken);
        rat.m_9236_().m_5594_(null, rat.m_20183_(), SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.5F, 1.4F);
        // Stopping right after pickup sets the 30-tick cooldown; with food now in the mouth,
        // m_8036_ refuses anyway until the rat has eaten it.
        m_8041_();
    }
}
