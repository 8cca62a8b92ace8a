/*
 * Sends a villager with the BUBONIC_PLAGUE effect to the nearest dropped apple within 12 blocks
 * sideways and 3 up and down, and moves it into the villager's inventory. m_8036_ waits out a
 * polling cooldown and skips when m_5803_ or m_35306_ is true. m_8037_ looks at the target, picks
 * it up when m_20280_ falls below 1.6, gives up when navigation reports done, and repaths every 20
 * ticks of f_19797_. The goal ends when the item is removed, stops being an apple, or the effect
 * check fails; m_8041_ then clears the target and sets a 40-tick cooldown.
 */
package cn.ixvemex.generated.mod99696844.entity.ai;

import cn.ixvemex.generated.mod99696844.ModEffects;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 感染鼠疫的村民走向附近掉落的金苹果并收入背包。
 */
public class VillagerPickupGoldenAppleGoal extends Goal {
    private static final double SEARCH_RANGE = 12.0;

    private final Villager villager;
    /**
     * target is assigned by m_8036_ and cleared by m_8041_, so it is null between runs.
     */
    private ItemEntity target;
    private int cooldown;

    public VillagerPickupGoldenAppleGoal(Villager villager) {
        this.villager = villager;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        if (!villager.m_21023_(ModEffects.BUBONIC_PLAGUE.get())
                || villager.m_5803_()
                || villager.m_35306_()) {
            return false;
        }
        target = findApple();
        return target != null;
    }

    private ItemEntity findApple() {
        Level level = villager.m_9236_();
        AABB box = villager.m_20191_().m_82377_(SEARCH_RANGE, 3.0, SEARCH_RANGE);
        List<ItemEntity> items = level.m_6443_(ItemEntity.class, box,
                item -> isApple(item.m_32055_()) && !item.m_32063_());
        ItemEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ItemEntity item : items) {
            double distance = item.m_20280_(villager);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = item;
            }
        }
        return best;
    }

    private static boolean isApple(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_150930_(Items.f_42436_) || stack.m_150930_(Items.f_42437_));
    }

    @Override
    public boolean m_8045_() {
        // The effect is checked again here, so the walk ends as soon as m_21023_ fails.
        return target != null && !target.m_213877_()
                && isApple(target.m_32055_())
                && villager.m_21023_(ModEffects.BUBONIC_PLAGUE.get());
    }

    @Override
    public void m_8056_() {
        repath();
    }

    @Override
    public void m_8041_() {
        target = null;
        cooldown = 40;
        villager.m_21573_().m_26573_();
    }

    private void repath() {
        if (target != null) {
            villager.m_21573_().m_5624_(target, 0.9);
        }
    }

    @Override
    public void m_8037_() {
        if (target == null) {
            return;
        }
        villager.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (villager.m_20280_(target) < 1.6) {
            pickUp();
            return;
        }
        if (villager.m_21573_().m_26571_()) {
            cooldown = 60;
            m_8041_();
            return;
        }
        if (villager.f_19797_ % 20 == 0) {
            repath();
        }
    }

    private void pickUp() {
        if (target == null) {
            return;
        }
        ItemStack stack = target.m_32055_();
        SimpleContainer inventory = villager.m_35311_();
        // If m_19183_ says the stack does not fit, the goal ends without touching the item.
        if (!inventory.m_19183_(stack)) {
            cooldown = 100;
            m_8041_();
            return;
        }
        // A copy goes in so the entity's own stack stays unchanged, and m_19173_ returns what did
        // not fit. Example: 5 apples with room for 3 leave a 2-apple entity; an empty remainder
        // removes the entity.
        ItemStack rest = inventory.m_19173_(stack.m_41777_());
        if (rest.m_41619_()) {
            target.m_146870_();
        } else {
            target.m_32045_(rest);
        }
        villager.m_9236_().m_5594_(null, villager.m_20183_(), SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.4F, 1.3F);
        // The goal ends after each pickup, so any leftover stack is picked up in a later run,
        // after the cooldown.
        m_8041_();
    }
}
