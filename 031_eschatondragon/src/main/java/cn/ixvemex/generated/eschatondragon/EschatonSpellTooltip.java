/*
 * Turns an item's spell component into tooltip lines and splices them into the tooltip list.
 * spellLines resolves each stored id through EschatonSpellRegistry, and line builds one component
 * per known spell, choosing the grouped or plain translation. inject does nothing if the first
 * spell line is already present. Otherwise it inserts the lines, framed by blank lines, before the
 * first mechanics line or at the end.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * 物品悬浮提示里的法术注入。
 *
 * 注入在提示的第一行机制说明（「■」起头）之前；没有机制行时追加到末尾。法术行前后各加一个空行。
 *
 * 1. 无组 —— 以 bracketColor 包裹整个「[法术名]」，再接消耗。
 * 2. 有组 —— 组名 + 以组色显示的法术名，再接消耗。
 *
 * 多个法术逐条追加；没有法术数据组件的物品跳过。
 */
public final class EschatonSpellTooltip {
    /**
     * Matched against each line's plain text, so only lines whose text begins with this
     * section-sign format code followed by the square count as mechanics lines.
     */
    private static final String MECHANICS_PREFIX = "§7\u25a0";

    private EschatonSpellTooltip() {
    }

    public static void inject(ItemStack stack, List<Component> tooltip) {
        List<Component> spellLines = spellLines(stack);

        if (spellLines.isEmpty()) {
            return;
        }

        // 幂等：提示中已有法术行时不再重复注入。
        String first = spellLines.get(0).getString();

        // Only the first spell line's text is compared, so any existing line with the same text
        // also suppresses the whole injection.
        for (Component existing : tooltip) {
            if (existing.getString().equals(first)) {
                return;
            }
        }

        int insertAt = tooltip.size();

        for (int i = 0; i < tooltip.size(); i++) {
            if (tooltip.get(i).getString().startsWith(MECHANICS_PREFIX)) {
                insertAt = i;
                break;
            }
        }

        if (insertAt == tooltip.size()) {
            // 无机制行：追加到末尾。
            tooltip.add(Component.empty());
            tooltip.addAll(spellLines);
            tooltip.add(Component.empty());
        } else {
            // E.g. with a mechanics line at index 1 and two spell lines: a blank goes at 1, the
            // spells at 2 and 3, a blank at 4, and the mechanics line moves to 5.
            tooltip.add(insertAt, Component.empty());
            tooltip.addAll(insertAt + 1, spellLines);
            tooltip.add(insertAt + spellLines.size() + 1, Component.empty());
        }
    }

    private static List<Component> spellLines(ItemStack stack) {
        EschatonSpells data = stack.get(GeneratedMod.SPELLS.get());

        if (data == null || data.isEmpty()) {
            return List.of();
        }

        List<Component> lines = new ArrayList<>();

        for (ResourceLocation id : data.spells()) {
            EschatonSpellRegistry.Definition definition = EschatonSpellRegistry.get(id);

            // Ids with no registered definition are dropped, so the result can be empty even when
            // the component itself is not.
            if (definition != null) {
                lines.add(line(definition));
            }
        }

        return lines;
    }

    /**
     * 单条法术一行。无组时括号与法术名都用 bracketColor；有组时组名不着色、法术名用组色。
     */
    private static Component line(EschatonSpellRegistry.Definition definition) {
        if (definition.group() == EschatonSpellRegistry.Group.NONE) {
            Style style = bracketStyle(definition.bracketColor());

            Component bracket = Component.literal("[")
                .withStyle(style)
                .append(Component.translatable(definition.tooltipNameKey()).withStyle(style))
                .append(Component.literal("]").withStyle(style));

            return Component.translatable(
                "eschaton_dragon.spell.tooltip.plain",
                bracket,
                definition.cost()
            );
        }

        Style style = bracketStyle(definition.group().color());

        return Component.translatable(
            "eschaton_dragon.spell.tooltip.grouped",
            Component.translatable(definition.group().labelKey()),
            Component.translatable(definition.tooltipNameKey()).withStyle(style),
            definition.cost()
        );
    }

    private static Style bracketStyle(int rgb) {
        // Masks off anything above 24 bits, e.g. 0xFF00AAAA becomes 0x00AAAA.
        return Style.EMPTY.withColor(TextColor.fromRgb(rgb & 0xFFFFFF));
    }
}
