/*
 * Spawns a TNT machine entity on the top face of a clicked block, with a per-stack mode flag in
 * custom data that decides whether the machine starts primed. Sneak-use, on a block or in the air,
 * flips the flag on the server and reports it in the action bar. A plain block click checks the
 * cooldown, the face and the free space, then charges energy or redstone through EnergyData with
 * the mechanical arm's reduction. It then spawns the machine, primes it in trigger mode and starts
 * the cooldown. The tooltip and the messages both get the mode name from modeKey.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.entity.TntMachineEntity;
import cn.ixvemex.generated.machinerylegend.player.EnergyData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Blueprint that places a TNT Machine, either primed (trigger mode) or
 * unprimed (placement mode). Sneak-use switches the mode.
 */
public class TntBlueprintItem extends Item {

    /**
     * Base energy cost; with the mechanical arm equipped, reducedEnergyCost makes it (150 + 1) / 2
     * = 75.
     */
    private static final int ENERGY_COST = 150;
    private static final int REDSTONE_COST = 6;
    /**
     * Applied after a successful survival placement; 1000 ticks is 50 seconds at 20 ticks a
     * second.
     */
    private static final int COOLDOWN_TICKS = 1000;
    /**
     * A missing or false value means trigger mode; true means placement mode.
     */
    private static final String PLACEMENT_MODE_TAG = "TntBlueprintPlacementMode";

    public TntBlueprintItem(final Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * Reads a copy of the custom data. A stack without the component or without the key reads as
     * false, which is trigger mode.
     */
    public static boolean isPlacementMode(final ItemStack stack) {
        final CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBoolean(PLACEMENT_MODE_TAG);
    }

    /** Return the held TNT blueprint, if the player has one in either hand. */
    public static ItemStack findInHands(final Player player) {
        // The main hand wins when both hands hold a blueprint; when neither does, the result is
        // ItemStack.EMPTY, never null.
        final ItemStack main = player.getMainHandItem();
        if (main.getItem() instanceof TntBlueprintItem) return main;
        final ItemStack off = player.getOffhandItem();
        if (off.getItem() instanceof TntBlueprintItem) return off;
        return ItemStack.EMPTY;
    }

    private static void setPlacementMode(final ItemStack stack, final boolean placementMode) {
        // CustomData.update copies the existing tag, applies the change and stores the result
        // back, so other keys are kept.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(PLACEMENT_MODE_TAG, placementMode));
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final TooltipContext context,
            final List<Component> tooltip,
            final TooltipFlag flag
    ) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable(
                "tooltip.machinery_legend.tnt_blueprint_mode",
                Component.translatable(modeKey(isPlacementMode(stack)))
        ).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.machinery_legend.tnt_blueprint_switch")
                .withStyle(ChatFormatting.GRAY));
        // Shows the base costs of 150 and 6, not the values reduced by the mechanical arm.
        tooltip.add(Component.translatable(
                "tooltip.machinery_legend.blueprint_cost",
                ENERGY_COST,
                REDSTONE_COST
        ).withStyle(ChatFormatting.YELLOW));
    }

    private static String modeKey(final boolean placementMode) {
        return placementMode
                ? "hud.machinery_legend.tnt_mode_place"
                : "hud.machinery_legend.tnt_mode_trigger";
    }

    @Override
    public InteractionResultHolder<ItemStack> use(
            final Level level,
            final Player player,
            final InteractionHand hand
    ) {
        final ItemStack stack = player.getItemInHand(hand);
        // Plain use in the air passes; only sneaking does anything here, and placement goes
        // through useOn.
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }
        // The flag changes only on the server, while the client still returns success for the
        // swing.
        if (!level.isClientSide) {
            switchMode(player, stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Level level = context.getLevel();
        final Player player = context.getPlayer();
        // Clicks with no player pass.
        if (player == null) return InteractionResult.PASS;

        final ItemStack stack = context.getItemInHand();
        // Sneak-clicking a block switches the mode here as well, because this path handles block
        // clicks before use is reached.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) switchMode(player, stack);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Creative players skip the cooldown check, just as they skip setting the cooldown below.
        if (!player.isCreative() && player.getCooldowns().isOnCooldown(this)) {
            return InteractionResult.FAIL;
        }
        // Only the top face is accepted. The machine goes into the block above the clicked one,
        // which must be air.
        if (context.getClickedFace() != Direction.UP) {
            return InteractionResult.FAIL;
        }

        final BlockPos spawnPos = context.getClickedPos().relative(Direction.UP);
        if (!level.getBlockState(spawnPos).isAir()) {
            return InteractionResult.FAIL;
        }

        // Everything that spends or spawns runs on the server. The client skips it and returns
        // success right away, before any costs are checked.
        if (!level.isClientSide && level instanceof final ServerLevel serverLevel) {
            final int effectiveEnergyCost = MechanicalArmItem.reducedEnergyCost(player, ENERGY_COST);
            // Example with the arm: energy is 75, and (75 + 24) / 25 = 3 in integer division,
            // which rounds 75 / 25 up. Then max(1, 3) = 3 and max(6, 3) = 6, so redstone stays at
            // 6.
            final int effectiveRedstoneCost = MechanicalArmItem.isEquipped(player)
                    ? Math.max(REDSTONE_COST, Math.max(1, (effectiveEnergyCost + 24) / 25))
                    : REDSTONE_COST;
            // Creative players pay nothing. A false result flashes the insufficient-energy message
            // and stops before the machine is created.
            if (!player.isCreative()
                    && !EnergyData.consumeEnergyOrRedstone(
                    player, effectiveRedstoneCost, effectiveEnergyCost)) {
                EnergyData.flashInsufficient(player, "message.machinery_legend.insufficient_energy");
                return InteractionResult.FAIL;
            }

            final TntMachineEntity tnt = GeneratedMod.TNT_MACHINE.get().create(serverLevel);
            if (tnt == null) return InteractionResult.FAIL;

            // Centred on the block and facing the player's yaw.
            tnt.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                    player.getYRot(), 0.0F);
            // Marks the machine as persistent so it does not despawn.
            tnt.setPersistenceRequired();
            // Trigger mode, the default with the flag false, primes the machine at once; placement
            // mode leaves it unprimed.
            if (!isPlacementMode(stack)) {
                tnt.primeFromBlueprint();
            }
            serverLevel.addFreshEntity(tnt);
            serverLevel.playSound(null, spawnPos, SoundEvents.STONE_PLACE,
                    SoundSource.BLOCKS, 1.0F, 1.0F);
            if (!player.isCreative()) {
                player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
            }
        }

        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Reads the flag, inverts it and writes it back, then names the new mode in the action bar and
     * plays a click that everyone nearby hears.
     */
    private static void switchMode(final Player player, final ItemStack stack) {
        final boolean placementMode = !isPlacementMode(stack);
        setPlacementMode(stack, placementMode);
        player.displayClientMessage(Component.translatable(
                "message.machinery_legend.tnt_blueprint_mode",
                Component.translatable(modeKey(placementMode))
        ), true);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.6F, 1.2F);
    }
}
