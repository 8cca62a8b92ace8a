/*
 * Spawns a fixed mob type on top of a clicked block in exchange for energy or redstone, then puts
 * the item on cooldown. Three constructors funnel into one that stores the place sound as a
 * supplier, so the sound can be fixed, absent, or resolved lazily. useOn runs cheap placement
 * checks on both sides, but cost, spawning, sound and cooldown run only on the server.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.entity.MachineryEntity;
import cn.ixvemex.generated.machinerylegend.player.EnergyData;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class BlueprintItem extends Item {

    private final EntityType<? extends Mob> entityType;
    private final int redstoneCost;
    private final int energyCost;
    private final int cooldownTicks;
    private final Supplier<SoundEvent> placeSound;

    /** @param playStonePlaceSound 为 true 时放置成功播放 {@link SoundEvents#STONE_PLACE}。 */
    public BlueprintItem(Properties properties, EntityType<? extends Mob> entityType, int redstoneCost, int energyCost, int cooldownTicks, boolean playStonePlaceSound) {
        // true maps to the stone place sound and false to null, which later means silence.
        this(properties, entityType, redstoneCost, energyCost, cooldownTicks, playStonePlaceSound ? SoundEvents.STONE_PLACE : null);
    }

    /**
     * @param placeSound 放置成功播放的方块放置音效；传 null 则静默。
     */
    public BlueprintItem(Properties properties, EntityType<? extends Mob> entityType, int redstoneCost, int energyCost, int cooldownTicks, SoundEvent placeSound) {
        // Wraps a fixed sound in a supplier; null stays null rather than becoming a supplier that
        // returns null.
        this(properties, entityType, redstoneCost, energyCost, cooldownTicks, placeSound == null ? null : () -> placeSound);
    }

    public BlueprintItem(Properties properties, EntityType<? extends Mob> entityType, int redstoneCost, int energyCost, int cooldownTicks, Supplier<SoundEvent> placeSound) {
        super(properties.stacksTo(1));
        this.entityType = entityType;
        this.redstoneCost = redstoneCost;
        this.energyCost = energyCost;
        this.cooldownTicks = cooldownTicks;
        this.placeSound = placeSound;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Energy cost is the first format argument and redstone cost the second.
        tooltip.add(Component.translatable("tooltip.machinery_legend.blueprint_cost", energyCost, redstoneCost).withStyle(ChatFormatting.YELLOW));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Creative players ignore the cooldown; with no player the click always fails.
        if (player == null || (!player.isCreative() && player.getCooldowns().isOnCooldown(this))) {
            return InteractionResult.FAIL;
        }
        if (context.getClickedFace() != Direction.UP) {
            return InteractionResult.FAIL;
        }
        // Only the top face counts, and the block above it must be air for the mob to appear
        // there.
        BlockPos spawnPos = context.getClickedPos().relative(Direction.UP);
        if (!level.getBlockState(spawnPos).isAir()) {
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            // 装备机械臂时，能量与红石消耗都按机械臂规则折算。
            int effectiveEnergyCost = MechanicalArmItem.reducedEnergyCost(player, energyCost);
            // With the arm equipped and a base energy cost of at least 25, redstone is at least
            // the effective energy divided by 25, rounded up. For example, effective energy 60
            // gives (60+24)/25 = 3, so the cost is max(redstoneCost, 3).
            int effectiveRedstoneCost = MechanicalArmItem.isEquipped(player) && energyCost >= 25
                    ? Math.max(redstoneCost, Math.max(1, (effectiveEnergyCost + 24) / 25))
                    : redstoneCost;
            if (!player.isCreative() && !EnergyData.consumeEnergyOrRedstone(player, effectiveRedstoneCost, effectiveEnergyCost)) {
                EnergyData.flashInsufficient(player, "message.machinery_legend.insufficient_energy");
                return InteractionResult.FAIL;
            }
            Mob entity = entityType.create(serverLevel);
            if (entity == null) {
                return InteractionResult.FAIL;
            }
            // Centred on the block, facing the player's yaw with zero pitch.
            entity.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, player.getYRot(), 0.0F);
            // Persistence keeps the placed mob from despawning like a natural one.
            entity.setPersistenceRequired();
            if (entity instanceof MachineryEntity machine) {
                // The hook runs before addFreshEntity, so the machine is set up before it joins
                // the world.
                machine.onBlueprintPlaced();
            }
            serverLevel.addFreshEntity(entity);
            if (placeSound != null) {
                SoundEvent sound = placeSound.get();
                if (sound != null) {
                    serverLevel.playSound(null, spawnPos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
            }
            if (!player.isCreative()) {
                player.getCooldowns().addCooldown(this, cooldownTicks);
            }
        }
        // The client returns success for the hand swing; the server's result is consume.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
