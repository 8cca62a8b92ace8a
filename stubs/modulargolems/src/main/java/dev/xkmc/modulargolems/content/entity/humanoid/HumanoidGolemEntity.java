// Stand-in for Modular Golems' HumanoidGolemEntity: a golem that holds weapons; it targets the nearest
// monster within 16 blocks and runs its own melee goal each tick (the ridden one while it carries a rider);
// a use with an empty hand opens its equipment menu.
package dev.xkmc.modulargolems.content.entity.humanoid;

import dev.xkmc.modulargolems.content.entity.goals.GolemMeleeGoal;
import dev.xkmc.modulargolems.content.entity.goals.GolemRiddenMeleeGoal;
import dev.xkmc.modulargolems.content.menu.equipment.EquipmentsMenu;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class HumanoidGolemEntity extends PathfinderMob {
    private final GolemMeleeGoal meleeGoal = new GolemMeleeGoal(this);
    private final GolemMeleeGoal riddenMeleeGoal = new GolemRiddenMeleeGoal(this);

    public HumanoidGolemEntity(EntityType<? extends HumanoidGolemEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) {
            return;
        }
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            setTarget(level().getEntitiesOfClass(Monster.class, getBoundingBox().inflate(16.0D), LivingEntity::isAlive).stream()
                    .min(java.util.Comparator.comparingDouble(this::distanceToSqr)).orElse(null));
        }
        if (getTarget() != null) {
            (isVehicle() ? riddenMeleeGoal : meleeGoal).tick();
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!player.getItemInHand(hand).isEmpty()) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider((id, inventory, p) -> new EquipmentsMenu(id, inventory, this),
                    Component.translatable("menu.modulargolems.equipments")), buf -> buf.writeInt(getId()));
        }
        return InteractionResult.SUCCESS;
    }
}
