/*
 * Keeps the latest skill data tag in a static field and gives typed reads of its keys to screens
 * and input handlers. update swaps in a whole new tag rather than merging, and each getter reads
 * the current tag when called, so callers see the newest snapshot. Missing keys read as 0, false,
 * an empty string or an empty list, following CompoundTag's defaults.
 */
package cn.ixvemex.generated.roguelikesskills1bos.client;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** 客户端技能数据的本地缓存。 */
public final class ClientSkillState {
    private ClientSkillState() {
    }

    /**
     * Starts empty, so every getter returns defaults until data arrives.
     */
    public static CompoundTag tag = new CompoundTag();

    public static void update(CompoundTag next) {
        tag = next;
    }

    public static int sp() {
        return tag.m_128451_("skill_points");
    }

    public static int kp() {
        return tag.m_128451_("kill_points");
    }

    public static int credit() {
        return tag.m_128451_("exchange_credit");
    }

    public static int ap() {
        return tag.m_128451_("awakening_points");
    }

    public static int rerolls() {
        return tag.m_128451_("reroll_charges");
    }

    public static int level() {
        return tag.m_128451_("experience_level");
    }

    public static int invested() {
        return tag.m_128451_("invested_sp");
    }

    public static int nextSpLevels() {
        return tag.m_128451_("next_sp_levels");
    }

    public static float residentDamage() {
        return tag.m_128457_("resident_damage");
    }

    public static float residentDefense() {
        return tag.m_128457_("resident_defense");
    }

    public static float residentSpeed() {
        return tag.m_128457_("resident_speed");
    }

    public static int offerQueue() {
        return tag.m_128451_("offer_queue");
    }

    public static boolean offerPending() {
        return tag.m_128471_("offer_pending");
    }

    public static boolean offerRerollUsed() {
        return tag.m_128471_("offer_reroll_used");
    }

    public static String pinned() {
        return tag.m_128461_("pinned_card");
    }

    // 列表元素类型 8 = 字符串
    public static String offerCard(int i) {
        ListTag list = tag.m_128437_("offer_cards", 8);
        // An index past the end, or a missing list, yields an empty string, which CardOfferScreen
        // treats as an empty slot.
        return i < list.size() ? list.m_128778_(i) : "";
    }

    public static String offerRarity(int i) {
        ListTag list = tag.m_128437_("offer_rarities", 8);
        return i < list.size() ? list.m_128778_(i) : "";
    }

    public static int rank(String id) {
        return tag.m_128469_("ranks").m_128451_(id);
    }

    /**
     * Owned from rank 1; a missing ranks compound or id reads as rank 0.
     */
    public static boolean owns(String id) {
        return rank(id) > 0;
    }

    /**
     * Linear scan for an exact match in the boss_rewards string list.
     */
    public static boolean bossDone(String key) {
        ListTag list = tag.m_128437_("boss_rewards", 8);
        for (int i = 0; i < list.size(); i++) {
            if (key.equals(list.m_128778_(i))) return true;
        }
        return false;
    }

    public static int pityRare() {
        return tag.m_128451_("pity_rare");
    }

    public static int pityLegend() {
        return tag.m_128451_("pity_legend");
    }

    public static String worldName() {
        return tag.m_128461_("world_name");
    }

    /**
     * Checks that the key is present, not its value, so zero skill points still counts as data
     * received.
     */
    public static boolean hasData() {
        return tag.m_128441_("skill_points");
    }
}
