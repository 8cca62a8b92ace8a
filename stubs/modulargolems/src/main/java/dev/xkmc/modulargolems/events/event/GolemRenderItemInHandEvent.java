// Stand-in for Modular Golems' GolemRenderItemInHandEvent: posted on Forge's bus before a humanoid golem's
// held item is drawn, with the pose it is drawn in; cancelled, the item is not drawn.
package dev.xkmc.modulargolems.events.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class GolemRenderItemInHandEvent extends Event {
    public final LivingEntity entity;
    public final ItemStack stack;
    public final HumanoidArm arm;
    public final PoseStack pose;

    public GolemRenderItemInHandEvent(LivingEntity entity, ItemStack stack, HumanoidArm arm, PoseStack pose) {
        this.entity = entity;
        this.stack = stack;
        this.arm = arm;
        this.pose = pose;
    }
}
