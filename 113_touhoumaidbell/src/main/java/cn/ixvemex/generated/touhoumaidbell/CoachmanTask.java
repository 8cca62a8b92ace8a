/*
 * Registers the coachman as a maid task under ModContent.COACHMAN_UID, the id that
 * CoachmanHelper.isCoachman compares against to recognise a coachman maid. The task adds no brain
 * behaviours and no ambient sound. It also turns off idle looking, random walking and panic, so
 * the task itself gives the maid no movement of its own.
 */
package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.datafixers.util.Pair;

import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class CoachmanTask implements IMaidTask {

    @Override
    public ResourceLocation getUid() {
        return ModContent.COACHMAN_UID;
    }

    /**
     * The maid cart serves as the task icon.
     */
    public ItemStack getIcon() {
        // Builds a fresh single-item stack on each call.
        return new ItemStack((ItemLike) ModContent.MAID_CART.get());
    }

    @Override
    public SoundEvent getAmbientSound(EntityMaid maid) {
        // No task-specific ambient sound.
        return null;
    }

    @Override
    public List<Pair<Integer, BehaviorControl<? super EntityMaid>>> createBrainTasks(EntityMaid maid) {
        // The task adds no brain behaviours of its own.
        return Collections.emptyList();
    }

    @Override
    public boolean enableLookAndRandomWalk(EntityMaid maid) {
        // False stops idle looking and random walking, so the maid does not wander off on her own.
        return false;
    }

    @Override
    public boolean enablePanic(EntityMaid maid) {
        // False keeps the maid from panicking, such as running off when hurt.
        return false;
    }
}
