/*
 * Keeps a player's implants and surgery state in the player's persistent NBT data, reading it
 * again on every call rather than caching it. Implants sit under IMPLANTS_KEY as one compound per
 * slot, keyed by the slot id. Each read drops a stack whose item is not an ImplantItem for that
 * slot, and each stored stack has a count of 1. Surgery state is a separate compound holding a
 * lying flag, a packed table position and a lock time. beginSurgery and endSurgery change it on
 * the server and send SurgeryStatePayload to the player, and writeClientSurgery writes the
 * client's copy from that payload.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ImplantData {
    /**
     * Public because copyImplants moves this whole compound from one player to another.
     */
    public static final String IMPLANTS_KEY = "GeneratedModImplants";

    private static final String SURGERY_KEY = "GeneratedModSurgery";
    private static final String LYING_KEY = "Lying";
    private static final String TABLE_POS_KEY = "TablePos";
    private static final String TABLE_INTERACTION_LOCK_UNTIL_KEY = "TableInteractionLockUntil";

    private ImplantData() {
    }

    public static SimpleContainer loadImplants(Player player) {
        // One container index per slot type, indexed by ordinal; saveImplants reads back by the
        // same ordinal.
        SimpleContainer implants = new SimpleContainer(ImplantSlotType.values().length);
        // getCompound gives an empty compound when the key is absent, so a player with no saved
        // implants gets an all-empty container.
        CompoundTag root = player.getPersistentData().getCompound(IMPLANTS_KEY);
        for (ImplantSlotType slot : ImplantSlotType.values()) {
            CompoundTag slotTag = root.getCompound(slot.id());
            // An empty slot tag parses to the empty stack, whose item is not an ImplantItem, so
            // the check below leaves that index empty.
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), slotTag);
            if (stack.getItem() instanceof ImplantItem implantItem && implantItem.slot() == slot) {
                implants.setItem(slot.ordinal(), stack.copyWithCount(1));
            }
        }
        return implants;
    }

    public static void saveImplants(Player player, SimpleContainer implants) {
        // A fresh root replaces the whole saved compound, so a slot emptied in the container is
        // also removed from the saved data.
        CompoundTag root = new CompoundTag();
        for (ImplantSlotType slot : ImplantSlotType.values()) {
            ItemStack stack = implants.getItem(slot.ordinal());
            if (!stack.isEmpty()) {
                root.put(slot.id(), stack.copyWithCount(1).saveOptional(player.registryAccess()));
            }
        }
        player.getPersistentData().put(IMPLANTS_KEY, root);
    }

    public static boolean hasImplant(Player player, ImplantSlotType slot) {
        return !getImplant(player, slot).isEmpty();
    }

    public static boolean hasPowerCore(Player player) {
        return hasImplant(player, ImplantSlotType.POWER, GeneratedMod.SUPER_BATTERY_HEART.get());
    }

    public static boolean canUseImplants(Player player) {
        // Needs both the power core and some food, so a player whose food level is 0 cannot use
        // implants even with the core fitted.
        return hasPowerCore(player) && player.getFoodData().getFoodLevel() > 0;
    }

    public static boolean hasImplant(Player player, ImplantSlotType slot, Item requiredItem) {
        ItemStack stack = getImplant(player, slot);
        return !stack.isEmpty() && stack.is(requiredItem);
    }

    public static ItemStack getImplant(Player player, ImplantSlotType slot) {
        CompoundTag root = player.getPersistentData().getCompound(IMPLANTS_KEY);
        // Applies the same slot check as loadImplants, so a stored item for another slot reads as
        // empty.
        ItemStack stack = ItemStack.parseOptional(player.registryAccess(), root.getCompound(slot.id()));
        if (stack.getItem() instanceof ImplantItem implantItem && implantItem.slot() == slot) {
            return stack;
        }
        return ItemStack.EMPTY;
    }

    public static void beginSurgery(Player player, BlockPos tablePos) {
        CompoundTag surgery = new CompoundTag();
        surgery.putBoolean(LYING_KEY, true);
        surgery.putLong(TABLE_POS_KEY, tablePos.asLong());
        // Locks table interaction for 8 game ticks. For example, surgery begun at time 100 stores
        // 108.
        surgery.putLong(TABLE_INTERACTION_LOCK_UNTIL_KEY, player.level().getGameTime() + 8L);
        player.getPersistentData().put(SURGERY_KEY, surgery);
        if (player instanceof ServerPlayer serverPlayer) {
            ModNetworking.sendToPlayer(serverPlayer, new ModNetworking.SurgeryStatePayload(true, tablePos));
        }
    }

    public static void endSurgery(Player player) {
        player.getPersistentData().remove(SURGERY_KEY);
        if (player instanceof ServerPlayer serverPlayer) {
            ModNetworking.sendToPlayer(serverPlayer, new ModNetworking.SurgeryStatePayload(false, null));
        }
    }

    public static boolean isTableInteractionLocked(Player player) {
        CompoundTag surgery = player.getPersistentData().getCompound(SURGERY_KEY);
        // With a lock time of 108, time 107 is locked and time 108 is not. A missing surgery
        // compound reads as not lying, so it is never locked.
        return surgery.getBoolean(LYING_KEY) && player.level().getGameTime() < surgery.getLong(TABLE_INTERACTION_LOCK_UNTIL_KEY);
    }

    public static boolean isLying(Player player) {
        return player.getPersistentData().getCompound(SURGERY_KEY).getBoolean(LYING_KEY);
    }

    public static Optional<BlockPos> tablePos(Player player) {
        CompoundTag surgery = player.getPersistentData().getCompound(SURGERY_KEY);
        // Both the lying flag and a stored position are needed before a position is returned.
        if (!surgery.getBoolean(LYING_KEY) || !surgery.contains(TABLE_POS_KEY)) {
            return Optional.empty();
        }
        return Optional.of(BlockPos.of(surgery.getLong(TABLE_POS_KEY)));
    }

    /**
     * The implant compound is copied, so the two players never share one tag. The target's surgery
     * state is cleared so it does not start out lying on a table. If the source has no implants,
     * the target keeps whatever it already had.
     */
    public static void copyImplants(Player source, Player target) {
        CompoundTag persistentData = source.getPersistentData();
        if (persistentData.contains(IMPLANTS_KEY)) {
            target.getPersistentData().put(IMPLANTS_KEY, persistentData.getCompound(IMPLANTS_KEY).copy());
        }
        target.getPersistentData().remove(SURGERY_KEY);
    }

    public static void writeClientSurgery(Player player, boolean active, @Nullable BlockPos tablePos) {
        // An inactive update, or one with no position, clears the surgery state the same way
        // endSurgery does on the server.
        if (!active || tablePos == null) {
            player.getPersistentData().remove(SURGERY_KEY);
            return;
        }

        // The client copy has no lock time, which reads as 0, so isTableInteractionLocked stays
        // false on the client.
        CompoundTag surgery = new CompoundTag();
        surgery.putBoolean(LYING_KEY, true);
        surgery.putLong(TABLE_POS_KEY, tablePos.asLong());
        player.getPersistentData().put(SURGERY_KEY, surgery);
    }
}
