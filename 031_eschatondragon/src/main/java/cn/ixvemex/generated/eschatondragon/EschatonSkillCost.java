package cn.ixvemex.generated.eschatondragon;

import net.minecraft.world.entity.player.Player;

/**
 * 技能消耗的统一结算。
 *
 * <p>每个技能声明一对消耗 —— DS 消耗（{@link DragonMana}）与精华消耗（{@link EschatonMana}）。
 * <b>DS 足以覆盖消耗时优先扣 DS；否则扣精华；两者都不足则技能不可用。</b></p>
 *
 * <p><b>覆盖判定统一走 {@link #dsManaCovers}。</b></p>
 */
public final class EschatonSkillCost {

    private EschatonSkillCost() {
    }

    // ── 各技能消耗常量 ─────────────────────────────────────────────────────
    /** 驱散封禁 — 精华消耗 */
    public static final float BAN_DISPELL_ESSENCE = 100f;
    /** 吐息 — DS 消耗 */
    public static final float BREATH_DS = 0.05f;
    /** 吐息 — 精华消耗 */
    public static final float BREATH_ESSENCE = 1f;
    /** 黑洞 — DS 消耗 */
    public static final float BLACK_HOLE_DS = 2f;
    /** 黑洞 — 精华消耗 */
    public static final float BLACK_HOLE_ESSENCE = 20f;
    /** 空间折叠 — DS 消耗 */
    public static final float SPACE_FOLD_DS = 4f;
    /** 空间折叠 — 精华消耗 */
    public static final float SPACE_FOLD_ESSENCE = 40f;
    /** 火焰 — DS 消耗 */
    public static final float FIRE_DS = 1f;
    /** 火焰 — 精华消耗 */
    public static final float FIRE_ESSENCE = 10f;

    /** DS 是否覆盖 {@code dsCost}。可用值为负时也返回 true。 */
    public static boolean dsManaCovers(Player player, float dsCost) {
        // A negative amount counts as covered, and charge then skips the drain.
        float ds = DragonMana.available(player);
        return ds < 0f || ds >= dsCost;
    }

    /** 是否能支付（优先 DS → 精华）。不扣费。 */
    public static boolean canPay(Player player, float dsCost, float essenceCost) {
        if (player == null) return false;
        if (dsManaCovers(player, dsCost)) return true;
        return EschatonMana.hasEssence(player)
                && EschatonMana.get(player) >= essenceCost;
    }

    /** 按 DS → 精华的优先顺序扣费。不足时返回 false 且无副作用。 */
    public static boolean charge(Player player, float dsCost, float essenceCost) {
        if (player == null) return false;
        float ds = DragonMana.available(player);
        // This repeats dsManaCovers inline so that available is read only once; keep the two
        // checks the same or canPay and charge will disagree.
        if (ds < 0f || ds >= dsCost) {
            if (ds >= 0f) DragonMana.drain(player, dsCost);
            return true;
        }
        // Essence is used only when DS falls short, and every check runs before set, so a failed
        // charge changes nothing.
        if (!EschatonMana.hasEssence(player)) return false;
        float current = EschatonMana.get(player);
        if (current < essenceCost) return false;
        EschatonMana.set(player, current - essenceCost);
        return true;
    }
}
