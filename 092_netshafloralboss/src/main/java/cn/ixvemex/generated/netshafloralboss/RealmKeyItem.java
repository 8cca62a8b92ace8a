/*
 * An item with m_41487_(1) and UNCOMMON rarity that only adds two fixed tooltip lines about the
 * gate frame.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class RealmKeyItem extends Item {
    public RealmKeyItem() {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(ModText.component("可合成或从主世界遗迹宝箱获得；手持右键完整的 5×6 符文门框"));
        lines.add(ModText.component("可重复使用，仅开启界门；返程可空手使用门框"));
    }
}
