/*
 * Makes a charm-slot curio in a normal or a twisted form. Each form adds flat max health while
 * worn and keeps resistance and regeneration topped up from the server tick. The twisted flag
 * decides every value: +40 health against +20, resistance amplifier 2 against 1, and regeneration
 * amplifier 1 against 0. A single item's tooltip uses literal text for the twisted form and
 * translation keys otherwise.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class ThornAmuletItem extends Item implements ICurioItem {
    private final boolean twisted;

    public ThornAmuletItem() { this(false); }

    public ThornAmuletItem(boolean twisted) {
        // The item stacks to one, has epic rarity and resists fire.
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
        this.twisted = twisted;
    }

    @Override
    public boolean canEquip(SlotContext context, ItemStack stack) {
        // Only the "charm" slot is accepted, and the item is refused when the wearer already has
        // it equipped or has no curios inventory.
        if (!"charm".equals(context.getIdentifier())) return false;
        return !CuriosApi.getCuriosInventory(context.entity())
                .map(handler -> handler.isEquipped(this)).orElse(false);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext context, UUID uuid, ItemStack stack) {
        LinkedHashMultimap<Attribute, AttributeModifier> map = LinkedHashMultimap.create();
        // Cosmetic slots get no modifier. Otherwise max health rises by 20, or by 40 when twisted,
        // as flat addition.
        if (!context.cosmetic()) map.put(Attributes.f_22276_, new AttributeModifier(uuid,
                "netsha.thorn_amulet.health", twisted ? 40.0 : 20.0, AttributeModifier.Operation.ADDITION));
        return map;
    }

    @Override
    public void curioTick(SlotContext context, ItemStack stack) {
        LivingEntity wearer = context.entity();
        // Skipped in cosmetic slots, on the client and for dead wearers.
        if (context.cosmetic() || wearer.m_9236_().f_46443_ || !wearer.m_6084_()) return;
        sustain(wearer, MobEffects.f_19606_, twisted ? 2 : 1);
        sustain(wearer, MobEffects.f_19605_, twisted ? 1 : 0);
    }

    private static void sustain(LivingEntity wearer, MobEffect effect, int amplifier) {
        MobEffectInstance current = wearer.m_21124_(effect);
        // The effect is reapplied for 60 ticks when it is missing or weaker, or when it is the
        // same level with 10 or fewer ticks left. A stronger effect from elsewhere is never
        // overwritten. The effect is ambient, hides its particles and shows its icon.
        if (current == null || current.m_19564_() < amplifier || current.m_19564_() == amplifier && current.m_267633_(10))
            wearer.m_7292_(new MobEffectInstance(effect, 60, amplifier, true, false, true));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        // The twisted form uses fixed text, while the normal form uses translation keys. The last
        // two lines are shared by both forms.
        lines.add(twisted ? Component.m_237113_("佩戴于护符槽：最大生命值 +40（20 颗心）")
                : Component.m_237115_("tooltip.netsha_floral_boss.thorn_amulet"));
        lines.add(twisted ? Component.m_237113_("佩戴期间持续获得抗性提升 III、生命恢复 II")
                : Component.m_237115_("tooltip.netsha_floral_boss.thorn_amulet_effects"));
        lines.add(Component.m_237115_("tooltip.netsha_floral_boss.amulet_unique"));
        lines.add(Component.m_237115_("tooltip.netsha_floral_boss.thorn_amulet_removal"));
    }
}
