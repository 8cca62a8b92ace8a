package cn.ixvemex.generated.roguelikesskills1bos.skill;

import java.util.ArrayList;
import java.util.List;

/** Immutable skill template. */
public final class SkillDef {
    public enum Kind { CHAIN, FIXED, GROWTH, PASSIVE_TREE, CARD_ONLY, AWAKENING }

    public final String id;
    public final SkillRarity rarity;
    public final Kind kind;
    public final int maxRank;
    /**
     * The array is stored as passed and stays writable, so the fields are final but the costs are
     * not.
     */
    public final int[] costs;     // costs[rank] = cost to upgrade to rank+1; the last entry covers higher ranks
    public final String prerequisite; // id of the required skill, or null
    public final String icon;     // icon id, or null
    public final boolean inCardPool;
    public final String langKey;

    public SkillDef(String id, SkillRarity rarity, Kind kind, int maxRank,
                    int[] costs, String prerequisite, String icon, boolean inCardPool) {
        this.id = id;
        this.rarity = rarity;
        this.kind = kind;
        this.maxRank = maxRank;
        this.costs = costs;
        this.prerequisite = prerequisite;
        this.icon = icon;
        this.inCardPool = inCardPool;
        // The key is built from the id as given, for example "skill.atk1.name".
        this.langKey = "skill." + id + ".name";
    }

    /** upgrade cost from rank to rank+1 */
    public int costForRank(int rank) {
        // An empty array makes every rank free instead of throwing.
        if (costs.length == 0) return 0;
        // Ranks past the end reuse the last cost. A negative rank still throws.
        return costs[Math.min(rank, costs.length - 1)];
    }

    /** total cost from rank 0 up to toRank */
    public int totalCostTo(int toRank) {
        int sum = 0;
        // A toRank of 0 or less gives 0.
        for (int r = 0; r < toRank; r++) sum += costForRank(r);
        return sum;
    }

    public static List<SkillDef> listOfType(Kind kind) {
        List<SkillDef> out = new ArrayList<SkillDef>();
        // Reads SkillCatalog.ALL, so the result follows its hash-based order.
        for (SkillDef d : SkillCatalog.ALL) if (d.kind == kind) out.add(d);
        return out;
    }
}
