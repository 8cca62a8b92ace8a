/*
 * Builds the display text for skills on the client: rank numerals, names, per-rank effect lines
 * and rarity labels. descLines first clamps the requested rank to the skill's catalog maximum. It
 * then picks message keys by skill id and fills their arguments from fixed numbers or from
 * SkillBalance arrays indexed by rank minus one, running them through fmt and pct. The veteran
 * line depends on ClientSkillState's level rather than on rank. Ids missing from the catalog still
 * get one line from descLines, and an empty component from rarityName.
 */
package cn.ixvemex.generated.roguelikesskills1bos.client;

import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillBalance;
import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillCatalog;
import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Shared lookup and formatting helpers for skill names, descriptions and
 * rarities, built from the values in SkillBalance.
 */
public final class SkillTexts {

    private SkillTexts() {
    }

    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII"};

    /**
     * Ranks 1 to 7 map to numerals "I" to "VII"; anything outside that range falls back to plain
     * digits, so 8 gives "8" and 0 gives "0".
     */
    public static String roman(int n) {
        return n >= 1 && n <= ROMAN.length ? ROMAN[n - 1] : String.valueOf(n);
    }

    public static Component name(String id) {
        return Component.m_237115_("skill." + id + ".name");
    }

    public static SkillDef def(String id) {
        return SkillCatalog.get(id);
    }

    /** Compact number formatting: 2, 2.5, 6.75 (never long trailing zeros). */
    public static String fmt(float value) {
        // Rounds to three decimals first, so float noise such as 6.7500005 becomes 6.75 before
        // printing.
        float rounded = Math.round(value * 1000f) / 1000f;
        // Values within 1e-4 of a whole number print with no decimal part, so 2.0 gives "2" rather
        // than "2.0".
        if (Math.abs(rounded - Math.round(rounded)) < 1e-4f) {
            return String.valueOf(Math.round(rounded));
        }
        // Drops trailing zeros and then a bare trailing dot from the float's text form, so 2.50
        // gives "2.5"; the "%s" format passes the string through unchanged.
        return String.format(Locale.ROOT, "%s", String.valueOf(rounded).replaceAll("0+$", "").replaceAll("\\.$", ""));
    }

    public static String pct(float ratio) {
        // Scales a ratio to percent before the compact formatting, so 0.06f gives "6%" and 0.005f
        // * 3 gives "1.5%".
        return fmt(ratio * 100f) + "%";
    }

    /** Effect description line(s) for a skill at a 1-based display rank. */
    public static List<Component> descLines(String id, int displayRank) {
        // Clamps the rank into 1..maxRank, and to 1 when the id has no catalog entry. A
        // displayRank of 0 becomes 1, and 9 becomes 5 for a skill whose maxRank is 5; the clamped
        // r then picks the array entries below.
        int r = Math.max(1, Math.min(displayRank, def(id) == null ? 1 : def(id).maxRank));
        List<Component> out = new ArrayList<>();
        // Each case adds one or two components in display order, and most array lookups use r - 1
        // because the rank is 1-based.
        switch (id) {
            // The three chain tiers of each family share one fixed percentage, so their text does
            // not change with rank.
            case "atk1", "atk2", "atk3" -> out.add(Component.m_237110_("skill.chain.dmg", pct(0.06f)));
            case "def1", "def2", "def3" -> out.add(Component.m_237110_("skill.chain.def", pct(0.05f)));
            case "spd1", "spd2", "spd3" -> out.add(Component.m_237110_("skill.chain.speed", pct(0.04f)));
            // Only the middle argument grows with rank; the first and last stay at 1 and 5.
            case "weapon" -> out.add(Component.m_237110_("skill.weapon.desc", 1, 1 * r, 5));
            case "armor" -> out.add(Component.m_237110_("skill.armor.desc", 1 * r, 1 * r));
            case "veteran" -> {
                // 0.05% per client level, capped at 2%: level 20 gives 0.01 ("1%"), and level 40
                // or higher gives the full "2%".
                float per = Math.min(0.02f, ClientSkillState.level() * 0.0005f);
                out.add(Component.m_237110_("skill.veteran.desc", pct(per), pct(0.02f)));
            }
            case "hp" -> out.add(Component.m_237110_("skill.hp.desc", r, 8));
            case "focus" -> out.add(Component.m_237110_("skill.focus.desc", pct(0.005f * r)));
            case "walker" -> out.add(Component.m_237110_("skill.walker.desc", pct(0.01f * r)));
            case "life" -> {
                out.add(Component.m_237110_("skill.life.desc", 2f,
                        SkillBalance.LIFE_ECHO_COOLDOWN_TICKS[Math.min(r - 1, 4)] / 20f, 6f));
                out.add(Component.m_237110_("skill.life.warm", pct(0.04f), 3f));
            }
            case "bshield" -> {
                out.add(Component.m_237110_("skill.bshield.desc", pct(0.30f), 4, 8));
                out.add(Component.m_237110_("skill.bshield.cd",
                        SkillBalance.BLOOD_SHIELD_COOLDOWN_TICKS[Math.min(r - 1, 3)] / 20f));
            }
            case "crit" -> {
                out.add(Component.m_237110_("skill.crit.desc",
                        pct(SkillBalance.CRIT_CHAIN_BONUS[Math.min(r - 1, 3)])));
                out.add(Component.m_237110_("skill.crit.rate", pct(0.015f), pct(0.05f), pct(0.12f)));
            }
            case "reaper" -> out.add(Component.m_237110_("skill.reaper.desc",
                    pct(SkillBalance.REAPER_BONUS[Math.min(r - 1, 3)]), pct(0.25f)));
            case "steady" -> out.add(Component.m_237110_("skill.steady.desc",
                    pct(SkillBalance.STEADY_STANCE_REDUCTION[Math.min(r - 1, 4)]), 3));
            case "light" -> out.add(Component.m_237110_("skill.light.desc",
                    pct(SkillBalance.LIGHT_STEP_SPEED[Math.min(r - 1, 4)])));
            case "train" -> out.add(Component.m_237110_("skill.train.desc",
                    pct(SkillBalance.WELL_TRAINED_DMG[Math.min(r - 1, 4)])));
            case "magnet" -> {
                out.add(Component.m_237110_("skill.magnet.desc",
                        fmt((float) SkillBalance.MAGNET_RADIUS[Math.min(r - 1, SkillBalance.MAGNET_RADIUS.length - 1)])));
                out.add(Component.m_237115_("skill.magnet.xsiphon"));
            }
            case "xsiphon" -> {
                out.add(Component.m_237110_("skill.xsiphon.desc",
                        pct(SkillBalance.XSIPHON_XP_BONUS[Math.min(r - 1, SkillBalance.XSIPHON_XP_BONUS.length - 1)])));
                out.add(Component.m_237115_("skill.xsiphon.min"));
            }
            case "guard" -> {
                // One shared index keeps the radius, arrow count, interval and damage on the same
                // rank row across both lines.
                int idx = Math.min(r - 1, SkillBalance.GUARD_RADIUS.length - 1);
                out.add(Component.m_237110_("skill.guard.desc",
                        fmt((float) SkillBalance.GUARD_RADIUS[idx]), SkillBalance.GUARD_ARROWS[idx],
                        SkillBalance.GUARD_INTERVAL_TICKS[idx] / 20f));
                out.add(Component.m_237110_("skill.guard.dmg", fmt((float) SkillBalance.GUARD_DAMAGE[idx])));
            }
            case "wind" -> {
                // The same capped index is used for chance, damage and knockback, so all three
                // values come from one rank.
                int i = Math.min(r - 1, 4);
                out.add(Component.m_237110_("skill.wind.desc",
                        pct(SkillBalance.WIND_CHANCE[i]), fmt(SkillBalance.WIND_DMG[i])));
                out.add(Component.m_237110_("skill.wind.kb", fmt((float) SkillBalance.WIND_KNOCK[i])));
            }
            case "rock" -> {
                int i = Math.min(r - 1, 4);
                out.add(Component.m_237110_("skill.rock.desc",
                        pct(SkillBalance.ROCK_CHANCE[i]), fmt(SkillBalance.ROCK_DMG[i])));
                out.add(Component.m_237110_("skill.rock.slow", fmt(SkillBalance.ROCK_SLOW_TICKS[i] / 20f)));
            }
            case "thunder" -> {
                int i = Math.min(r - 1, 4);
                out.add(Component.m_237110_("skill.thunder.desc",
                        pct(SkillBalance.THUNDER_CHANCE[i]), fmt(SkillBalance.THUNDER_DMG[i])));
                out.add(Component.m_237110_("skill.thunder.chain",
                        SkillBalance.THUNDER_CHAIN[i], fmt(6.0f), pct(0.5f)));
            }
            case "grass" -> {
                int i = Math.min(r - 1, 4);
                out.add(Component.m_237110_("skill.grass.desc",
                        pct(SkillBalance.GRASS_CHANCE[i]), fmt(SkillBalance.GRASS_DMG[i])));
                out.add(Component.m_237110_("skill.grass.heal", fmt(SkillBalance.GRASS_HEAL[i])));
            }
            case "water" -> {
                int i = Math.min(r - 1, 4);
                out.add(Component.m_237110_("skill.water.desc",
                        pct(SkillBalance.WATER_CHANCE[i]), fmt(SkillBalance.WATER_DMG[i])));
                out.add(Component.m_237110_("skill.water.splash", fmt(3f), pct(0.6f)));
            }
            case "fire" -> {
                int i = Math.min(r - 1, 4);
                out.add(Component.m_237110_("skill.fire.desc",
                        pct(SkillBalance.FIRE_CHANCE[i]), fmt(SkillBalance.FIRE_DMG[i])));
                out.add(Component.m_237110_("skill.fire.burn", SkillBalance.FIRE_BURN_SECS[i]));
            }
            case "ice" -> {
                int i = Math.min(r - 1, 4);
                out.add(Component.m_237110_("skill.ice.desc",
                        pct(SkillBalance.ICE_CHANCE[i]), fmt(SkillBalance.ICE_DMG[i])));
                out.add(Component.m_237110_("skill.ice.slow", fmt(SkillBalance.ICE_SLOW_TICKS[i] / 20f)));
            }
            case "revive" -> out.add(Component.m_237110_("skill.revive.desc", 120f));
            // The index is capped at 1, so only two cooldown entries are reachable; the 30% and 4
            // figures are fixed.
            case "ember" -> out.add(Component.m_237110_("skill.ember.desc",
                    pct(0.30f), 4f, SkillBalance.ETERNAL_EMBER_COOLDOWN_TICKS[Math.min(r - 1, 1)] / 20f));
            case "break" -> out.add(Component.m_237110_("skill.break.desc",
                    SkillBalance.REALM_BREAK_CHARGE_TICKS[Math.min(r - 1, 1)] / 20f,
                    pct(SkillBalance.REALM_BREAK_BONUS[Math.min(r - 1, 1)])));
            case "becho" -> {
                out.add(Component.m_237110_("skill.becho.desc", 1f));
                out.add(Component.m_237110_("skill.becho.chain",
                        pct(SkillBalance.BATTLE_ECHO_CHAIN[Math.min(r - 1, 1)])));
            }
            // These four skills have fixed text with no arguments, so rank has no effect on them.
            case "gate" -> out.add(Component.m_237115_("skill.gate.desc"));
            case "second" -> out.add(Component.m_237115_("skill.second.desc"));
            case "fate" -> out.add(Component.m_237115_("skill.fate.desc"));
            case "end" -> out.add(Component.m_237115_("skill.end.desc"));
            // Any id without a case still yields exactly one line, so callers never get an empty
            // list.
            default -> out.add(Component.m_237115_("skill.unknown"));
        }
        return out;
    }

    public static Component rarityName(String id) {
        SkillDef d = def(id);
        if (d == null) {
            // An id missing from the catalog yields an empty component rather than null.
            return Component.m_237119_();
        }
        // The key is built from the enum constant's name lowercased with Locale.ROOT, so the key
        // is the same whatever the default locale is (for example, Turkish dotless i handling).
        return Component.m_237115_("rarity.rogue_skills." + d.rarity.name().toLowerCase(Locale.ROOT));
    }
}
