/*
 * Takes one random non-empty equipment or curios stack off a target and spawns it as an item
 * entity, gated by config and a blade special effect. strip collects candidate Slots (each a key,
 * a reader and a writer) from every EquipmentSlot, and from curios when that mod is loaded. It
 * then tries them from a random start until one clears. For non-player targets, each dropped stack
 * is recorded under its slot key in persistent data. An equal stack later found in that slot is
 * deleted instead of dropped again.
 */
package cn.ixvemex.generated.mod0694cbb6;

import cn.ixvemex.generated.mod0694cbb6.mixin.ChaosArmorStandAccess;
import cn.ixvemex.generated.mod0694cbb6.mixin.ChaosItemHandlerAccess;
import cn.ixvemex.generated.mod0694cbb6.mixin.ChaosMobEquipmentAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.ItemStackHandler;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class ChaosStrippingService {
    /**
     * Persistent-data list of compounds, each holding a Slot key and the serialized stack removed
     * from it.
     */
    private static final String REMOVED_SLOTS = "brainholeChaosStrippedSlots";

    private ChaosStrippingService(){}

    /**
     * False for a null user, when either user flag is set, or when the stack from m_21205_ has no
     * blade state.
     */
    public static boolean active(LivingEntity user){
        return user!=null && !user.m_9236_().f_46443_ && !user.m_5833_()
                && BladeCompat.state(user.m_21205_()).map(ChaosStrippingService::enabled).orElse(false);
    }

    /**
     * All four switches must hold: the global enable, the special-effect enable, the AddonData
     * effect flag and the blade state's effect.
     */
    public static boolean enabled(ISlashBladeState state){
        return AddonConfig.get().enabled() && AddonConfig.get().seEnabled()
                && AddonData.effectEnabled(GeneratedMod.CHAOS_STRIPPING)
                && state.hasSpecialEffect(GeneratedMod.CHAOS_STRIPPING);
    }

    public static void strip(LivingEntity user, LivingEntity target){
        // Returns early on the user flag, on an AbsoluteDamageService refusal, or when the target
        // is in the ThreeFlowersService ultimate state.
        if(user.m_9236_().f_46443_ || !AbsoluteDamageService.allowed(user,target) || ThreeFlowersService.ultimate(target))return;
        List<Slot> choices=new ArrayList<>();
        // Collecting already deletes recorded copies, so a call can change slots even when nothing
        // drops.
        for(EquipmentSlot slot:EquipmentSlot.values())collectChoice(target,choices,equipment(target,slot));
        if(ModList.get().isLoaded("curios"))CuriosCompat.collect(target,choices);
        if(choices.isEmpty())return;
        // Wrap-around order: with 3 choices and start 2, slots are tried as 2, 0, 1, each at most
        // once.
        int start=user.m_217043_().m_188503_(choices.size());
        for(int n=0;n<choices.size();n++){
            Slot slot=choices.get((start+n)%choices.size());
            ItemStack stack=slot.read().get();
            if(stack.m_41619_())continue;
            // A recorded copy is cleared without a drop. Success ends the call, and failure moves
            // to the next choice.
            if(isRestoredCopy(target,slot.key(),stack)){
                if(clear(slot,stack)){
                    sync(target);
                    return;
                }
                continue;
            }
            // 先写回空槽，再用副本创建掉落；这样即使掉落生成失败，物品也不会被吞。
            ItemStack removed=stack.m_41777_();
            // A drop is made only when the slot reads back empty. If no choice clears, the loop
            // ends at the STRIP_SLOT warning.
            if(clear(slot,stack)){
                // This is an identity check: m_5810_ runs only when m_21211_ returns this very
                // instance.
                if(target.m_6117_()&&target.m_21211_()==stack)target.m_5810_();
                ItemStack drop=removed.m_41777_();
                // Only drop has its m_41721_ value zeroed, so removed keeps the original for
                // restoring and recording.
                if(drop.m_41776_()>0)drop.m_41721_(0);
                // Spawns at the target's x and z, half its height above its y.
                ItemEntity entity=new ItemEntity(target.m_9236_(),target.m_20185_(),target.m_20186_()+target.m_20206_()*.5D,target.m_20189_(),drop);
                entity.m_32010_(AbilityTuning.STRIP_PICKUP.ticks());
                // Random horizontal speed scaled by .08, with a fixed upward component of .25.
                entity.m_20334_(target.m_217043_().m_188583_()*.08D,.25D,target.m_217043_().m_188583_()*.08D);
                // When the spawn is refused, removed is written back and nothing is recorded.
                if(!target.m_9236_().m_7967_(entity)){
                    slot.write().accept(removed);
                    RepeatedWarnings.warn(RepeatedWarnings.Kind.STRIP_DROP,"混沌剥离的掉落被取消，已尝试恢复槽位：{}",target.m_6095_());
                }else rememberRemoved(target,slot.key(),removed);
                sync(target);
                return;
            }
        }
        RepeatedWarnings.warn(RepeatedWarnings.Kind.STRIP_SLOT,"混沌剥离未能清空目标的自定义装备槽：{}",target.m_6095_());
    }

    /**
     * Skips empty slots and deletes recorded copies, syncing after a successful clear. All other
     * slots become candidates.
     */
    private static void collectChoice(LivingEntity target, List<Slot> choices, Slot slot){
        ItemStack stack=slot.read().get();
        if(stack.m_41619_())return;
        if(isRestoredCopy(target,slot.key(),stack)){
            if(clear(slot,stack))sync(target);
            return;
        }
        choices.add(slot);
    }

    /**
     * When the read-back is still the same instance, m_41764_(0) is applied to it and the slot is
     * read again. The result is true only when the slot finally reads empty.
     */
    private static boolean clear(Slot slot, ItemStack expected){
        slot.write().accept(ItemStack.f_41583_);
        ItemStack current=slot.read().get();
        if(!current.m_41619_()&&current==expected){
            expected.m_41764_(0);
            current=slot.read().get();
        }
        return current.m_41619_();
    }

    private static void rememberRemoved(LivingEntity target, String key, ItemStack removed){
        // Players are never recorded, and isRestoredCopy returns false for them.
        if(target instanceof Player)return;
        CompoundTag data=target.getPersistentData();
        ListTag list=data.m_128437_(REMOVED_SLOTS,10);
        // Walks backwards so removals don't shift unvisited entries, which leaves at most one
        // entry per key.
        for(int n=list.size()-1;n>=0;n--)if(key.equals(list.m_128728_(n).m_128461_("Slot")))list.remove(n);
        CompoundTag entry=new CompoundTag();
        entry.m_128359_("Slot",key);
        entry.m_128365_("Stack",removed.m_41739_(new CompoundTag()));
        list.add(entry);
        data.m_128365_(REMOVED_SLOTS,list);
    }

    /**
     * Scans newest first, and the first entry with the key decides. If it matches, the result is
     * true and the entry is kept. Otherwise the entry is removed (the whole tag too once the list
     * empties) and the result is false.
     */
    private static boolean isRestoredCopy(LivingEntity target, String key, ItemStack stack){
        if(target instanceof Player)return false;
        CompoundTag data=target.getPersistentData();
        ListTag list=data.m_128437_(REMOVED_SLOTS,10);
        for(int n=list.size()-1;n>=0;n--){
            CompoundTag entry=list.m_128728_(n);
            if(!key.equals(entry.m_128461_("Slot")))continue;
            ItemStack removed=ItemStack.m_41712_(entry.m_128469_("Stack"));
            if(!sameEquipment(removed,stack)){
                list.remove(n);
                if(list.isEmpty())data.m_128473_(REMOVED_SLOTS);else data.m_128365_(REMOVED_SLOTS,list);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * m_41656_ must match first. A missing tag counts as an empty compound, so it equals a tag
     * holding only the three ignored keys.
     */
    private static boolean sameEquipment(ItemStack left, ItemStack right){
        if(!ItemStack.m_41656_(left,right))return false;
        CompoundTag leftTag=left.m_41783_()==null?new CompoundTag():left.m_41783_().m_6426_();
        CompoundTag rightTag=right.m_41783_()==null?new CompoundTag():right.m_41783_().m_6426_();
        // 耐久与箭矢是随使用状态变化的实例属性；复制来源比较时忽略它们，
        // 角色、铭牌、附魔等内容仍参与身份判定。
        leftTag.m_128473_("Damage");
        rightTag.m_128473_("Damage");
        leftTag.m_128473_("Charged");
        rightTag.m_128473_("Charged");
        leftTag.m_128473_("ChargedProjectiles");
        rightTag.m_128473_("ChargedProjectiles");
        return leftTag.equals(rightTag);
    }

    /**
     * Keys are "equipment/" plus m_20751_. Players map to inventory lists: the main hand to
     * f_35974_ at f_35977_, the off hand to f_35976_ at 0, and the rest to f_35975_ at m_20749_.
     */
    private static Slot equipment(LivingEntity target, EquipmentSlot slot){
        String key="equipment/"+slot.m_20751_();
        if(target instanceof Player player){
            Inventory inv=player.m_150109_();
            // f_35977_ is read once here, so the Slot keeps that index even if the field changes
            // later.
            if(slot==EquipmentSlot.MAINHAND)return slot(key,inv.f_35974_,inv.f_35977_);
            if(slot==EquipmentSlot.OFFHAND)return slot(key,inv.f_35976_,0);
            return slot(key,inv.f_35975_,slot.m_20749_());
        }
        // Use the mob's backing lists only when they hold the stack the entity reports.
        if(target instanceof ChaosMobEquipmentAccess access){
            NonNullList<ItemStack> items=slot.m_20743_()==EquipmentSlot.Type.HAND?access.brainhole$hands():access.brainhole$armor();
            // When the list entry is not the same instance as m_6844_, the armor-stand or generic
            // path is used.
            if(items.get(slot.m_20749_())==target.m_6844_(slot))return slot(key,items,slot.m_20749_());
        }
        if(target instanceof ChaosArmorStandAccess stand){
            return slot(key,slot.m_20743_()==EquipmentSlot.Type.HAND?stand.brainhole$hands():stand.brainhole$armor(),slot.m_20749_());
        }
        // Generic fallback through the entity's own getter and setter.
        return new Slot(key,() -> target.m_6844_(slot),stack -> target.m_8061_(slot,stack));
    }

    private static Slot slot(String key, NonNullList<ItemStack> stacks, int index){return new Slot(key,() -> stacks.get(index),stack -> stacks.set(index,stack));}

    /**
     * Acts only for ServerPlayer. m_38946_ is called on f_36096_ only when it differs from
     * f_36095_, so neither is handled twice.
     */
    private static void sync(LivingEntity target){
        if(target instanceof ServerPlayer player){
            player.m_150109_().m_6596_();
            player.f_36095_.m_38946_();
            if(player.f_36096_!=player.f_36095_)player.f_36096_.m_38946_();
        }
    }

    /**
     * key identifies the slot in the removal record; read and write reach the live storage.
     */
    private record Slot(String key,Supplier<ItemStack> read,Consumer<ItemStack> write){}
    private static final class CuriosCompat{
        private static void collect(LivingEntity target, List<Slot> choices){
            // Keys follow "curios/<type>/normal/<index>" and "curios/<type>/cosmetic/<index>".
            CuriosApi.getCuriosInventory(target).ifPresent(handler -> handler.getCurios().forEach((type,stacks) -> {
                collect(target,"curios/"+type+"/normal/",stacks.getStacks(),choices);
                collect(target,"curios/"+type+"/cosmetic/",stacks.getCosmeticStacks(),choices);
            }));
        }

        private static void collect(LivingEntity target, String prefix, IDynamicStackHandler stacks, List<Slot> choices){
            for(int n=0;n<stacks.getSlots();n++){
                // slot is a per-iteration final copy, so each lambda captures its own index.
                final int slot=n;String key=prefix+slot;
                // ItemStackHandler: read and write its backing list directly.
                Slot access=stacks instanceof ItemStackHandler handler
                        ? slot(key,((ChaosItemHandlerAccess)handler).brainhole$stacks(),slot)
                        : new Slot(key,() -> stacks.getStackInSlot(slot),stack -> stacks.setStackInSlot(slot,stack));
                collectChoice(target,choices,access);
            }
        }
    }
}
