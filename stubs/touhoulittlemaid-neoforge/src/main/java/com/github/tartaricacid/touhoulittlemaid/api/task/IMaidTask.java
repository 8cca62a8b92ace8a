// Stand-in for Touhou Little Maid's IMaidTask: a work mode a maid can be set to (its id, icon, sound,
// brain behaviours, and which of the maid's own behaviours stay on).
package com.github.tartaricacid.touhoulittlemaid.api.task;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.item.ItemStack;

public interface IMaidTask {
    ResourceLocation getUid();

    ItemStack getIcon();

    SoundEvent getAmbientSound(EntityMaid maid);

    List<Pair<Integer, BehaviorControl<? super EntityMaid>>> createBrainTasks(EntityMaid maid);

    default boolean isHidden(EntityMaid maid) {
        return false;
    }

    default boolean enableLookAndRandomWalk(EntityMaid maid) {
        return true;
    }

    default boolean enablePanic(EntityMaid maid) {
        return true;
    }

    default boolean enableEating(EntityMaid maid) {
        return true;
    }
}
