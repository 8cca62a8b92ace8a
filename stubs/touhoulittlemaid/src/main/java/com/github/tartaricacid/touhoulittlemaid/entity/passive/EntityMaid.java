// Stand-in for Touhou Little Maid's EntityMaid (Forge 1.20.1): a tamable maid with a 36-slot
// backpack, her two hands and 9 bauble slots; each tick every worn bauble bound in the
// BaubleManager ticks. Saved as TLM saves them ("MaidInventory", "MaidBaubleInventory").
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.CombinedInvWrapper;

public class EntityMaid extends TamableAnimal {
    /** Whether a player has the maid's GUI open (her baubles then rest). */
    public boolean guiOpening;
    private final ItemStackHandler maidInv = new ItemStackHandler(36);
    private final BaubleItemHandler maidBauble = new BaubleItemHandler(9);
    /** Her main and off hand as two slots. */
    private final IItemHandlerModifiable hands = new IItemHandlerModifiable() {
        @Override
        public int getSlots() {
            return 2;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return getItemInHand(InteractionHand.values()[slot]);
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            setItemInHand(InteractionHand.values()[slot], stack);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return standin.forge.Slots.insert(this, slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return standin.forge.Slots.extract(this, slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }
    };

    public EntityMaid(EntityType<EntityMaid> type, Level level) {
        super(type, level);
    }

    public BaubleItemHandler getMaidBauble() {
        return maidBauble;
    }

    public ItemStackHandler getMaidInv() {
        return maidInv;
    }

    /** The backpack and the main and off hand: the hands first when asked, else last. */
    public CombinedInvWrapper getAvailableInv(boolean handsFirst) {
        return handsFirst ? new CombinedInvWrapper(hands, maidInv) : new CombinedInvWrapper(maidInv, hands);
    }

    @Override
    public void tick() {
        super.tick();
        for (int i = 0; i < maidBauble.getSlots(); i++) {
            ItemStack stack = maidBauble.getStackInSlot(i);
            IMaidBauble bauble = BaubleManager.getBauble(stack);
            if (bauble != null) {
                bauble.onTick(this, stack);
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("MaidInventory", maidInv.serializeNBT());
        tag.put("MaidBaubleInventory", maidBauble.serializeNBT());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("MaidInventory", 10)) {
            maidInv.deserializeNBT(tag.getCompound("MaidInventory"));
        }
        if (tag.contains("MaidBaubleInventory", 10)) {
            maidBauble.deserializeNBT(tag.getCompound("MaidBaubleInventory"));
        }
    }
}
