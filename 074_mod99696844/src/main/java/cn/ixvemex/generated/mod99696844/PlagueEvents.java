/*
 * Hooks server-side game events for the plague. As entities join, it gives cats and iron golems a
 * goal that targets Rat, and gives villagers two extra goals. Opening a container clears the chest
 * blacklist entries around it. Finishing either of two listed items cures the plague. curePlague
 * and onEffectBeingRemoved share the static forceCure flag: curePlague raises it around its own
 * removals, and onEffectBeingRemoved cancels any other Remove event for the plague effect.
 */
package cn.ixvemex.generated.mod99696844;

import cn.ixvemex.generated.mod99696844.entity.Rat;
import cn.ixvemex.generated.mod99696844.entity.ai.VillagerEatGoldenAppleGoal;
import cn.ixvemex.generated.mod99696844.entity.ai.VillagerPickupGoldenAppleGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.TrappedChestBlockEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = PlagueMod.MOD_ID)
public final class PlagueEvents {

    // Set while the mod itself removes the plague, so the removal is not cancelled
    private static boolean forceCure;

    private PlagueEvents() {}

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Goals are only added where the level's m_5776_ check is false; otherwise the entity
        // joins unchanged.
        if (event.getLevel().m_5776_()) {
            return;
        }
        Entity entity = event.getEntity();
        if (entity instanceof Cat cat) {
            cat.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(cat, Rat.class, 10, true, false, null));
        } else if (entity instanceof IronGolem golem) {
            golem.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<>(golem, Rat.class, 10, true, false, null));
        } else if (entity instanceof Villager villager) {
            villager.f_21345_.m_25352_(3, new VillagerPickupGoldenAppleGoal(villager));
            villager.f_21345_.m_25352_(4, new VillagerEatGoldenAppleGoal(villager));
        }
    }

    @SubscribeEvent
    public static void onOpenChest(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (level.m_5776_()) {
            return;
        }
        // Only the main-hand event is handled, so one click does not clear the data twice when the
        // event also fires for the off hand.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        // When m_6144_ holds for the player, nothing is cleared and the interaction goes on as
        // normal.
        if (event.getEntity().m_6144_()) {
            return;
        }
        BlockPos pos = event.getPos();
        if (!isChest(level, pos)) {
            return;
        }
        // The opened block is cleared first, then each of the four neighbouring positions that
        // also holds a chest, trapped chest or barrel; other neighbours are skipped.
        ChestBlacklistData data = ChestBlacklistData.get(level);
        data.clear(level, pos);
        for (BlockPos neighbour : new BlockPos[] {
                pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_(),
        }) {
            if (isChest(level, neighbour)) {
                data.clear(level, neighbour);
            }
        }
    }

    /**
     * True when the block entity at pos is a chest, trapped chest or barrel; an empty position or
     * any other block entity gives false.
     */
    private static boolean isChest(Level level, BlockPos pos) {
        return level.m_7702_(pos) instanceof ChestBlockEntity
                || level.m_7702_(pos) instanceof TrappedChestBlockEntity
                || level.m_7702_(pos) instanceof BarrelBlockEntity;
    }

    @SubscribeEvent
    public static void onItemFinished(LivingEntityUseItemEvent.Finish event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        ItemStack stack = event.getItem();
        // Only the two listed items go on; every other item, and any user without the plague,
        // returns before a cure.
        if (stack.m_41720_() != Items.f_42436_ && stack.m_41720_() != Items.f_42437_) {
            return;
        }
        if (!entity.m_21023_(ModEffects.BUBONIC_PLAGUE.get())) {
            return;
        }
        curePlague(entity);
        // Particles are sent only when the level is a ServerLevel: 12 of them around a point one
        // block above the entity's position, spread 0.4, 0.5, 0.4. The sound plays in either case
        // at volume 0.6 and pitch 1.6.
        if (entity.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123748_,
                    entity.m_20185_(), entity.m_20186_() + 1.0D, entity.m_20189_(),
                    12, 0.4D, 0.5D, 0.4D, 0.0D);
        }
        entity.m_9236_().m_5594_(null, entity.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6F, 1.6F);
    }

    /**
     * Removes the plague and two other effects with forceCure raised, so onEffectBeingRemoved lets
     * them through. The finally block lowers the flag again even if a removal throws; otherwise
     * later removals of the plague would also pass.
     */
    private static void curePlague(LivingEntity entity) {
        forceCure = true;
        try {
            entity.m_21195_(ModEffects.BUBONIC_PLAGUE.get());
            entity.m_21195_(MobEffects.f_19597_);
            entity.m_21195_(MobEffects.f_19599_);
        } finally {
            forceCure = false;
        }
    }

    @SubscribeEvent
    public static void onEffectBeingRemoved(MobEffectEvent.Remove event) {
        // Removals made inside curePlague pass here; any other removal of the plague effect is
        // cancelled, and removals of other effects are never touched.
        if (forceCure) {
            return;
        }
        if (event.getEffect() == ModEffects.BUBONIC_PLAGUE.get()) {
            event.setCanceled(true);
        }
    }
}
