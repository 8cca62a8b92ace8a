/*
 * Describes one trigger condition: its type, an on/off flag, timing values in ticks, and an
 * ordered chain of command effects run when it fires.
 */
package cn.ixvemex.generated.minecraft1201f9444.skill;

import java.util.ArrayList;
import java.util.List;

/** 技能触发条件实例。 */
public class SkillCondition {
    public ConditionType type = ConditionType.CAST;
    /** 是否启用。 */
    public boolean enabled = false;
    /** 时间窗口起点（含，tick）。 */
    public int windowFrom = 0;
    /** 时间窗口终点（含，tick）。 */
    public int windowTo = 0;
    /** 触发冷却（tick）。 */
    public int cooldown = 0;
    /** 固定延迟。 */
    public int delay = 0;
    /** 等待时间。 */
    public int window = 0;
    /** 触发时执行的命令效果链。 */
    public List<SkillEffect> effects = new ArrayList<>();

    public SkillCondition() {}

    public SkillCondition(ConditionType type) {
        // A null type falls back to CAST, the same as the field default.
        this.type = type == null ? ConditionType.CAST : type;
    }

    public SkillCondition copy() {
        SkillCondition c = new SkillCondition(type);
        c.enabled = enabled;
        c.windowFrom = windowFrom;
        c.windowTo = windowTo;
        c.cooldown = cooldown;
        c.delay = delay;
        c.window = window;
        // Builds a fresh list of copied effects, so editing the copy never touches the original.
        // Null effects are dropped, and a null list yields an empty one.
        c.effects = new ArrayList<>();
        if (effects != null) {
            for (SkillEffect e : effects) if (e != null) c.effects.add(e.copy());
        }
        return c;
    }
}
