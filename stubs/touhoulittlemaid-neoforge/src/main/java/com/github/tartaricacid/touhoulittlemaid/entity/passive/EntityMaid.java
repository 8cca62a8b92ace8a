// Stand-in for Touhou Little Maid's EntityMaid: a tamable maid with its main inventory (15 slots),
// bauble slots (9), favorability and owner, all kept when it is saved. On death its main inventory
// goes into a tombstone, which the loaders hear of first (MaidTombstoneEvent; cancelled: none is placed).
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.TouhouLittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTombstoneEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.favorability.FavorabilityManager;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityTombstone;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.ItemStackHandler;

public class EntityMaid extends TamableAnimal {
    private final ItemStackHandler maidInv = new ItemStackHandler(15);
    private final BaubleItemHandler maidBauble = new BaubleItemHandler(9);
    private final FavorabilityManager favorabilityManager = new FavorabilityManager();
    private boolean tombstoned;

    public EntityMaid(EntityType<EntityMaid> type, Level level) {
        super(type, level);
    }

    public EntityMaid(Level level) {
        this(TouhouLittleMaid.MAID.get(), level);
    }

    public ItemStackHandler getMaidInv() {
        return maidInv;
    }

    public BaubleItemHandler getMaidBauble() {
        return maidBauble;
    }

    public FavorabilityManager getFavorabilityManager() {
        return favorabilityManager;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("MaidInventory", maidInv.serializeNBT(registryAccess()));
        tag.put("MaidBauble", maidBauble.serializeNBT(registryAccess()));
        tag.putInt("Favorability", favorabilityManager.getFavorability());
        if (getOwnerUUID() != null) {
            tag.putUUID("Owner", getOwnerUUID());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        maidInv.deserializeNBT(registryAccess(), tag.getCompound("MaidInventory"));
        maidBauble.deserializeNBT(registryAccess(), tag.getCompound("MaidBauble"));
        favorabilityManager.setFavorability(tag.getInt("Favorability"));
        if (tag.hasUUID("Owner")) {
            setOwnerUUID(tag.getUUID("Owner"));
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (tombstoned || !isDeadOrDying() || level().isClientSide) {
            return;
        }
        tombstoned = true;
        EntityTombstone tombstone = new EntityTombstone(TouhouLittleMaid.TOMBSTONE.get(), level());
        tombstone.moveTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        for (int i = 0; i < maidInv.getSlots(); i++) {
            tombstone.getItems().setStackInSlot(i, maidInv.extractItem(i, maidInv.getSlotLimit(i), false));
        }
        if (!NeoForge.EVENT_BUS.post(new MaidTombstoneEvent(this, tombstone)).isCanceled()) {
            level().addFreshEntity(tombstone);
        }
    }
}
