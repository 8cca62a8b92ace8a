/*
 * Holds a fixed table of per-boss skill sets, keyed by entity type id, and builds the skill set
 * shown for any entity. The static initializer fills the table once through boss, skill and state:
 * boss registers a set, and the other two add nodes to that same stored instance. lookup hands out
 * copies of table entries. forEntity starts from such a copy, or from an empty set, and adds
 * animation ids that SkillProbe finds on the entity class and ids that LearnedSkills records for
 * the type. Catalogued labels carry their raw id in full-width parentheses when they contain
 * Chinese, while merged ids get a readable label from pretty.
 */
package cn.ixvemex.generated.minecraft1201f9444.skill;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

/**
 * Predefined skill/animation catalogs for the combat-style bosses we know well.
 * Bosses not listed here still get a set built from discovered animations and
 * learned skill ids (or an empty one).
 */
public final class SkillCatalog {

    /**
     * Insertion-ordered map from entity type id to its predefined set. It is written only during
     * class initialization via boss(), then read by count, lookup and isKnownBoss. A second boss()
     * call with the same id would replace the earlier set but keep its original position.
     */
    private static final Map<String, EntitySkillSet> DEFAULTS = new LinkedHashMap<>();

    static {
        // ---- Ender Guardian (末影守卫) ----
        EntitySkillSet eg = boss("cataclysm:ender_guardian", "末影守卫");
        // Each skill() call stores a node whose id is the animation name exactly as written and
        // whose label gets that id appended, so this entry is labelled
        // "右强击（GUARDIAN_RIGHT_STRONG_ATTACK）". A discovered or learned id that differs even in
        // case is added by forEntity as a separate node rather than matched to this one.
        skill(eg, "GUARDIAN_RIGHT_STRONG_ATTACK", "右强击");
        skill(eg, "GUARDIAN_LEFT_STRONG_ATTACK", "左强击");
        skill(eg, "GUARDIAN_RIGHT_ATTACK", "右拳");
        skill(eg, "GUARDIAN_LEFT_ATTACK", "左拳");
        skill(eg, "GUARDIAN_BURST_ATTACK", "爆发冲击");
        skill(eg, "GUARDIAN_UPPERCUT_AND_BULLET", "上勾拳·虚空弹");
        skill(eg, "GUARDIAN_RAGE_UPPERCUT", "狂暴上勾拳");
        skill(eg, "GUARDIAN_STOMP", "践踏");
        skill(eg, "GUARDIAN_RAGE_STOMP", "狂暴践踏");
        skill(eg, "GUARDIAN_MASS_DESTRUCTION", "大规模毁灭");
        skill(eg, "GUARDIAN_HUG_ME", "虚空拥抱");
        skill(eg, "GUARDIAN_AIR_STRIKE1", "空袭起跳");
        skill(eg, "GUARDIAN_AIR_STRIKE2", "空袭砸地");
        skill(eg, "GUARDIAN_RIGHT_SWING", "右挥砸");
        skill(eg, "GUARDIAN_LEFT_SWING", "左挥砸");
        skill(eg, "GUARDIAN_BLACKHOLE", "黑洞");
        skill(eg, "GUARDIAN_ROCKETPUNCH", "火箭拳");

        // ---- Ignis (焰魔) ----
        EntitySkillSet ig = boss("cataclysm:ignis", "焰魔");
        // Base, soul and berserk variants are distinct ids and so distinct nodes; because skills
        // is keyed by id, repeating an id within one boss would overwrite the earlier label.
        skill(ig, "SWING_ATTACK", "挥砍");
        skill(ig, "SWING_ATTACK_SOUL", "灵魂挥砍");
        skill(ig, "SWING_ATTACK_BERSERK", "狂暴挥砍");
        skill(ig, "HORIZONTAL_SWING_ATTACK", "横斩");
        skill(ig, "HORIZONTAL_SWING_ATTACK_SOUL", "灵魂横斩");
        skill(ig, "SHIELD_SMASH_ATTACK", "盾砸");
        skill(ig, "PHASE_2", "二阶段");
        skill(ig, "POKE_ATTACK", "突刺");
        skill(ig, "POKE_ATTACK2", "突刺二段");
        skill(ig, "POKE_ATTACK3", "突刺三段");
        skill(ig, "PHASE_3", "三阶段");
        skill(ig, "MAGIC_ATTACK", "魔力弹");
        skill(ig, "SMASH_IN_AIR", "空中砸击");
        skill(ig, "SMASH", "落地砸击");
        skill(ig, "BODY_CHECK_ATTACK1", "体撞一");
        skill(ig, "BODY_CHECK_ATTACK2", "体撞二");
        skill(ig, "BODY_CHECK_ATTACK3", "体撞三");
        skill(ig, "BODY_CHECK_ATTACK4", "体撞四");
        skill(ig, "BODY_CHECK_ATTACK_SOUL1", "灵魂体撞一");
        skill(ig, "BODY_CHECK_ATTACK_SOUL2", "灵魂体撞二");
        skill(ig, "BODY_CHECK_ATTACK_SOUL3", "灵魂体撞三");
        skill(ig, "BODY_CHECK_ATTACK_SOUL4", "灵魂体撞四");
        skill(ig, "COUNTER", "反击");
        skill(ig, "STRIKE", "反击斩");
        skill(ig, "COMBO1", "连段一");
        skill(ig, "COMBO2", "连段二");
        skill(ig, "BREAK_THE_SHIELD", "破盾");
        skill(ig, "SWING_UPPERCUT", "上勾拳");
        skill(ig, "SWING_UPPERSLASH", "上斩");
        skill(ig, "SPIN_ATTACK", "回旋斩");
        skill(ig, "EARTH_SHUDDERS_ATTACK", "大地震颤");
        skill(ig, "HORIZONTAL_SMALL_SWING_ATTACK", "小横斩");
        skill(ig, "HORIZONTAL_SMALL_SWING_ALT_ATTACK2", "小横斩二");
        skill(ig, "REINFORCED_SMASH_IN_AIR", "强化空砸");
        skill(ig, "REINFORCED_SMASH", "强化砸击");
        skill(ig, "REINFORCED_SMASH_IN_AIR_SOUL", "灵魂强化空砸");
        skill(ig, "REINFORCED_SMASH_SOUL", "灵魂强化砸击");
        skill(ig, "SHIELD_BREAK_COUNTER", "破盾反击");
        skill(ig, "SHIELD_BREAK_STRIKE", "破盾斩");
        skill(ig, "ULTIMATE_ATTACK", "终极一击");

        // ---- The Harbinger (灾厄先知) ----
        EntitySkillSet hb = boss("cataclysm:the_harbinger", "灾厄先知");
        skill(hb, "DEATHLASER_ANIMATION", "死亡射线");
        skill(hb, "CHARGE_ANIMATION", "冲锋");
        skill(hb, "LAUNCH_ANIAMATION", "发射炮弹");
        skill(hb, "MISSILE_FIRE_ANIAMATION", "导弹齐射");
        skill(hb, "MISSILE_FIRE_FAST_ANIAMATION", "快速导弹");

        // ---- The Leviathan (深渊利维坦) ----
        EntitySkillSet lv = boss("cataclysm:the_leviathan", "深渊利维坦");
        skill(lv, "LEVIATHAN_GRAB", "抓取");
        skill(lv, "LEVIATHAN_GRAB_BITE", "抓取撕咬");
        skill(lv, "LEVIATHAN_BITE", "撕咬");
        skill(lv, "LEVIATHAN_ABYSS_BLAST", "深渊爆破");
        skill(lv, "LEVIATHAN_ABYSS_BLAST_FIRE", "深渊爆破·开火");
        skill(lv, "LEVIATHAN_RUSH", "冲刺");
        skill(lv, "LEVIATHAN_ABYSS_BLAST_PORTAL", "深渊传送门爆破");
        skill(lv, "LEVIATHAN_TENTACLE_STRIKE_UPPER_R", "右上触手抽击");
        skill(lv, "LEVIATHAN_TENTACLE_STRIKE_LOWER_R", "右下触手抽击");
        skill(lv, "LEVIATHAN_TENTACLE_STRIKE_UPPER_L", "左上触手抽击");
        skill(lv, "LEVIATHAN_TENTACLE_STRIKE_LOWER_L", "左下触手抽击");
        skill(lv, "LEVIATHAN_TENTACLE_HOLD", "触手抓住");
        skill(lv, "LEVIATHAN_TENTACLE_HOLD_BLAST", "抓住后爆破");
        skill(lv, "LEVIATHAN_TAIL_WHIPS", "甩尾");
        skill(lv, "LEVIATHAN_BREAK_DIMENSION", "维度撕裂");
        skill(lv, "LEVIATHAN_PHASE2", "二阶段");
        skill(lv, "LEVIATHAN_MINE", "深渊水雷");

        // ---- The Netherite Monstrosity (下界合金巨兽) ----
        EntitySkillSet nm = boss("cataclysm:netherite_monstrosity", "下界合金巨兽");
        // Bosses catalogued with state() use numeric ids: state(nm, 3, "熔岩重踏") stores id "state:3"
        // with label "熔岩重踏（state:3）". Skipped numbers, such as 5 here, get no node from the
        // catalog.
        state(nm, 3, "熔岩重踏");
        state(nm, 4, "阶段转换");
        state(nm, 6, "熔岩喷射");
        state(nm, 7, "岩浆汲取");
        state(nm, 8, "肩撞");
        state(nm, 9, "压制重击");
        state(nm, 10, "焰弹射击");

        // ---- The Ancient Remnant (远古遗魂) ----
        EntitySkillSet ar = boss("cataclysm:ancient_remnant", "远古遗魂");
        state(ar, 4, "右噬");
        state(ar, 6, "沙暴咆哮");
        state(ar, 7, "阶段咆哮");
        state(ar, 8, "右踏");
        state(ar, 9, "左踏");
        state(ar, 10, "冲锋蓄力");
        state(ar, 11, "冲锋");
        state(ar, 13, "右连踏");
        state(ar, 14, "左连踏");
        state(ar, 15, "地面甩尾");
        state(ar, 16, "甩尾");
        state(ar, 17, "石碑召唤");

        // ---- Ender Golem (末影傀儡) ----
        EntitySkillSet golem = boss("cataclysm:ender_golem", "末影傀儡");
        skill(golem, "ANIMATION_ATTACK1", "右拳");
        skill(golem, "ANIMATION_ATTACK2", "左拳");
        skill(golem, "ANIMATION_EARTHQUAKE", "地震");
        skill(golem, "VOID_RUNE_ATTACK", "虚空符文");

        // ---- Amethyst Crab (紫水晶蟹) ----
        EntitySkillSet crab = boss("cataclysm:amethyst_crab", "紫水晶蟹");
        skill(crab, "CRAB_SMASH", "重砸");
        skill(crab, "CRAB_SMASH_THREE", "三连砸");
        skill(crab, "CRAB_BURROW", "钻地");
        skill(crab, "CRAB_BITE", "撕咬");

        // ---- Ignited Revenant (点燃亡魂) ----
        EntitySkillSet rev = boss("cataclysm:ignited_revenant", "点燃亡魂");
        skill(rev, "ASH_BREATH_ATTACK", "灰烬吐息");
        skill(rev, "BONE_STORM_ATTACK", "骨风暴");

        // ---- The Watcher (观察者) ----
        EntitySkillSet watcher = boss("cataclysm:the_watcher", "观察者");
        skill(watcher, "WATCHER_BITE", "撕咬");
        skill(watcher, "WATCHER_SHOT", "射击");
        skill(watcher, "WATCHER_EXTRA_SHOT", "追加射击");

        // ---- The Prowler (徘徊者) ----
        EntitySkillSet prowler = boss("cataclysm:the_prowler", "徘徊者");
        // Numbering starts at 2 and skips 3; a learned "state:3" for this boss would later be
        // merged by forEntity as "状态 3（观测）".
        state(prowler, 2, "激光");
        state(prowler, 4, "回旋");
        state(prowler, 5, "近战");
        state(prowler, 6, "强击");
        state(prowler, 7, "穿刺");

        // ---- Maledictus (玛勒狄克图斯) ----
        EntitySkillSet mal = boss("cataclysm:maledictus", "玛勒狄克图斯");
        state(mal, 1, "挥砍");
        state(mal, 2, "射击");
        state(mal, 3, "飞行射击");
        state(mal, 7, "群体咒术");
        state(mal, 8, "飞砸起手");
        state(mal, 9, "飞砸落地");
        state(mal, 10, "后撤");
        state(mal, 11, "后撤冲刺");
        state(mal, 13, "冲刺一");
        state(mal, 14, "冲刺一·无后撤");
        state(mal, 15, "冲刺二");
        state(mal, 16, "冲刺二·无后撤");
        state(mal, 17, "冲刺三");
        state(mal, 18, "回旋斩");
        state(mal, 19, "连段起手");
        state(mal, 21, "连段二");
        state(mal, 22, "右上勾拳");
        state(mal, 23, "左上勾拳");
        state(mal, 24, "飞戟砸一");
        state(mal, 25, "飞戟砸二");
        state(mal, 26, "拉达贡砸地");
        state(mal, 27, "戟挥");
        state(mal, 28, "抓取起手");
        state(mal, 29, "抓取循环");
        state(mal, 31, "抓取成功");
        state(mal, 33, "抓取终结");

        // ---- Scylla (斯库拉) ----
        EntitySkillSet scylla = boss("cataclysm:scylla", "斯库拉");
        state(scylla, 1, "交叉挥砍");
        state(scylla, 2, "交叉挥砍二");
        state(scylla, 3, "二连挥");
        state(scylla, 4, "挥砸");
        state(scylla, 5, "砸击");
        state(scylla, 6, "后撤");
        state(scylla, 7, "回旋");
        state(scylla, 8, "浪潮");
        state(scylla, 9, "雷爆");
        state(scylla, 10, "雷枪");
        state(scylla, 11, "水枪");
        state(scylla, 13, "锚射");
        state(scylla, 14, "锚射拉回");
        state(scylla, 15, "锁链跳一");
        state(scylla, 16, "锁链跳二");
        state(scylla, 17, "锁链跳三");
        state(scylla, 18, "锚爆");
        state(scylla, 19, "格挡");
        state(scylla, 20, "电鞭");
        state(scylla, 21, "附魔一");
        state(scylla, 22, "附魔二");
        state(scylla, 25, "鞭枪连击");
        state(scylla, 26, "召唤海蛇");
        state(scylla, 27, "抓取砸击");

        // ---- Skeletosaurus (骸骨巨龙) ----
        EntitySkillSet sk = boss("legendary_monsters:skeletosaurus", "骸骨巨龙");
        state(sk, 3, "撕咬");
        state(sk, 5, "咆哮");
        state(sk, 6, "冲击波");
        state(sk, 7, "尾击");
        state(sk, 8, "尾扫");

        // ---- Overgrown Colossus (蔓生巨像) ----
        EntitySkillSet oc = boss("legendary_monsters:overgrown_colossus", "蔓生巨像");
        state(oc, 3, "右重击");
        state(oc, 4, "左重击");
        state(oc, 5, "毒云吐息");
        state(oc, 6, "双拳砸");
        state(oc, 7, "连段");
        state(oc, 9, "上勾拳");
        state(oc, 10, "冲锋蓄力");
        state(oc, 11, "冲锋");
        state(oc, 12, "冲锋收尾");
        state(oc, 13, "挥砍");

        // ---- Endersent (紫颂遣使) ----
        EntitySkillSet es = boss("legendary_monsters:endersent", "紫颂遣使");
        state(es, 3, "右击");
        state(es, 4, "左击");
        state(es, 5, "传送突袭");
        state(es, 6, "双击");

        // ---- Withered Abomination (凋零恶煞) ----
        EntitySkillSet wa = boss("legendary_monsters:withered_abomination", "凋零恶煞");
        state(wa, 3, "右击");
        state(wa, 4, "左击");
        state(wa, 5, "双击");
        state(wa, 6, "眩晕击");
        state(wa, 9, "连段");
        state(wa, 13, "左横扫");
        state(wa, 14, "右横扫");

        // ---- Ancient Guardian (荒古守卫者) ----
        EntitySkillSet ag = boss("legendary_monsters:ancient_guardian", "荒古守卫者");
        state(ag, 3, "右击");
        state(ag, 4, "左击");
        state(ag, 6, "连段");
        state(ag, 7, "咆哮");
        state(ag, 8, "抓取");

        // ---- Frostbitten Golem (霜冻傀儡) ----
        EntitySkillSet fg = boss("legendary_monsters:frostbitten_golem", "霜冻傀儡");
        state(fg, 3, "右击");
        state(fg, 4, "左击");
        state(fg, 5, "冰刺召唤");
        state(fg, 6, "双击");
        state(fg, 7, "冰刺召唤·强化");
        state(fg, 9, "激光");

        // ---- Lava Eater (噬焰蜥) ----
        EntitySkillSet le = boss("legendary_monsters:lava_eater", "噬焰蜥");
        state(le, 3, "啃咬");
        state(le, 4, "掘地");
        state(le, 6, "回旋");
        state(le, 7, "砸击");
        // The label already holds full-width parentheses, but it still contains Chinese
        // characters, so withOrigin appends again and the stored label becomes "特殊技（f）（state:8）".
        state(le, 8, "特殊技（f）");

        // ---- Shulker Mimic (潜影拟态者) ----
        EntitySkillSet sm = boss("legendary_monsters:shulker_mimic", "潜影拟态者");
        state(sm, 3, "啃咬");
        state(sm, 4, "后撤冲刺");
        state(sm, 5, "后撤");
        state(sm, 6, "三连射");
        state(sm, 7, "拉拽命中");
        state(sm, 8, "双击斩");
        state(sm, 9, "三连射·传送一");
        state(sm, 10, "三连射·传送二");
        state(sm, 11, "重炮射击");
        state(sm, 12, "双发射击");
        state(sm, 14, "烟花抓·起手");
        state(sm, 15, "烟花抓·失败");
        state(sm, 16, "烟花抓·成功");

        // ---- Cloud Golem (云筑魔像) ----
        EntitySkillSet cg = boss("legendary_monsters:cloud_golem", "云筑魔像");
        state(cg, 3, "右击");
        state(cg, 4, "左击");
        state(cg, 5, "召雷");
        state(cg, 6, "双击");
        state(cg, 7, "凝云");
        state(cg, 9, "自爆");
        state(cg, 13, "重生");
        state(cg, 14, "激光");
        state(cg, 15, "下坠");
        state(cg, 16, "落地");
        state(cg, 17, "升空飞行");
        state(cg, 18, "特殊技（bh）");
        state(cg, 19, "特殊技（bhdb）");
        state(cg, 20, "凝云·大");
        state(cg, 21, "二阶段");
        state(cg, 22, "激光二段");
        state(cg, 23, "践踏");
        state(cg, 24, "翻转");
        state(cg, 25, "左践踏");
        state(cg, 26, "格挡");
        state(cg, 27, "冲锋蓄力");
        state(cg, 28, "冲锋");
        state(cg, 29, "冲锋收尾");
        state(cg, 30, "冲锋收尾·强化");
        state(cg, 31, "连打命中（mhit）");
        state(cg, 32, "裂地");
        state(cg, 33, "裂地·坠落");
        state(cg, 34, "格挡受击硬直");

        // ---- Posessed Paladin (堕落圣骑) ----
        EntitySkillSet pp = boss("legendary_monsters:posessed_paladin", "堕落圣骑");
        state(pp, 2, "双连斩");
        state(pp, 3, "双连斩·收尾");
        state(pp, 4, "双连斩·砸地收尾");
        state(pp, 5, "格挡反击");
        state(pp, 6, "剑砸");
        state(pp, 7, "剑砸·收尾");
        state(pp, 8, "剑砸·反击斩");
        state(pp, 9, "警觉");
        state(pp, 10, "后空翻");
        state(pp, 11, "飞身斩");
        state(pp, 12, "翻砸");
        state(pp, 13, "翻砸·收尾");
        state(pp, 14, "翻砸·旋");
        state(pp, 15, "掷匕首");
        state(pp, 16, "拉影斩");
        state(pp, 17, "拉影斩·收尾");
        state(pp, 18, "拉影刺");
        state(pp, 19, "拉影刺·抓取");
        state(pp, 20, "抓取成功");
        state(pp, 21, "抓取失败");
        state(pp, 22, "跳跃蓄力");
        state(pp, 23, "空中下落");
        state(pp, 24, "空砸");
        state(pp, 25, "盾砸");
        state(pp, 26, "二阶段");
        state(pp, 27, "后空翻落地");
        state(pp, 28, "掷匕首·双发");
        state(pp, 29, "右翻滚旋斩");
        state(pp, 30, "左翻滚旋斩");
        state(pp, 31, "剑砸·反击释放");
        state(pp, 32, "空砸连段");
        state(pp, 33, "拉影刺·抓失败再刺");
        // State numbers jump from 33 to 37, so 34 to 36 stay uncatalogued for this boss.
        state(pp, 37, "处决");
        state(pp, 38, "旋掷长枪");

        // ---- The Obliterator (湮灭构造体) ----
        EntitySkillSet to = boss("legendary_monsters:the_obliterator", "湮灭构造体");
        state(to, 2, "二阶段");
        state(to, 4, "右旋砸");
        state(to, 5, "左旋砸");
        state(to, 6, "单发射击");
        state(to, 7, "双发射击");
        state(to, 8, "左摆拳连段");
        state(to, 9, "咆哮传送");
        state(to, 10, "下坠");
        state(to, 11, "落地");
        state(to, 12, "二次落地");
        state(to, 13, "伏击");
        state(to, 14, "伏击换靶");
        state(to, 15, "斩击连段");
        state(to, 16, "传送上勾拳");
        state(to, 17, "传送抓·起手");
        state(to, 18, "传送抓·成功");
        state(to, 19, "传送抓·举空");
        state(to, 20, "传送抓·砸地");
        state(to, 21, "撤位单发激光");
        state(to, 22, "跳跃传送");
        state(to, 23, "传送斩连段");
        state(to, 24, "分身爆抓");
        state(to, 25, "踢砸抓");
        state(to, 26, "右旋传送砸");
        state(to, 27, "后撤斩·二阶段");
        state(to, 28, "后撤左践踏");
        state(to, 29, "后撤右践踏");
        state(to, 30, "传送抓失败·交叉斩");
        state(to, 31, "斩连段·右");
        state(to, 32, "传送斩连段·右");
        state(to, 33, "践踏踢连");
        state(to, 34, "践踏");
        state(to, 35, "眩晕践踏");
        state(to, 36, "踢砸");
        state(to, 37, "踢砸后抓取");
        state(to, 38, "踢砸终结");
        state(to, 39, "踢砸后传送抓");
        state(to, 40, "粉碎抓·成功");
        state(to, 41, "粉碎抓·失败");
        state(to, 42, "单发激光");
        state(to, 43, "践踏后激光");
        state(to, 44, "传送激光·收尾");
        state(to, 45, "单发激光·收尾");
        state(to, 46, "四连激光·收尾");
        state(to, 47, "近身抓·起手");
        state(to, 48, "三阶段");
        state(to, 49, "踢砸后抓取·左");
        state(to, 50, "粉碎抓·成功（左）");
        state(to, 51, "粉碎抓·失败（左）");
        state(to, 52, "臂挡");
        state(to, 53, "终极技·次元门");
        state(to, 54, "炸弹单发·收尾");
        state(to, 55, "炸弹双发·收尾");
        state(to, 56, "格挡·起手");
        state(to, 57, "格挡·判定");
        state(to, 58, "格挡·失败");
        state(to, 59, "格挡·成功");
        state(to, 61, "传送抓失败·零");
        state(to, 62, "伏击·延长");

        // ---- Beheaded Knight (无头骑士) ----
        EntitySkillSet bk = boss("legendary_monsters:beheaded_knight", "无头骑士");
        state(bk, 2, "上勾斩");
        state(bk, 3, "幽魂连斩");
        state(bk, 4, "幽魂上勾斩");
        state(bk, 6, "双连刺");
        state(bk, 7, "刺击");
        state(bk, 10, "合击");
        state(bk, 11, "抓取投掷");
        state(bk, 12, "投掷成功");
        state(bk, 13, "投掷失败");

        // ---- Resurrected Knight (复生骑士) ----
        EntitySkillSet rk = boss("legendary_monsters:resurrected_knight", "复生骑士");
        state(rk, 2, "警觉");
        state(rk, 3, "刺击");
        state(rk, 4, "左垫步");
        state(rk, 5, "右垫步");
        state(rk, 6, "前垫步");
        state(rk, 7, "双连刺");
        state(rk, 11, "投枪");
        state(rk, 12, "刺击·收尾");
        state(rk, 13, "盾击连段");
        state(rk, 14, "合击");

        // ---- Annihilation Pursuer (湮灭猎影) ----
        EntitySkillSet ap = boss("legendary_monsters:annihilation_pursuer", "湮灭猎影");
        state(ap, 2, "践踏连段");
        state(ap, 3, "践踏连段·收尾");
        state(ap, 4, "践踏连段·传送收尾");
        state(ap, 5, "单斩");
        state(ap, 8, "拉影斩");
        state(ap, 9, "拉影斩·格挡");
        state(ap, 10, "拉影斩·失败");
        state(ap, 11, "双连斩");
        state(ap, 12, "斩击·失败");
        state(ap, 13, "传送砸");
        state(ap, 14, "抓取·起手");
        state(ap, 15, "抓取·成功");
        state(ap, 16, "抓取·失败");
        state(ap, 18, "传送追击");
        state(ap, 19, "传送追击·连");
        state(ap, 20, "形态转换");
        state(ap, 21, "霰弹");
        state(ap, 22, "霰弹·收尾");
        // Last registration; after the static block DEFAULTS holds 27 bosses, which is what
        // count() reports.
        state(ap, 23, "霰弹·传送");
    }

    /**
     * Private constructor keeps the class static-only; nothing creates instances.
     */
    private SkillCatalog() {}

    /**
     * Counts catalogued bosses, not skills, reading DEFAULTS directly.
     */
    public static int count() {
        return DEFAULTS.size();
    }

    /** Returns a defensive copy of the predefined set, or null if this boss isn't catalogued. */
    public static EntitySkillSet lookup(String entityTypeId) {
        // LinkedHashMap.get accepts null, so a null id returns null here just as an unknown id
        // does, rather than throwing.
        EntitySkillSet set = DEFAULTS.get(entityTypeId);
        return set == null ? null : set.copy();
    }

    /**
     * Unified lookup used by the skill View: start from the catalog (or an empty
     * set), then merge in animations discovered from the entity's class.
     */
    public static EntitySkillSet forEntity(LivingEntity entity, String typeId, String displayName) {
        // Known bosses start with their catalog nodes. Unknown ones start empty with the caller's
        // name, which may be null or empty because this path does no check.
        EntitySkillSet set = lookup(typeId);
        if (set == null) {
            set = new EntitySkillSet(typeId, displayName);
        } else if (displayName != null && !displayName.isEmpty()) {
            set.displayName = displayName;
        }
        // A null entity skips class-based discovery but still allows the learned-id merge below.
        if (entity != null) {
            List<String> discovered = SkillProbe.discoverAnimationIds(entity.getClass());
            for (String id : discovered) {
                // Existing ids are never overwritten, so catalog labels win over discovered ones.
                // For example, a discovered "anim:crab_walk" not in the catalog becomes a node
                // labelled "crab walk".
                if (!set.skills.containsKey(id)) {
                    set.skills.put(id, new SkillNode(id, pretty(id), ""));
                }
            }
        }
        // Merge skill ids learned for this entity type, tagged as observed.
        for (String id : LearnedSkills.ids(typeId)) {
            if (!set.skills.containsKey(id)) {
                set.skills.put(id, new SkillNode(id, pretty(id) + "（观测）", ""));
            }
        }
        // Label precedence in the returned set is catalog first, then discovery, then learned ids.
        return set;
    }

    /**
     * Answers from the catalog alone; discovered or learned skills never make an entity type count
     * as known.
     */
    public static boolean isKnownBoss(String entityTypeId) {
        return entityTypeId != null && DEFAULTS.containsKey(entityTypeId);
    }

    // ---- builders ----

    private static EntitySkillSet boss(String id, String name) {
        // Stores the set before any skills are added and returns that same instance, so later
        // skill and state calls fill the stored entry in place.
        EntitySkillSet set = new EntitySkillSet(id, name);
        DEFAULTS.put(id, set);
        return set;
    }

    private static void skill(EntitySkillSet set, String id, String name) {
        // Every catalog node gets an empty third argument. Its label comes from withOrigin, so the
        // raw id stays visible next to a Chinese name.
        set.skills.put(id, new SkillNode(id, withOrigin(id, name), ""));
    }

    private static void state(EntitySkillSet set, int n, String name) {
        // Builds the same "state:" prefix that pretty strips, so catalog and learned state ids
        // share one key space. A catalogued state(sk, 3, ...) and a learned "state:3" for that
        // boss are the same key, and the catalog label wins.
        skill(set, "state:" + n, name);
    }

    private static String withOrigin(String id, String name) {
        // A null or empty name or id returns the name unchanged, so a null name stays null instead
        // of becoming "null（id）".
        if (name == null || name.isEmpty() || id == null || id.isEmpty()) return name;
        // Names with no CJK ideograph are returned as they are, so an English label like "Stomp"
        // gets no suffix. Otherwise "践踏" with id "GUARDIAN_STOMP" becomes "践踏（GUARDIAN_STOMP）".
        if (!hasChinese(name)) return name;
        return name + "（" + id + "）";
    }

    private static boolean hasChinese(String s) {
        // Tests each UTF-16 char against U+4E00..U+9FFF, and one hit is enough. Characters outside
        // that block, including full-width "（" and the middle dot "·", don't count on their own.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fff') return true;
        }
        return false;
    }

    /** Human-ish label for a raw discovered animation id (best-effort). */
    private static String pretty(String id) {
        // Null or empty ids come back unchanged.
        if (id == null || id.isEmpty()) return id;
        // The prefix lengths 6 and 5 match "state:" and "anim:", so "state:12" gives "状态 12" and
        // "anim:ATTACK_1" gives "ATTACK 1". The rest of a state id is kept verbatim, underscores
        // included.
        if (id.startsWith("state:")) return "状态 " + id.substring(6);
        if (id.startsWith("anim:")) return id.substring(5).replace('_', ' ');
        // Any other id just has its underscores turned into spaces, so "GUARDIAN_STOMP" becomes
        // "GUARDIAN STOMP", with case untouched.
        return id.replace('_', ' ');
    }
}
