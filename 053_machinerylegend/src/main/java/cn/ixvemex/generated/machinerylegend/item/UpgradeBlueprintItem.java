/*
 * Base class for single-use items that turn a living entity into a different mob when a player
 * right-clicks it with the item in the main hand. Subclasses decide which targets qualify and
 * build the replacement. The base class charges the cost through EnergyData, places the new mob at
 * the target's position and rotation, and removes the target. For players not in creative mode it
 * then uses up the item and starts a cooldown. The tooltip shows the configured text and both
 * costs, and subclasses can add more lines.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.player.EnergyData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public abstract class UpgradeBlueprintItem extends Item
{
    /**
     * Translation key for the first tooltip line; the cost line after it shows energyCost and then
     * redstoneCost.
     */
    private final String tooltipKey;
    private final int redstoneCost;
    private final int energyCost;
    /**
     * Cooldown length in ticks, applied only after a successful use by a player not in creative
     * mode.
     */
    private final int cooldownTicks;

    protected UpgradeBlueprintItem(Item.Properties properties, String tooltipKey, int redstoneCost, int energyCost,
        int cooldownTicks)
    {
        // stacksTo(1) is forced on whatever properties a subclass passes, so a stack holds one
        // blueprint and the shrink(1) after a use empties it.
        super(properties.stacksTo(1));
        this.tooltipKey = tooltipKey;
        this.redstoneCost = redstoneCost;
        this.energyCost = energyCost;
        this.cooldownTicks = cooldownTicks;
    }

    // 子类定义“什么生物可以被升级”，基类负责扣红石和进行替换。
    protected abstract boolean canUpgrade(LivingEntity entity);

    /**
     * Returning null makes the interaction return FAIL and leaves the target in place.
     */
    protected abstract Mob createReplacement(ServerLevel level);

    /**
     * Hook called after the replacement is positioned and marked persistent but before it is added
     * to the level, so state copied from the old entity here is already set when the mob spawns.
     */
    protected void onReplacementReady(LivingEntity oldEntity, Mob replacement)
    {
    }

    // 子类可开启生成时向客户端广播的烟雾效果。
    protected boolean broadcastsSpawnPuff()
    {
        return false;
    }

    protected void appendAdditionalTooltip(List<Component> tooltip)
    {
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag)
    {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable(tooltipKey).withStyle(net.minecraft.ChatFormatting.YELLOW));
        tooltip.add(Component.translatable("tooltip.machinery_legend.blueprint_cost", energyCost, redstoneCost).withStyle(net.minecraft.ChatFormatting.YELLOW));
        appendAdditionalTooltip(tooltip);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
        InteractionHand hand)
    {
        // PASS for the off hand or an ineligible target lets other interactions handle the click.
        if (hand != InteractionHand.MAIN_HAND || !canUpgrade(target))
        {
            return InteractionResult.PASS;
        }

        // The cooldown check runs on both sides, so the client also rejects clicks while the item
        // is cooling down.
        if (player.getCooldowns().isOnCooldown(this))
        {
            return InteractionResult.FAIL;
        }

        Level level = player.level();
        if (!level.isClientSide)
        {
            // Creative players are not charged; otherwise a false result from EnergyData stops the
            // upgrade and flashes the insufficient-energy message.
            if (!player.isCreative() && !EnergyData.consumeEnergyOrRedstone(player, redstoneCost, energyCost))
            {
                EnergyData.flashInsufficient(player, "message.machinery_legend.insufficient_energy");
                return InteractionResult.FAIL;
            }

            Mob replacement = createReplacement((ServerLevel)level);
            if (replacement == null)
            {
                return InteractionResult.FAIL;
            }

            // Copies position and both rotations, so the new mob appears where the target stood
            // and faces the same way.
            replacement.moveTo(target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot());
            // Persistence stops the replacement from despawning like a naturally spawned mob.
            replacement.setPersistenceRequired();
            onReplacementReady(target, replacement);

            // The replacement is added before the target is discarded; the null player argument
            // makes the sound play for every nearby player.
            level.addFreshEntity(replacement);
            BlockPos pos = target.blockPosition();
            level.playSound(null, pos, SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 1.0F, 1.0F);
            if (broadcastsSpawnPuff())
            {
                // Sends entity event 60 for the replacement to the clients that track it.
                level.broadcastEntityEvent(replacement, (byte)60);
            }

            target.discard();
            // Creative players keep the item and get no cooldown.
            if (!player.isCreative())
            {
                stack.shrink(1);
                player.getCooldowns().addCooldown(this, cooldownTicks);
            }
        }

        // For the same click this gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
