/*
 * A plain material item whose tooltip gets one extra line chosen by the id given at construction.
 * Each of the five listed ids gets text about where the material is found or what it is used for,
 * and any other id adds nothing.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class ExplorationMaterialItem extends Item {
    private final String id;

    public ExplorationMaterialItem(String id) { super(new Item.Properties()); this.id = id; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        String text = switch (id) {
            case "ruin_sigil" -> "战争或森林遗迹宝箱：55% 获得 1 个；用于三域誓核";
            case "battle_seal" -> "战场遗迹宝箱保证 1 个；主世界战争遗迹为 35%";
            case "ancient_amber" -> "远古森林遗迹宝箱保证 1 个；主世界森林遗迹为 35%";
            case "oath_alloy" -> "混合六类怪物材料铸造；用于守誓装备制作和修复";
            case "oath_core" -> "三种遗迹材料汇聚的核心；每件守誓装备需要 1 个";
            default -> "";
        };
        // Empty text is skipped, so ids without a case get no blank tooltip line.
        if (!text.isEmpty()) lines.add(ModText.component(text));
    }
}
