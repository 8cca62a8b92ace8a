/*
 * Defines two curio gloves that only go in the "hands" slot: one adds flat spell haste, the other
 * adds spell crit chance and keeps a per-player cast counter that arms a guaranteed crit. On the
 * server, onCast advances the counter in the player's persistent data and syncs it to the client;
 * consumeGuaranteedCrit later reads and clears the armed flag. The tooltip reads the synced count
 * from ClientMagicToggleState, because it runs on the client where the server data is not
 * available.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class CastingGloveItem extends Item implements ICurioItem {
    /**
     * A zero bonus adds no modifier for that attribute, so SWIFT gives only haste (+0.08) and
     * MASTER gives only crit chance (+0.10).
     */
    public enum Kind {
        SWIFT("swift_casting_gloves", 0.08D, 0.0D),
        MASTER("master_casting_gloves", 0.0D, 0.10D);
        private final String itemId; private final double spellHaste; private final double critChance;
        Kind(String itemId,double spellHaste,double critChance){this.itemId=itemId;this.spellHaste=spellHaste;this.critChance=critChance;}
        public String itemId(){return itemId;}
    }
    public static final double SWIFT_COOLDOWN_REDUCTION = 0.15D;
    /**
     * With 5, the stored counter runs from 0 to 4, so every fifth cast made while wearing master
     * gloves arms the guarantee.
     */
    public static final int CASTS_PER_GUARANTEE = 5;
    /**
     * These keys index the player's persistent data, so renaming them loses the counts and flags
     * already stored on players.
     */
    private static final String CAST_COUNT_KEY = "DimensionalManaMasterGloveCasts";
    private static final String GUARANTEED_KEY = "DimensionalManaMasterGloveGuaranteed";
    private final Kind kind;
    /**
     * Registers the item as its own curio handler, so Curios routes the ICurioItem callbacks below
     * to this instance.
     */
    public CastingGloveItem(Properties properties,Kind kind){super(properties);this.kind=kind;CuriosApi.registerCurio(this,this);}
    public Kind kind(){return kind;}
    @Override public boolean canEquip(SlotContext slotContext,ItemStack stack){return "hands".equals(slotContext.identifier());}
    @Override public Multimap<Holder<Attribute>,AttributeModifier> getAttributeModifiers(SlotContext slotContext,ResourceLocation id,ItemStack stack){
        // Copies the default modifiers into a new HashMultimap so the additions below never change
        // the map returned by the super call.
        Multimap<Holder<Attribute>,AttributeModifier> modifiers=HashMultimap.create(ICurioItem.super.getAttributeModifiers(slotContext,id,stack));
        // Outside the hands slot only the default modifiers apply, which matches canEquip.
        if(!"hands".equals(slotContext.identifier()))return modifiers;
        if(kind.spellHaste>0.0D)modifiers.put(SpellAttributes.SPELL_HASTE,new AttributeModifier(id,kind.spellHaste,AttributeModifier.Operation.ADD_VALUE));
        if(kind.critChance>0.0D)modifiers.put(SpellAttributes.SPELL_CRIT_CHANCE,new AttributeModifier(id,kind.critChance,AttributeModifier.Operation.ADD_VALUE));
        return modifiers;
    }
    @Override public void appendHoverText(ItemStack stack,TooltipContext context,List<Component> tooltip,TooltipFlag flag){
        tooltip.add(Component.translatable("tooltip.dimensional_mana."+kind.itemId()+".line1").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana."+kind.itemId()+".line2").withStyle(ChatFormatting.LIGHT_PURPLE));
        // Shows the "ready" line once the client count reaches 4 (CASTS_PER_GUARANTEE-1);
        // otherwise it shows progress as casts out of 4.
        if(kind==Kind.MASTER){int casts=ClientMagicToggleState.casts();if(casts>=CASTS_PER_GUARANTEE-1)tooltip.add(Component.translatable("tooltip.dimensional_mana.master_casting_gloves.ready",casts,CASTS_PER_GUARANTEE-1).withStyle(ChatFormatting.GOLD));else tooltip.add(Component.translatable("tooltip.dimensional_mana.master_casting_gloves.progress",casts,CASTS_PER_GUARANTEE-1).withStyle(ChatFormatting.YELLOW));}
        tooltip.add(Component.translatable("tooltip.dimensional_mana.gloves.slots").withStyle(ChatFormatting.DARK_GRAY));
    }
    /**
     * True when at least one item with this kind's id is equipped in the hands slot.
     */
    public static boolean wearing(LivingEntity entity,Kind kind){return MagicEquipment.equippedCount(entity,kind.itemId(),"hands")>0;}
    /**
     * Trace: the stored count goes 0→1→2→3→4 over four casts, and the fifth cast reads 4, resets
     * it to 0 and sets the flag. The clamp keeps missing or out-of-range stored values within
     * 0..4. Arming again before a consume leaves the flag true, so guarantees never stack.
     */
    public static void onCast(ServerPlayer player){if(player==null||!wearing(player,Kind.MASTER))return;CompoundTag data=player.getPersistentData();int casts=Math.max(0,Math.min(CASTS_PER_GUARANTEE-1,data.getInt(CAST_COUNT_KEY)));boolean guaranteed=casts>=CASTS_PER_GUARANTEE-1;data.putInt(CAST_COUNT_KEY,guaranteed?0:casts+1);if(guaranteed)data.putBoolean(GUARANTEED_KEY,true);MagicToggleSyncPayload.send(player);}
    /**
     * Uses the same 0..4 clamp as onCast, so callers see the value onCast would act on.
     */
    public static int castCount(ServerPlayer player){return Math.max(0,Math.min(CASTS_PER_GUARANTEE-1,player.getPersistentData().getInt(CAST_COUNT_KEY)));}
    /**
     * Returns true at most once per arming, and only on the server side while master gloves are
     * worn. Removing the gloves keeps the flag stored until they are worn again.
     */
    public static boolean consumeGuaranteedCrit(LivingEntity caster){if(caster==null||caster.level().isClientSide||!wearing(caster,Kind.MASTER))return false;CompoundTag data=caster.getPersistentData();if(!data.getBoolean(GUARANTEED_KEY))return false;data.putBoolean(GUARANTEED_KEY,false);return true;}
}
