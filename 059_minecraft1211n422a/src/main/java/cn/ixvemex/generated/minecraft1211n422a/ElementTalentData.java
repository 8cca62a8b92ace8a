/*
 * Stores each player's element talents as flags and counters in a nested compound inside the
 * player's persistent data, and changes them on the server. The keys are chosen, selected_<id>,
 * unlocked_<id>, invested_<id> and invested_<grade>_<id>. Each access goes through tag(), which
 * calls ManaData.init first and creates the nested compound when it is missing. get reads the
 * compound into a Snapshot, which choose, unlock, canAccess and reset use for their checks. The
 * mutators end with sync, which pushes both talent and spell state to the client.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ElementTalentData {
    private static final String ROOT = "DimensionalMana", TAG = "elementTalents";
    public static final int INITIAL_CHOICES = 3;
    public static Snapshot get(Player player) {
        CompoundTag tag = tag(player); EnumSet<ElementType> selected = EnumSet.noneOf(ElementType.class), unlocked = EnumSet.noneOf(ElementType.class);
        // Only the plain invested_<id> counters, which hold the lesser grade, are read here.
        // Graded counters are not part of the snapshot.
        int[] invested = new int[ElementType.values().length];
        for (ElementType e : ElementType.values()) {
            if (tag.getBoolean("selected_" + e.id())) selected.add(e);
            // Missing keys read as false or 0, so a player with no stored data gives an unchosen,
            // empty snapshot. Negative stored counts are clamped to 0.
            if (tag.getBoolean("unlocked_" + e.id())) unlocked.add(e); invested[e.ordinal()] = Math.max(0, tag.getInt("invested_" + e.id()));
        }
        return new Snapshot(tag.getBoolean("chosen"), selected, unlocked, invested);
    }
    public static boolean choose(ServerPlayer player, List<ElementType> choices) {
        Snapshot s = get(player); if (s.chosen()) return false;
        // Null entries are skipped and the EnumSet drops duplicates, so a list of FIRE, FIRE, ICE
        // counts as two and fails the size check.
        EnumSet<ElementType> unique = EnumSet.noneOf(ElementType.class); for (ElementType e : choices) if (e != null) unique.add(e);
        if (unique.size() != INITIAL_CHOICES) return false; CompoundTag tag = tag(player);
        // The selected flag of every element is rewritten. Picked elements are also unlocked,
        // while unlocked flags of unpicked elements keep their current value.
        for (ElementType e : ElementType.values()) { boolean picked = unique.contains(e); tag.putBoolean("selected_" + e.id(), picked); if (picked) tag.putBoolean("unlocked_" + e.id(), true); }
        tag.putBoolean("chosen", true); sync(player); return true;
    }
    /**
     * Returns false with no sync when the element is null or already unlocked. Otherwise it sets
     * the flag, names the element to the player in a message and syncs.
     */
    public static boolean unlock(ServerPlayer player, ElementType element) { if (element==null || get(player).isUnlocked(element)) return false; tag(player).putBoolean("unlocked_"+element.id(),true); player.displayClientMessage(Component.translatable("message.dimensional_mana.element_unlocked", Component.translatable(element.translationKey())), false); sync(player); return true; }
    /**
     * Marks the choice as made without setting any selected flag, so a later choose returns false.
     */
    public static void unlockAll(ServerPlayer player) { CompoundTag tag=tag(player); for (ElementType e : ElementType.values()) tag.putBoolean("unlocked_"+e.id(),true); tag.putBoolean("chosen",true); sync(player); }
    /**
     * A null spell, or a spell whose element is null, is always accessible.
     */
    public static boolean canAccess(Player player, SpellDefinition spell) { ElementType e = spell==null?null:spell.element(); return e==null || get(player).isUnlocked(e); }
    /**
     * Non-positive amounts are ignored. If the sum wraps past Integer.MAX_VALUE it becomes
     * negative and Math.max stores 0.
     */
    public static void addInvestment(ServerPlayer player, ElementType element, int amount) { if(element==null||amount<=0)return; CompoundTag tag=tag(player); String key="invested_"+element.id(); tag.putInt(key,Math.max(0,tag.getInt(key)+amount)); sync(player); }
    /**
     * The lesser grade delegates to the plain invested_<id> key, and other grades use
     * invested_<grade>_<id>. grade must not be null, since equals is called on it before any
     * check.
     */
    public static void addInvestment(ServerPlayer player, ElementType element, int amount, String grade) { if(grade.equals("lesser")){addInvestment(player,element,amount);return;} if(element==null||amount<=0)return; String key="invested_"+grade+"_"+element.id(); CompoundTag data=tag(player); data.putInt(key,Math.max(0,data.getInt(key)+amount)); sync(player); }
    // Refunds half of every invested fragment stack (rounded up) and clears the chosen elements.
    public static int reset(ServerPlayer player) {
        // A player who has not chosen gets 0 and no changes.
        Snapshot s=get(player); if(!s.chosen())return 0; int refunded=0; CompoundTag tag=tag(player);
        // Each counter refunds (n+1)/2 fragments of its own grade: 5 gives 3, 1 gives 1, 0 gives
        // none. Items that do not fit in the inventory are dropped at the player. Only elements
        // that were selected lose their unlocked flag, so ones opened later through unlock stay
        // open. The lesser count comes from the snapshot, while graded counts are read from the
        // tag, refunded and then removed.
        for(ElementType e:ElementType.values()){int back=(s.invested(e)+1)/2; if(back>0){ItemStack out=new ItemStack((ItemLike)GeneratedMod.MOD_ITEMS.get(e.fragmentId("lesser")).get(),back);if(!player.getInventory().add(out))player.drop(out,false);refunded+=back;} tag.putBoolean("selected_"+e.id(),false); if(s.isSelected(e))tag.putBoolean("unlocked_"+e.id(),false); tag.putInt("invested_"+e.id(),0); for(String grade:GeneratedMod.FRAGMENT_GRADES){if(grade.equals("lesser"))continue;String key="invested_"+grade+"_"+e.id();int gb=(Math.max(0,tag.getInt(key))+1)/2;if(gb>0){ItemStack out=new ItemStack((ItemLike)GeneratedMod.MOD_ITEMS.get(e.fragmentId(grade)).get(),gb);if(!player.getInventory().add(out))player.drop(out,false);refunded+=gb;}tag.remove(key);} }
        // SpellData.resetElemental runs before sync so that the spell sync sent inside sync
        // reflects the reset.
        tag.putBoolean("chosen",false); SpellData.resetElemental(player); sync(player); return refunded;
    }
    private static CompoundTag tag(Player player){ManaData.init(player); CompoundTag root=player.getPersistentData().getCompound(ROOT); if(!root.contains(TAG))root.put(TAG,new CompoundTag()); return root.getCompound(TAG);}
    public static void sync(ServerPlayer player){ElementTalentSyncPayload.send(player); SpellSyncPayload.send(player);}
    /**
     * Null or unknown ids are skipped, because byId returns null for them. Repeats are dropped
     * while first-seen order is kept.
     */
    public static List<ElementType> fromIds(String[] ids){List<ElementType>list=new ArrayList<>();for(String id:ids){ElementType e=ElementType.byId(id);if(e!=null&&!list.contains(e))list.add(e);}return list;}
    /**
     * investedFragments is indexed by ordinal. The accessors treat a null element as not unlocked,
     * not selected and with zero invested.
     */
    public record Snapshot(boolean chosen, EnumSet<ElementType> selected, EnumSet<ElementType> unlocked, int[] investedFragments) { public boolean isUnlocked(ElementType e){return e!=null&&unlocked.contains(e);} public boolean isSelected(ElementType e){return e!=null&&selected.contains(e);} public int invested(ElementType e){return e==null?0:investedFragments[e.ordinal()];} }
    private ElementTalentData() {}
}
