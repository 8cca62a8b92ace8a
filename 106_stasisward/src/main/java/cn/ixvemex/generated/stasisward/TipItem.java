package cn.ixvemex.generated.stasisward;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** A plain item whose tooltip carries one description line, read from the lang key it is given. */
public class TipItem extends Item {
    private final String descKey;

    public TipItem(String descKey, Item.Properties properties) {
        super(properties);
        this.descKey = descKey;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The description line always comes after whatever the superclass adds, one line whatever
        // the flag.
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_(descKey));
    }
}
