/*
 * Gates and tracks a per-player remote cast on the server. The interact handlers ask whether a
 * right click should start a cast, beginCharge repeats the gate through canBegin and hands off to
 * RemoteVictoryCinematicManager, and onCastFired records when the cooldown ends. Two static maps
 * keyed by player UUID hold the cooldown end and the holding flag for every player on the server,
 * and their entries stay until forget or the release and death paths remove them.
 * commitBorrowedItem charges the held item as the cast's cost, and the interactable checks decide
 * which clicks stay with vanilla behaviour.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BeaconBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CartographyTableBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.SmithingTableBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.StructureBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class RemoteVictoryCaster {

    private static final Map<UUID, Boolean> HOLDING = new HashMap<>();
    /**
     * Holds the absolute game tick at which each player's cooldown ends, not a duration;
     * onCastFired is the only writer and forget the only remover.
     */
    private static final Map<UUID, Long> COOLDOWN_END = new HashMap<>();

    private RemoteVictoryCaster() {
    }

    public static boolean isHolding(UUID playerId) {
        return HOLDING.containsKey(playerId);
    }

    public static boolean isOnCooldown(Player player) {
        Long end = COOLDOWN_END.get(player.getUUID());
        // The strict less-than ends the cooldown on the end tick itself: with end 1200, tick 1199
        // is still on cooldown and tick 1200 is not.
        return end != null && player.level().getGameTime() < end;
    }

    /**
     * Returns 0 when there is no entry and clamps to 0 once the end tick has passed; for example,
     * end 1200 at game tick 1150 gives 50.
     */
    public static int cooldownRemainingTicks(Player player) {
        Long end = COOLDOWN_END.get(player.getUUID());
        return end == null ? 0
                : (int) Math.max(0L, end - player.level().getGameTime());
    }

    /**
     * Any non-empty stack counts as a medium except the eight items excluded below, so ordinary
     * blocks, tools and food all qualify.
     */
    public static boolean isEligibleMedium(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        Item item = stack.getItem();
        return item != GeneratedMod.EXCALIBUR.get()
                && item != GeneratedMod.ARTHUR_RECORDS.get()
                && item != GeneratedMod.RHONGOMYNIAD.get()
                && item != GeneratedMod.LION_KING_RHONGOMYNIAD.get()
                && item != GeneratedMod.ISHTAR_MAANNA.get()
                && item != GeneratedMod.RIN_PENDANT.get()
                && item != GeneratedMod.KANSHOU_BAKOUYA.get()
                && item != GeneratedMod.EMIYA_BLACK_BOW.get();
    }

    /**
     * Only server players with the ability enabled get through; a cast is refused while on
     * cooldown, while ExcaliburAbility reports charging, or while this player already has a
     * cinematic casting, and finally the given hand must hold an eligible medium.
     */
    public static boolean canBegin(Player player, InteractionHand hand) {
        if (!(player instanceof ServerPlayer) || !RemoteVictoryState.isEnabled(player)) {
            return false;
        }
        if (isOnCooldown(player)
                || ExcaliburAbility.isCharging(player)
                || RemoteVictoryCinematicManager.isCasting(player.getUUID())) {
            return false;
        }
        ItemStack stack = player.getItemInHand(hand);
        return isEligibleMedium(stack);
    }

    /**
     * The main hand wins when both hands hold eligible items; returns null when neither does, so
     * callers must check for null before using the result.
     */
    public static InteractionHand preferredHand(Player player) {
        ItemStack main = player.getMainHandItem();
        if (isEligibleMedium(main)) {
            return InteractionHand.MAIN_HAND;
        }
        ItemStack offhand = player.getOffhandItem();
        return isEligibleMedium(offhand) ? InteractionHand.OFF_HAND : null;
    }

    public static void beginCharge(ServerLevel level, ServerPlayer player, InteractionHand hand) {
        // The level argument is not used; canBegin repeats the full gate, so a caller that skipped
        // shouldHandle still cannot start a blocked cast.
        if (!canBegin(player, hand)) {
            return;
        }
        // 立即启动技能释放
        RemoteVictoryCinematicManager.startCast(player, hand);
    }

    /**
     * Clears the holding flag first, then passes the same level and player to
     * ExcaliburAbility.release.
     */
    public static void releaseCharge(ServerLevel level, ServerPlayer player) {
        HOLDING.remove(player.getUUID());
        ExcaliburAbility.release(level, player);
    }

    /**
     * Drops both map entries for the player, including a running cooldown, so no stale state
     * blocks a later cast.
     */
    public static void forget(UUID playerId) {
        HOLDING.remove(playerId);
        COOLDOWN_END.remove(playerId);
    }

    /**
     * Stores current game time plus cooldownTicks: at tick 1000 with 200 it stores 1200. A
     * non-server player gets the entry but no ModNetwork.sendSkillState call.
     */
    public static void onCastFired(ServerLevel level, Player player, int cooldownTicks) {
        COOLDOWN_END.put(player.getUUID(), level.getGameTime() + cooldownTicks);
        if (player instanceof ServerPlayer serverPlayer) {
            ModNetwork.sendSkillState(serverPlayer);
        }
    }

    /**
     * Returns false and changes nothing when the hand no longer holds sourceItem or the stack is
     * not an eligible medium; otherwise it returns true, whether or not a cost was taken.
     */
    public static boolean commitBorrowedItem(ServerLevel level, Player player,
            InteractionHand hand, Item sourceItem) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || stack.getItem() != sourceItem || !isEligibleMedium(stack)) {
            return false;
        }
        Item medium = stack.getItem();
        // EA_SWORD and EA_KEY pass the checks but are never charged.
        if (medium == GeneratedMod.EA_SWORD.get() || medium == GeneratedMod.EA_KEY.get()) {
            return true;
        }
        // Damageable stacks lose REMOTE_DURABILITY_COST durability through hurtAndBreak on the
        // matching equipment slot; any other stack loses one item.
        if (stack.isDamageableItem()) {
            EquipmentSlot slot = hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
            stack.hurtAndBreak(ModConfig.REMOTE_DURABILITY_COST.get(), player, slot);
        } else {
            stack.shrink(1);
        }
        // A stack emptied by breaking or shrinking is replaced in its inventory slot with
        // ItemStack.EMPTY, and broadcastChanges then pushes the changed slot through the open
        // menu.
        if (stack.isEmpty()) {
            clearHand(player, hand);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.containerMenu.broadcastChanges();
        }
        return true;
    }

    /**
     * Aborts the Excalibur ability only on a server level; unlike forget, this keeps the cooldown
     * entry.
     */
    public static void onDeath(Player player) {
        if (player.level() instanceof ServerLevel serverLevel) {
            ExcaliburAbility.abort(serverLevel, player);
        }
        HOLDING.remove(player.getUUID());
    }

    /**
     * Decides whether a clicked block keeps its own use. Air never does, a block entity that is a
     * Container always does, and otherwise the block class must be one of the types listed.
     */
    public static boolean isInteractableBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof Container) {
            return true;
        }
        Block block = state.getBlock();
        return block instanceof DoorBlock
                || block instanceof TrapDoorBlock
                || block instanceof LeverBlock
                || block instanceof ButtonBlock
                || block instanceof BedBlock
                || block instanceof FenceGateBlock
                || block instanceof BellBlock
                || block instanceof AbstractFurnaceBlock
                || block instanceof CraftingTableBlock
                || block instanceof AnvilBlock
                || block instanceof EnchantingTableBlock
                || block instanceof LoomBlock
                || block instanceof CartographyTableBlock
                || block instanceof GrindstoneBlock
                || block instanceof SmithingTableBlock
                || block instanceof StonecutterBlock
                || block instanceof JigsawBlock
                || block instanceof StructureBlock
                || block instanceof BeaconBlock
                || block instanceof ShulkerBoxBlock;
    }

    /**
     * Only AbstractVillager entities count as interactable.
     */
    public static boolean isInteractableEntity(Entity entity) {
        return entity instanceof AbstractVillager;
    }

    /**
     * The main hand is written at the selected hotbar index of the items list, and the offhand at
     * index 0 of the offhand list.
     */
    private static void clearHand(Player player, InteractionHand hand) {
        if (hand == InteractionHand.OFF_HAND) {
            player.getInventory().offhand.set(0, ItemStack.EMPTY);
        } else {
            player.getInventory().items.set(player.getInventory().selected, ItemStack.EMPTY);
        }
    }

    /**
     * A null or missed hit returns false, an entity hit defers to isInteractableEntity, a block
     * hit to isInteractableBlock, and any other hit type returns false.
     */
    public static boolean shouldLeaveToVanilla(Level level, HitResult hit) {
        if (hit == null) {
            return false;
        }
        if (hit.getType() == HitResult.Type.MISS) {
            return false;
        }
        if (hit instanceof EntityHitResult entityHit) {
            return isInteractableEntity(entityHit.getEntity());
        }
        if (hit instanceof BlockHitResult blockHit) {
            return isInteractableBlock(level, blockHit.getBlockPos());
        }
        return false;
    }
}
