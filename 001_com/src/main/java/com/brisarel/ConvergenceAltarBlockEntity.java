/*
 * Holds the altar's three token slots: slot 0 for the heat death item, slot 1 for the spacetime
 * anchor and slot 2 for uniformity, each storing one item. put, take and the status checks give
 * the block its placement rules. summon spawns the convergence boss above the block. The slots are
 * written to and read from an Items tag so they persist.
 */
package com.brisarel;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ConvergenceAltarBlockEntity extends BlockEntity {

    /**
     * TENSE_KEY and tokenFor both assume indices 0 to 2 for this count.
     */
    public static final int SLOTS = 3;

    /**
     * Message keys indexed by slot, which the block uses to say where a token went.
     */
    public static final String[] TENSE_KEY = {
            "entity.eternity.convergence.past",
            "entity.eternity.convergence.present",
            "entity.eternity.convergence.future"
    };

    /**
     * Forwards the container's m_6596_ to the block entity's own m_6596_, so any change made
     * through the container also reaches the altar.
     */
    private final SimpleContainer items = new SimpleContainer(SLOTS) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            ConvergenceAltarBlockEntity.this.m_6596_();
        }
    };

    public ConvergenceAltarBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModBlocks.CONVERGENCE_ALTAR_BE.get(), pos, state);
    }

    public boolean isEmpty() {
        for (int i = 0; i < SLOTS; i++) {
            if (!items.m_8020_(i).m_41619_()) return false;
        }
        return true;
    }

    /**
     * Any index other than 0 or 1 falls to the default case, so slot 2 maps to uniformity.
     */
    private static Item tokenFor(int slot) {
        return switch (slot) {
            case 0 -> ModItems.HEAT_DEATH.get();
            case 1 -> ModItems.SPACETIME_ANCHOR.get();
            default -> ModItems.UNIFORMITY.get();
        };
    }

    /**
     * Returns the first slot whose token the stack matches, or -1 when none does.
     */
    public static int slotFor(ItemStack stack) {
        for (int i = 0; i < SLOTS; i++) {
            if (stack.m_150930_(tokenFor(i))) return i;
        }
        return -1;
    }

    public boolean isCorrect(int slot) {
        return items.m_8020_(slot).m_150930_(tokenFor(slot));
    }

    /** slot index on success; -1 not a token; -2 correct slot already filled. */
    public int put(ItemStack stack) {
        int slot = slotFor(stack);
        if (slot < 0) return -1;
        // A filled slot is never replaced. Only m_255036_(1) of the stack is stored; the caller
        // adjusts the held stack.
        if (!items.m_8020_(slot).m_41619_()) return -2;
        items.m_6836_(slot, stack.m_255036_(1));
        return slot;
    }

    /**
     * Hands back the stored stack and sets the slot to ItemStack.f_41583_. The block relies on
     * this for both taking items back and dropping them.
     */
    public ItemStack take(int slot) {
        ItemStack s = items.m_8020_(slot);
        items.m_6836_(slot, ItemStack.f_41583_);
        return s;
    }

    /**
     * Counts filled slots, not correct ones: two filled slots give "2/3".
     */
    public String progressText() {
        int n = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (!items.m_8020_(i).m_41619_()) n++;
        }
        return n + "/" + SLOTS;
    }

    /**
     * Needs all three slots to hold their own token, so one empty slot makes it false.
     */
    public boolean isComplete() {
        for (int i = 0; i < SLOTS; i++) {
            if (!isCorrect(i)) return false;
        }
        return true;
    }

    /** 三枚令牌各就其位 — 收敛显现于此。 */
    public void summon(Level level, BlockPos pos) {
        // Does nothing when level.f_46443_ is set.
        if (level.f_46443_) return;
        ConvergenceEntity boss = new ConvergenceEntity((EntityType) ModEntities.CONVERGENCE.get(), level);
        // Places the boss at the block's x and z centre, one block up from its base, with a random
        // yaw of m_188501_ times 360.
        boss.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360.0f, 0.0f);
        level.m_7967_(boss);
        // Every player in a box grown by 24 blocks around the altar block gets the summon message.
        level.m_45976_(Player.class, new AABB(pos).m_82400_(24.0)).forEach(p ->
                p.m_5661_(Component.m_237115_("message.eternity.altar_summoned"), false));
    }

    /**
     * Only filled slots are written, each as Slot0, Slot1 or Slot2 inside an Items compound.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        CompoundTag itemsTag = new CompoundTag();
        for (int i = 0; i < SLOTS; i++) {
            ItemStack s = items.m_8020_(i);
            if (!s.m_41619_()) {
                itemsTag.m_128365_("Slot" + i, s.m_41739_(new CompoundTag()));
            }
        }
        tag.m_128365_("Items", itemsTag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        CompoundTag itemsTag = tag.m_128469_("Items");
        for (int i = 0; i < SLOTS; i++) {
            items.m_6836_(i, itemsTag.m_128441_("Slot" + i)
                    ? ItemStack.m_41712_(itemsTag.m_128469_("Slot" + i))
                    : ItemStack.f_41583_);
        }
    }
}
