/*
 * Implements a maid task whose getUid and getIcon tie it to ModContent's ROYAL_UID and the
 * KINGS_WRIT item. Every other override returns a constant, so each maid passed in gets the same
 * answer.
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

/**
 * TMB 的隐藏任务。任务本身不提供任何 brain 行为，也关闭了默认的张望/随机走动、惊慌和进食。
 */
public class RoyalTask implements IMaidTask {

    @Override
    public ResourceLocation getUid() {
        return ModContent.ROYAL_UID;
    }

    @Override
    public ItemStack getIcon() {
        return new ItemStack(ModContent.KINGS_WRIT.get());
    }

    @Override
    public SoundEvent getAmbientSound(EntityMaid maid) {
        // Returning null means the task supplies no ambient sound of its own.
        return null;
    }

    @Override
    public List<Pair<Integer, BehaviorControl<? super EntityMaid>>> createBrainTasks(EntityMaid maid) {
        // 本任务不注册任何 brain 行为
        return Collections.emptyList();
    }

    @Override
    public boolean isHidden(EntityMaid maid) {
        // Hidden for every maid, whatever its role or flags.
        return true;
    }

    @Override
    public boolean enableLookAndRandomWalk(EntityMaid maid) {
        return false;
    }

    @Override
    public boolean enablePanic(EntityMaid maid) {
        return false;
    }

    @Override
    public boolean enableEating(EntityMaid maid) {
        return false;
    }
}
