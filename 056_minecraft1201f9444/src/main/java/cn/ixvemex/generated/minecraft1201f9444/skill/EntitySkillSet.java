/*
 * Holds one entity type's skills in an insertion-ordered map keyed by node id, with the tree shape
 * carried only by each node's parentId. Nodes enter through with or getOrCreate. childrenOf scans
 * every node, so its cost grows with the map size. copy duplicates each node through the node's
 * own copy.
 */
package cn.ixvemex.generated.minecraft1201f9444.skill;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个实体类型的完整技能集：技能按 {@link SkillNode#id} 映射，树结构经
 * {@link SkillNode#parentId} 指向父节点（根节点的 parentId 为 "" / null）。
 */
public class EntitySkillSet {
    /** 实体类型 id，如 "minecraft:zombie"。 */
    public String entityTypeId = "";
    /** 显示名。 */
    public String displayName = "";
    /** 技能 id -> 节点。LinkedHashMap 以保留插入顺序。 */
    public Map<String, SkillNode> skills = new LinkedHashMap<>();

    public EntitySkillSet() {}

    public EntitySkillSet(String entityTypeId, String displayName) {
        this.entityTypeId = entityTypeId;
        this.displayName = displayName;
    }

    public EntitySkillSet with(SkillNode... nodes) {
        // A repeated id replaces the earlier node but keeps that node's original place in the
        // iteration order.
        for (SkillNode n : nodes) skills.put(n.id, n);
        return this;
    }

    /** 取技能节点（null 安全）。 */
    public SkillNode get(String skillId) {
        if (skillId == null) return null;
        return skills.get(skillId);
    }

    /** 取技能节点，不存在时以该 id 新建一个。 */
    public SkillNode getOrCreate(String skillId) {
        return skills.computeIfAbsent(skillId, id -> new SkillNode(id, id, ""));
    }

    /** 深拷贝整个技能集。 */
    public EntitySkillSet copy() {
        EntitySkillSet copy = new EntitySkillSet(entityTypeId, displayName);
        for (Map.Entry<String, SkillNode> e : skills.entrySet()) {
            copy.skills.put(e.getKey(), e.getValue().copy());
        }
        return copy;
    }

    /** 直接子节点，按 LinkedHashMap 顺序返回。 */
    public List<SkillNode> childrenOf(String parentId) {
        List<SkillNode> list = new ArrayList<>();
        // Null and "" count as the same parent, so childrenOf(null) returns nodes whose parentId
        // is either null or "". A node whose parentId equals its own id is skipped so it is never
        // listed as its own child.
        String pid = parentId == null ? "" : parentId;
        for (SkillNode node : skills.values()) {
            String np = node.parentId == null ? "" : node.parentId;
            if (pid.equals(np) && !node.id.equals(pid)) list.add(node);
        }
        return list;
    }
}
