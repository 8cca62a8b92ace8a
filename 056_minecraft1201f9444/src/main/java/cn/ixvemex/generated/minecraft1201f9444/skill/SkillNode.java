/*
 * Holds one editable skill definition: an id, a display name, an optional parent link, an on/off
 * switch, the three condition blocks and three optional effect blocks. condition() is the accessor
 * callers use; it fills in a missing block or effect list on demand and stores it back. copy()
 * duplicates a node.
 */
package cn.ixvemex.generated.minecraft1201f9444.skill;

import java.util.ArrayList;
import java.util.List;

/**
 * 技能节点：一个命名槽位，可选父节点形成链式/树形结构，
 * 带有开始释放（CAST）、命中（HIT）、受击（HURT）三类条件。
 */
public class SkillNode {
    public String id = "";
    public String displayName = "";
    /** 父节点 id；空 = 根节点 */
    public String parentId = "";
    /** 技能开关：关闭时该节点的所有条件都不触发。默认开启。 */
    public boolean enabled = true;
    public SkillCondition cast = new SkillCondition(ConditionType.CAST);
    public SkillCondition hit = new SkillCondition(ConditionType.HIT);
    public SkillCondition hurt = new SkillCondition(ConditionType.HURT);
    /** 各条件对应的演出效果块（为空=无）。 */
    public SkillEffect castEffect;
    public SkillEffect hitEffect;
    public SkillEffect hurtEffect;

    /** 编辑期运行态：当前条目是否被改过但尚未保存。不参与序列化。 */
    public transient boolean dirty = false;

    public SkillNode() {
    }

    /**
     * Nodes built here start with all three conditions disabled, while the no-argument constructor
     * keeps SkillCondition's own defaults. A null parent becomes the empty string, meaning root.
     */
    public SkillNode(String id, String displayName, String parentId) {
        this.id = id;
        this.displayName = displayName;
        this.parentId = parentId == null ? "" : parentId;
        cast.enabled = false;
        hit.enabled = false;
        hurt.enabled = false;
    }

    /** 取指定类型的条件块；为空时按类型补全默认实例。 */
    public SkillCondition condition(ConditionType type) {
        // The switch expression has no default, so it must handle every ConditionType constant.
        // Reading a null block creates and stores one, so this accessor can change the node.
        SkillCondition c = switch (type) {
            case CAST -> cast;
            case HIT -> hit;
            case HURT -> hurt;
        };
        if (c == null) {
            c = new SkillCondition(type);
            setCondition(type, c);
        }
        // After this, callers get a non-null effects list.
        if (c.effects == null) {
            c.effects = new ArrayList<>();
        }
        return c;
    }

    public void setCondition(ConditionType type, SkillCondition c) {
        switch (type) {
            case CAST -> cast = c;
            case HIT -> hit = c;
            case HURT -> hurt = c;
        }
    }

    /**
     * Goes through condition(), so it also fills in missing blocks and never returns null.
     */
    public List<SkillEffect> effectsOf(ConditionType type) {
        return condition(type).effects;
    }

    /** 拷贝节点，三个条件块为深拷贝。 */
    public SkillNode copy() {
        // Goes through the three-argument constructor, then overwrites every condition, so its
        // disabled defaults do not survive. Effect blocks are shared by reference; dirty is not
        // copied.
        SkillNode node = new SkillNode(id, displayName, parentId);
        node.enabled = enabled;
        // A null source block becomes a fresh default instance instead of staying null.
        node.cast = cast == null ? new SkillCondition(ConditionType.CAST) : cast.copy();
        node.hit = hit == null ? new SkillCondition(ConditionType.HIT) : hit.copy();
        node.hurt = hurt == null ? new SkillCondition(ConditionType.HURT) : hurt.copy();
        node.castEffect = castEffect;
        node.hitEffect = hitEffect;
        node.hurtEffect = hurtEffect;
        return node;
    }
}
