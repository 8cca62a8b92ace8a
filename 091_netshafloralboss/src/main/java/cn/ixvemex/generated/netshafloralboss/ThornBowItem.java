package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Makes a bow with 580 durability that is repaired with thorn fiber. Any plain Arrow it shoots
 * carries 140 ticks of the thorn effect.
 */
public final class ThornBowItem extends BowItem {
    public ThornBowItem() { super(new Item.Properties().m_41503_(580)); }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack ingredient) {
        return ingredient.m_150930_(WarEquipment.material("thorn_fiber"));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.netsha_floral_boss.thorn_bow"));
    }

    @Override
    public AbstractArrow customArrow(AbstractArrow arrow) {
        // Only plain Arrow instances can carry an effect, so other arrow types come back
        // unchanged.
        if (arrow instanceof Arrow concrete)
            concrete.m_36870_(new MobEffectInstance(GeneratedMod.THORN_EFFECT.get(), 140));
        return arrow;
    }
}
