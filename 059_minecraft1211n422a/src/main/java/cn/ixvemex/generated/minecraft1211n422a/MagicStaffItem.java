/*
 * Staff item with fixed spell stats, plus static helpers that act on whichever hand holds the
 * stronger staff. heldStats and damageHeldStaff both choose by higher spellDamage, with ties going
 * to the main hand and non-staff items counting as all zeros. syncSpellPowerAttribute copies the
 * chosen staff's spell power onto the entity's spell power attribute, so two held staffs never add
 * together. The tooltip lists the item's own stats.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class MagicStaffItem extends Item {
    /**
     * A single fixed id means each sync replaces the previous staff bonus instead of adding
     * another.
     */
    private static final ResourceLocation SPELL_POWER_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "held_staff_spell_power");
    public record StaffStats(double spellDamage, double spellPower, double spellHaste, double manaCostReduction, double manaRegeneration) {
        private static final StaffStats NONE = new StaffStats(0, 0, 0, 0, 0);
    }

    private final StaffStats stats;

    public MagicStaffItem(Properties properties, StaffStats stats) {
        super(properties);
        this.stats = stats;
    }

    /**
     * Main-hand melee modifiers: +1 attack damage and −3 attack speed, both added to the base
     * value.
     */
    public static ItemAttributeModifiers meleeAttributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 1.0D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, -3.0D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    public static StaffStats heldStats(LivingEntity entity) {
        StaffStats main = stats(entity.getMainHandItem());
        StaffStats off = stats(entity.getOffhandItem());
        // Example: an empty main hand (0) and an offhand staff with spell damage 5 give the
        // offhand stats. If both are 0, the main hand wins.
        return main.spellDamage() >= off.spellDamage() ? main : off;
    }

    /**
     * Runs on the server only. It removes the modifier when the held spell power is 0 or below,
     * and rewrites it only when the amount or operation changed. Transient modifiers are not
     * written to saved entity data.
     */
    public static void syncSpellPowerAttribute(LivingEntity entity) {
        if (entity.level().isClientSide) return;
        AttributeInstance instance = entity.getAttribute(SpellAttributes.SPELL_POWER);
        if (instance == null) return;
        double amount = heldStats(entity).spellPower();
        AttributeModifier current = instance.getModifier(SPELL_POWER_MODIFIER);
        if (amount <= 0) {
            if (current != null) instance.removeModifier(SPELL_POWER_MODIFIER);
            return;
        }
        if (current == null || current.amount() != amount || current.operation() != AttributeModifier.Operation.ADD_VALUE) {
            instance.addOrUpdateTransientModifier(new AttributeModifier(SPELL_POWER_MODIFIER, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static StaffStats stats(ItemStack stack) {
        return stack.getItem() instanceof MagicStaffItem staff ? staff.stats : StaffStats.NONE;
    }

    public static void damageHeldStaff(LivingEntity caster) {
        ItemStack main = caster.getMainHandItem();
        ItemStack off = caster.getOffhandItem();
        // Uses the same choice as heldStats. When neither hand holds a staff, the main-hand item
        // is chosen and the next check returns.
        ItemStack chosen = stats(main).spellDamage() >= stats(off).spellDamage() ? main : off;
        if (!(chosen.getItem() instanceof MagicStaffItem) || !(caster.level() instanceof ServerLevel)) return;
        // The slot tells hurtAndBreak which hand's item is breaking.
        EquipmentSlot slot = chosen == main ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        chosen.hurtAndBreak(1, caster, slot);
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Each melee hit costs one durability, charged to the main hand.
        stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.dimensional_mana.staff.spell_damage", format(stats.spellDamage())).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.staff.spell_power", format(stats.spellPower())).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.staff.spell_haste", percent(stats.spellHaste())).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.staff.mana_cost", percent(stats.manaCostReduction())).withStyle(ChatFormatting.BLUE));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.staff.mana_regeneration", percent(stats.manaRegeneration())).withStyle(ChatFormatting.BLUE));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.staff.non_stacking").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Rounds to a whole number, so 7.6 shows as "8". percent scales fractions, so 0.15 shows as
     * "15%".
     */
    private static String format(double value) { return String.format(Locale.ROOT, "%.0f", value); }
    private static String percent(double value) { return String.format(Locale.ROOT, "%.0f%%", value * 100.0D); }
}
