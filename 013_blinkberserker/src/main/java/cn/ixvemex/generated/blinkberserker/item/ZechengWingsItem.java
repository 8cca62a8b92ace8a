/*
 * An ElytraItem subclass worn in the chest slot. Durability is switched off through the same
 * damage-related overrides as the katana. canElytraFly is always true, the glint is fixed on and
 * the rarity is EPIC. isWearing lets other code check, null-safely, whether an entity has it in
 * the chest slot.
 */
package cn.ixvemex.generated.blinkberserker.item;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 羽翼 —— 基于 {@link ElytraItem} 的胸甲槽鞘翅：无耐久、始终可飞（{@link #canElytraFly}）、
 * 常亮附魔光效、史诗稀有度。
 */
public class ZechengWingsItem extends ElytraItem {
    public ZechengWingsItem(Properties properties) {
        super(properties);
    }

    /** 胸甲槽是否穿着本物品。 */
    public static boolean isWearing(LivingEntity entity) {
        // Only the chest slot is checked, so a copy carried anywhere else does not count.
        if (entity == null) return false;
        return entity.m_6844_(EquipmentSlot.CHEST)
                .m_150930_(GeneratedMod.ZECHENG_WINGS.get());
    }

    /** 无耐久，不会被消耗。 */
    @Override
    public boolean m_41465_() {
        return false;
    }

    @Override
    /** 报告为不可损坏。 */
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    /** 耐久损耗永远为 0。 */
    public <T extends LivingEntity> int damageItem(
            ItemStack stack, int amount, T entity,
            Consumer<T> onBroken) {
        // Together with the empty setDamage, damage applied through these overrides never changes.
        // canElytraFly never looks at damage either, so flight does not depend on it.
        return 0;
    }

    @Override
    /** 忽略任何设置损伤的调用。 */
    public void setDamage(ItemStack stack, int damage) {
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    @Override
    /** 附魔光效常亮。 */
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    @Override
    /** 始终允许鞘翅飞行。 */
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) {
        // Returns true whatever the stack or entity.
        return true;
    }

    @Override
    /** 装备于胸甲槽。 */
    public EquipmentSlot m_40402_() {
        return EquipmentSlot.CHEST;
    }

    @Override
    /** 物品说明：属性、描述与说明三行。 */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.blink_berserker.zecheng_wings.stats")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.blink_berserker.zecheng_wings")
                .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237115_("tooltip.blink_berserker.zecheng_wings.remap")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public Rarity m_41460_(ItemStack stack) {
        // Every stack reports EPIC, with no check of the stack.
        return Rarity.EPIC;
    }
}
