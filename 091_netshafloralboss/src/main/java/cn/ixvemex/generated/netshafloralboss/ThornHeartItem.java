/*
 * Builds a consumable item, stacking to 16 with epic rarity, that permanently adds one slot to the
 * player's Curios "charm" slot group. It does this through a slot modifier under a fixed UUID. It
 * records the use both as that modifier and as a flag in the player's Forge persisted NBT, and
 * refuses a second use if either record is present. The stack is consumed only when a slot is
 * actually added.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public final class ThornHeartItem extends Item {
    /**
     * A fixed UUID lets the modifier be found, replaced and checked again on later uses instead of
     * stacking new modifiers.
     */
    private static final UUID SLOT_MODIFIER =
            UUID.fromString("d07f38ad-f131-4661-bebb-930846ae1e9f");

    public ThornHeartItem() {
        super(new Properties().m_41487_(16).m_41497_(Rarity.EPIC).m_41486_());
    }

    // Grants one extra charm slot, once per player.
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client the use passes; all checks and changes happen on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        // Either the Curios inventory or the "charm" slot type may be absent. In both cases the
        // player gets a message and the item is not consumed.
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(player).resolve().orElse(null);
        ICurioStacksHandler slots = handler == null ? null : handler.getStacksHandler("charm").orElse(null);
        if (slots == null) {
            player.m_5661_(Component.m_237115_(
                    "message.netsha_floral_boss.charm_missing"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // getCompound returns a detached empty tag when the persisted tag is missing, which is why
        // the tag is put back into the player data after each write below.
        CompoundTag persistent = player.getPersistentData()
                .m_128469_(Player.PERSISTED_NBT_TAG);
        AttributeModifier current = slots.getModifiers().get(SLOT_MODIFIER);
        // Because && binds tighter than ||, this is true if the flag is set, or if a modifier
        // under the UUID exists with an amount above zero. The second case catches players whose
        // flag was lost.
        boolean alreadySucceeded = persistent.m_128471_("NetshaThornHeartUsed")
                || current != null
                && current.m_22218_() > 0.0;
        if (alreadySucceeded) {
            // The flag is written again so both records agree even when only the modifier was
            // found.
            persistent.m_128379_("NetshaThornHeartUsed", true);
            player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persistent);
            player.m_5661_(Component.m_237115_(
                    "message.netsha_floral_boss.charm_used"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Any leftover modifier under the same UUID, for example one with amount 0, is removed so
        // the new +1 modifier does not clash with it.
        handler.removeSlotModifier("charm", SLOT_MODIFIER);
        handler.addPermanentSlotModifier("charm", SLOT_MODIFIER,
                "netsha.thorn_heart.slots", 1.0, AttributeModifier.Operation.ADDITION);
        // update recalculates the slot group, so getSlots in the message below already counts the
        // added slot.
        slots.update();
        persistent.m_128379_("NetshaThornHeartUsed", true);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persistent);
        // One item is taken only after the slot is added, and a 20-tick cooldown blocks quick
        // repeat clicks.
        stack.m_41774_(1);
        player.m_36335_().m_41524_(this, 20);
        player.m_5661_(Component.m_237110_(
                "message.netsha_floral_boss.charm_added", slots.getSlots()), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.netsha_floral_boss.thorn_heart"));
        tooltip.add(Component.m_237115_("tooltip.netsha_floral_boss.thorn_heart_persistent"));
    }
}
