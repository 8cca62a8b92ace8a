// Stand-in for Touhou Little Maid's EntityMaid: a tamable maid with its main inventory (15 slots),
// bauble slots (9), favorability, owner, model id and task, all kept when it is saved (the task by
// its id, "MaidTask"), and its chat bubbles. Each tick the loaders hear of it (MaidTickEvent) and each
// worn bauble ticks; a melee hit is posted first (MaidHurtTarget.Pre, cancelled: no hit); a player's
// use is posted first (InteractMaidEvent, cancelled: nothing more). On death a worn bauble may save
// her, then the loaders may (MaidDeathEvent); else her main inventory goes into a tombstone, which the
// loaders hear of first (MaidTombstoneEvent; cancelled: none is placed).
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.TouhouLittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.api.entity.IMaid;
import com.github.tartaricacid.touhoulittlemaid.api.event.InteractMaidEvent;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidDeathEvent;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidHurtTarget;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTickEvent;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTombstoneEvent;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.ChatBubbleManager;
import com.github.tartaricacid.touhoulittlemaid.entity.favorability.FavorabilityManager;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityTombstone;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.ItemStackHandler;

public class EntityMaid extends TamableAnimal implements IMaid {
    public static final EntityType<EntityMaid> TYPE = EntityType.Builder.<EntityMaid>of(EntityMaid::new, net.minecraft.world.entity.MobCategory.CREATURE)
        .sized(0.6F, 1.5F).build("maid");
    private final ItemStackHandler maidInv = new ItemStackHandler(15);
    private final BaubleItemHandler maidBauble = new BaubleItemHandler(9);
    private final FavorabilityManager favorabilityManager = new FavorabilityManager();
    private final ChatBubbleManager chatBubbleManager = new ChatBubbleManager();
    private String modelId = "touhou_little_maid:hakurei_reimu";
    private IMaidTask task;
    private boolean tombstoned;

    public EntityMaid(EntityType<EntityMaid> type, Level level) {
        super(type, level);
    }

    public EntityMaid(Level level) {
        this(TYPE, level);
    }

    @Override
    public Mob asEntity() {
        return this;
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

    public ChatBubbleManager getChatBubbleManager() {
        return chatBubbleManager;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    /** The maid's task; null until one is set. */
    public IMaidTask getTask() {
        return task;
    }

    public void setTask(IMaidTask task) {
        this.task = task;
    }

    public boolean isMaidInSittingPose() {
        return isInSittingPose();
    }

    /** Wear on a stack the maid uses (a bauble): durability goes; at none left it breaks. */
    public void hurtAndBreak(ItemStack stack, int amount) {
        stack.hurtAndBreak(amount, this, maid -> { });
    }

    @Override
    public void tick() {
        super.tick();
        NeoForge.EVENT_BUS.post(new MaidTickEvent(this));
        for (int i = 0; i < maidBauble.getSlots(); i++) {
            IMaidBauble bauble = BaubleManager.getBauble(maidBauble.getStackInSlot(i));
            if (bauble != null) {
                bauble.onTick(this, maidBauble.getStackInSlot(i));
            }
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        return !NeoForge.EVENT_BUS.post(new MaidHurtTarget.Pre(this, target)).isCanceled() && super.doHurtTarget(target);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (NeoForge.EVENT_BUS.post(new InteractMaidEvent(player, this, player.getItemInHand(hand))).isCanceled()) {
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("MaidInventory", maidInv.serializeNBT(registryAccess()));
        tag.put("MaidBauble", maidBauble.serializeNBT(registryAccess()));
        tag.putInt("Favorability", favorabilityManager.getFavorability());
        tag.putString("ModelId", modelId);
        if (task != null) {
            tag.putString("MaidTask", task.getUid().toString());
        }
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
        if (tag.contains("ModelId")) {
            modelId = tag.getString("ModelId");
        }
        if (tag.contains("MaidTask")) {
            TaskManager.findTask(ResourceLocation.parse(tag.getString("MaidTask"))).ifPresent(this::setTask);
        }
        if (tag.hasUUID("Owner")) {
            setOwnerUUID(tag.getUUID("Owner"));
        }
    }

    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide && !isRemoved()) {
            for (int i = 0; i < maidBauble.getSlots(); i++) {
                IMaidBauble bauble = BaubleManager.getBauble(maidBauble.getStackInSlot(i));
                if (bauble != null && bauble.onDeath(this, maidBauble.getStackInSlot(i), source)) {
                    return;
                }
            }
            if (NeoForge.EVENT_BUS.post(new MaidDeathEvent(this, source)).isCanceled()) {
                return;
            }
        }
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
