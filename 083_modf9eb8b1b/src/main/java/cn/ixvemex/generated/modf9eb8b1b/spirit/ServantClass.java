package cn.ixvemex.generated.modf9eb8b1b.spirit;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * The seven classes. Each provides latent bonuses and a spell-cost multiplier.
 * Each class also contributes a badge to the servant's in-world name. The badge uses the class
 * {@link #color} and a translatable hover tooltip carrying the class {@link #langKey name}.
 */
public enum ServantClass {
    /**
     * Constructor columns: label, badge RGB, upkeep, melee, ranged, mounted melee, spell taken,
     * spell dealt multipliers.
     */
    SABER("Saber", 0xFFFF55, 2.0, 2.0, 1.0, 0.0, 0.7, 1.0),
    ARCHER("Archer", 0xFF5555, 2.0, 1.0, 2.0, 0.0, 0.7, 1.0),
    LANCER("Lancer", 0x5555FF, 2.0, 1.5, 1.0, 0.0, 0.7, 1.0),
    /**
     * Rider is the only class with a nonzero mounted melee multiplier; every other class has 0.0
     * there.
     */
    RIDER("Rider", 0xA9713F, 2.0, 1.5, 1.0, 3.0, 1.0, 1.0),
    /**
     * Black badge colour 0x000000 is passed as is to withColor.
     */
    ASSASSIN("Assassin", 0x000000, 2.0, 1.0, 1.0, 0.0, 1.0, 1.0),
    BERSERKER("Berserker", 0xFFAA00, 2.0, 1.0, 1.0, 0.0, 1.0, 1.0),
    /**
     * Caster is the only class with upkeep 1.0 and spell dealt 1.5; all others have upkeep 2.0 and
     * dealt 1.0.
     */
    CASTER("Caster", 0xBB44FF, 1.0, 1.0, 1.0, 0.0, 1.0, 1.5);

    /** Display tag, e.g. "Saber". Full tooltip resolves via langKey at runtime. */
    public final String label;
    /** RGB color of the class badge. */
    public final int color;

    public final double upkeepMultiplier;
    public final double meleeMultiplier;
    public final double rangedMultiplier;
    public final double mountedMeleeMultiplier;
    public final double spellTakenMultiplier;
    public final double spellDealtMultiplier;

    ServantClass(String label, int color, double up, double dmg, double rng, double mount,
                 double sTaken, double sDealt) {
        this.label = label;
        this.color = color;
        this.upkeepMultiplier = up;
        this.meleeMultiplier = dmg;
        this.rangedMultiplier = rng;
        this.mountedMeleeMultiplier = mount;
        this.spellTakenMultiplier = sTaken;
        this.spellDealtMultiplier = sDealt;
    }

    /** Latent potion effects ({level 0-based}) this class grants its Servant for its passive abilities. */
    public static Map<Holder<MobEffect>, Integer> effectsOf(ServantClass c) {
        // Insertion order is kept so effects are applied in the listed order.
        Map<Holder<MobEffect>, Integer> m = new LinkedHashMap<>();
        switch (c) {
            case SABER -> {
                m.put(MobEffects.DAMAGE_BOOST, 1);     // Strength 2
                m.put(MobEffects.REGENERATION, 1);     // Regeneration 2
                m.put(MobEffects.DAMAGE_RESISTANCE, 1);// Resistance 2
            }
            case ARCHER -> {
                m.put(MobEffects.REGENERATION, 1);     // Regeneration 2
                m.put(MobEffects.DAMAGE_RESISTANCE, 2);// Resistance 3
            }
            case LANCER -> {
                m.put(MobEffects.DAMAGE_BOOST, 0);     // Strength 1
                m.put(MobEffects.REGENERATION, 1);     // Regeneration 2
                m.put(MobEffects.DAMAGE_RESISTANCE, 1);// Resistance 2
                m.put(MobEffects.UNLUCK, 0);           // Bad Luck 1
            }
            case RIDER -> {
                m.put(MobEffects.DAMAGE_RESISTANCE, 1);// Resistance 2
                m.put(MobEffects.REGENERATION, 1);     // Regeneration 2
                m.put(MobEffects.HEALTH_BOOST, 1);     // +Max HP
            }
            case ASSASSIN -> {
                m.put(MobEffects.REGENERATION, 1);     // Regeneration 2
                m.put(MobEffects.DAMAGE_RESISTANCE, 1);// Resistance 2
                m.put(MobEffects.MOVEMENT_SPEED, 2);   // Speed 3
            }
            case BERSERKER -> {
                m.put(MobEffects.DAMAGE_BOOST, 2);     // Strength 3
                m.put(MobEffects.DAMAGE_RESISTANCE, 3);// Resistance 4
                m.put(MobEffects.REGENERATION, 2);     // Regeneration 3
                // Amplifier 4 is Health Boost V; each level adds max health, so Berserker gains
                // the most.
                m.put(MobEffects.HEALTH_BOOST, 4);     // +Max HP
                m.put(MobEffects.ABSORPTION, 3);       // Absorption 4
            }
            case CASTER -> {
                m.put(MobEffects.REGENERATION, 1);     // Regeneration 2
                m.put(MobEffects.DAMAGE_RESISTANCE, 1);// Resistance 2
            }
        }
        return m;
    }

    /** Apply this class's passive abilities to a summoned Servant. */
    public void applyAbilities(LivingEntity entity) {
        for (var e : effectsOf(this).entrySet()) {
            // Duration -1 makes the effect infinite; ambient false and particles visible.
            entity.addEffect(new MobEffectInstance(e.getKey(), -1, e.getValue(), false, true));
        }
    }

    public static ServantClass random(RandomSource r) {
        ServantClass[] v = values();
        // Each class is equally likely: one of seven values picked uniformly.
        return v[r.nextInt(v.length)];
    }

    /** Caster spells cost the base amount; other classes pay double. */
    public double spellCostMultiplier() {
        // Independent of the spellDealtMultiplier field; only Caster is exempt from the doubled
        // cost.
        return this == CASTER ? 1.0 : 2.0;
    }

    /** Lang key for the full class name shown in the badge tooltip. */
    public String langKey() {
        // Uses the enum constant name lowercased with Locale.ROOT, e.g. SABER gives
        // class.mod_f9eb8b1b.saber, so translation keys do not shift under locales such as
        // Turkish.
        return "class.mod_f9eb8b1b." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Build the class-tag suffix shown after a Servant's name: a small color-coded badge whose
     * hover tooltip (translatable) names the full class.
     *
     * @return a new mutable component like {@code 【Saber】} with color + hover text.
     */
    public MutableComponent classTag() {
        HoverEvent hover = new HoverEvent(HoverEvent.Action.SHOW_TEXT,
            Component.translatable(langKey()));
        // Full-width brackets around the label; stripClassTag matches exactly this format, so both
        // must change together.
        return Component.literal("【" + label + "】").withStyle(
            Style.EMPTY.withColor(color).withHoverEvent(hover));
    }

    /**
     * Compose the full in-world Servant name: {@code baseName} followed by this class's badge.
     */
    public MutableComponent nameWithClass(String baseName) {
        return Component.literal(baseName).append(classTag());
    }

    /**
     * Strip any trailing Servant class badges from a name (e.g. {@code Mash - Saber【Saber】} ->
     * {@code Mash - Saber}).
     *
     * @param name the in-world display name possibly containing class badges.
     * @return the name with every known trailing {@code 【Class】} segment removed and trimmed.
     */
    public static String stripClassTag(String name) {
        // Null names yield an empty string rather than an exception.
        if (name == null) return "";
        String s = name.trim();
        boolean changed = true;
        // Repeats until a full pass strips nothing, so stacked badges such as Mash【Saber】【Caster】
        // are all removed regardless of their order.
        while (changed) {
            changed = false;
            for (ServantClass c : values()) {
                String tag = "【" + c.label + "】";
                if (s.endsWith(tag)) {
                    // Trimming after each cut lets badges separated by spaces also be stripped;
                    // text inside the name that is not at the end is untouched.
                    s = s.substring(0, s.length() - tag.length()).trim();
                    changed = true;
                }
            }
        }
        return s;
    }
}
