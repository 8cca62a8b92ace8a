/*
 * Picks the label shown for a skill node. It is the display name, or the node id when the name is
 * null or only whitespace.
 */
package cn.ixvemex.generated.minecraft1201f9444.client;

import cn.ixvemex.generated.minecraft1201f9444.skill.SkillNode;

/**
 * 技能树与名称框显示的标签：节点的显示名，为空时用其 id。
 */
public final class SkillLabels {
    private SkillLabels() {}

    public static String of(SkillNode node) {
        return node.displayName == null || node.displayName.isBlank() ? node.id : node.displayName;
    }
}
