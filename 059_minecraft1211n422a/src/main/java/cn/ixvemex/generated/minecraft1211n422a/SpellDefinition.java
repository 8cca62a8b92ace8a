/*
 * Fixed catalogue of spells, each constant storing its id, school, medium, cast time and cooldown
 * in ticks, mana cost and whether it needs a target. Most other properties are derived rather than
 * stored. Grade comes from two hard-coded membership lists, element from the medium string through
 * ElementType, and "new" status purely from declaration position relative to FLAME_SLASH. Those
 * derived values feed fragment ids, targeting range and the visual base, while byId resolves a
 * stored id string back to a constant.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public enum SpellDefinition {
	/**
	 * Arguments run id, school, medium, cast ticks, mana cost, cooldown ticks, then an optional
	 * requiresTarget flag; ids must stay unique and lowercase for byId to find them.
	 */
	ARCANE_RAY("arcane_ray", "destruction", "arcane", 76, 45.0D, 40),
	ARCANE_WARD("arcane_ward", "protection", "arcane", 90, 55.0D, 200),
	ARCANE_SURGE("arcane_surge", "blessing", "arcane", 140, 80.0D, 240),
	FIREBALL("fireball", "destruction", "fire", 40, 20.0D, 24),
	FLAME_BLESSING("flame_blessing", "blessing", "fire", 30, 25.0D, 80, true),
	WATER_BOLT("water_bolt", "destruction", "water", 36, 18.0D, 20),
	MOISTURE("moisture", "healing", "water", 50, 35.0D, 80, true),
	ICE_SPIKE("ice_spike", "destruction", "ice", 44, 22.0D, 28),
	ICE_SHIELD("ice_shield", "protection", "ice", 30, 28.0D, 120),
	ELECTRIC_SHOCK("electric_shock", "destruction", "lightning", 50, 25.0D, 44),
	STATIC_FIELD("static_field", "control", "lightning", 60, 30.0D, 90, true),
	WIND_BLADE("wind_blade", "destruction", "wind", 30, 16.0D, 18),
	GALE_DASH("gale_dash", "movement", "wind", 20, 20.0D, 50),
	ROCKFALL("rockfall", "destruction", "earth", 60, 35.0D, 80, true),
	STONE_ARMOR("stone_armor", "protection", "earth", 40, 45.0D, 160),
	THORNS("thorns", "curse", "nature", 40, 20.0D, 36),
	REJUVENATION("rejuvenation", "healing", "nature", 60, 30.0D, 100),
	SHARP_EDGE("sharp_edge", "destruction", "metal", 40, 24.0D, 34),
	IRON_WALL("iron_wall", "protection", "metal", 50, 32.0D, 140),
	LIGHT_BOLT("light_bolt", "destruction", "light", 40, 22.0D, 28),
	PURIFYING_LIGHT("purifying_light", "healing", "light", 60, 35.0D, 100),
	POISON_BOLT("poison_bolt", "destruction", "poison", 40, 20.0D, 30),
	CORROSION("corrosion", "curse", "poison", 50, 28.0D, 80, true),
	SONIC_WAVE("sonic_wave", "destruction", "sound", 50, 28.0D, 60),
	RESONANCE("resonance", "control", "sound", 60, 32.0D, 140, true),
	/**
	 * FLAME_SLASH is the boundary for isNewSpell: it and every constant after it count as new, so
	 * inserting or reordering constants changes which spells get the 16-block range and a borrowed
	 * visual base.
	 */
	FLAME_SLASH("flame_slash", "destruction", "fire", 50, 55.0D, 40),
	PYROBLAST("pyroblast", "destruction", "fire", 80, 120.0D, 80),
	WATER_PRISON("water_prison", "control", "water", 60, 35.0D, 80, true),
	WATER_PYTHON("water_python", "destruction", "water", 84, 95.0D, 80),
	ICE_SLIDE("ice_slide", "movement", "ice", 24, 25.0D, 50),
	ICE_COFFIN("ice_coffin", "control", "ice", 90, 110.0D, 120, true),
	LIGHTNING_BLINK("lightning_blink", "movement", "lightning", 20, 28.0D, 50),
	THUNDER_STRIKE("thunder_strike", "destruction", "lightning", 90, 120.0D, 90, true),
	LIGHTNESS("lightness", "blessing", "wind", 30, 22.0D, 60, true),
	GALE_SLASHES("gale_slashes", "destruction", "wind", 80, 105.0D, 100),
	MUD_SWAMP("mud_swamp", "curse", "earth", 50, 26.0D, 100, true),
	ROCK_ORBS("rock_orbs", "destruction", "earth", 120, 115.0D, 100),
	VINE_SERVANTS("vine_servants", "summon", "nature", 70, 40.0D, 80),
	LIFE_BLESSING("life_blessing", "blessing", "nature", 100, 130.0D, 120, true),
	METAL_DASH("metal_dash", "movement", "metal", 24, 24.0D, 50),
	SWORD_SUMMON("sword_summon", "summon", "metal", 90, 125.0D, 100),
	GLIMMER("glimmer", "blessing", "light", 30, 20.0D, 60, true),
	HOLY_BEAM("holy_beam", "destruction", "light", 80, 100.0D, 80),
	POISON_VINE("poison_vine", "summon", "poison", 56, 28.0D, 60),
	PLAGUE("plague", "curse", "poison", 90, 110.0D, 140, true),
	MUSICAL_INSPIRATION("musical_inspiration", "blessing", "sound", 40, 25.0D, 60, true),
	SHATTERING_SOUND("shattering_sound", "destruction", "sound", 80, 115.0D, 100),
	MULTI_BARRIER_RAY("multi_barrier_ray", "destruction", "arcane", 40, 100.0D, 160),
	FLAME_CAGE("flame_cage", "control", "fire", 50, 90.0D, 360, true),
	BLAZING_SUN("blazing_sun", "destruction", "fire", 110, 150.0D, 900),
	SPRING_RETURN("spring_return", "healing", "water", 60, 85.0D, 400, true),
	ABYSS_DRAGON_STRIKE("abyss_dragon_strike", "destruction", "water", 100, 190.0D, 800),
	ICE_GOLEM("ice_golem", "summon", "ice", 60, 110.0D, 440),
	SUBZERO_DOMAIN("subzero_domain", "control", "ice", 180, 155.0D, 900),
	VOLT_STATE("volt_state", "movement", "lightning", 50, 120.0D, 600),
	THUNDER_TEMPEST("thunder_tempest", "curse", "lightning", 300, 550.0D, 2400),
	WIND_BURST_STEP("wind_burst_step", "movement", "wind", 40, 75.0D, 300),
	WIND_BURIAL_CORRIDOR("wind_burial_corridor", "destruction", "wind", 90, 170.0D, 760),
	BOULDER("boulder", "protection", "earth", 50, 85.0D, 800, true),
	MYRIAD_METEORS("myriad_meteors", "destruction", "earth", 40, 350.0D, 180),
	CHAOS_MAGIC("chaos_magic", "curse", "arcane", 50, 100.0D, 600),
	MANA_SENSE("mana_sense", "divination", "arcane", 100, 90.0D, 240),
	MANA_TIDE("mana_tide", "chaos", "arcane", 200, 100.0D, 600),
	THORN_IMPALE("thorn_impale", "destruction", "nature", 60, 90.0D, 400),
	ENDLESS_BANKAI("endless_bankai", "blessing", "nature", 60, 200.0D, 840),
	GOLDEN_BELL("golden_bell", "protection", "metal", 50, 125.0D, 400),
	TEN_THOUSAND_SWORDS("ten_thousand_swords", "destruction", "metal", 100, 195.0D, 1200),
	LIGHT_SHELTER("light_shelter", "blessing", "light", 60, 90.0D, 440),
	RADIANT_RIFT("radiant_rift", "destruction", "light", 300, 230.0D, 800),
	VENOM_HEART("venom_heart", "destruction", "poison", 60, 110.0D, 400),
	VENOM_NIGHT("venom_night", "curse", "poison", 110, 140.0D, 1100),
	INFRASOUND("infrasound", "control", "sound", 56, 80.0D, 360),
	SOUL_CHORD("soul_chord", "destruction", "sound", 140, 700.0D, 800);

	private final String id;
	private final String school;
	private final String medium;
	private final int castTicks;
	private final double manaCost;
	private final int cooldownTicks;
	private final boolean requiresTarget;

	/**
	 * Short form for constants that need no target; it passes false for requiresTarget.
	 */
	SpellDefinition(String id, String school, String medium, int castTicks, double manaCost, int cooldownTicks) {
		this(id, school, medium, castTicks, manaCost, cooldownTicks, false);
	}

	SpellDefinition(String id, String school, String medium, int castTicks, double manaCost, int cooldownTicks, boolean requiresTarget) {
		this.id = id;
		this.school = school;
		this.medium = medium;
		this.castTicks = castTicks;
		this.manaCost = manaCost;
		this.cooldownTicks = cooldownTicks;
		this.requiresTarget = requiresTarget;
	}

	public String id() {
		return this.id;
	}
	public String school() {
		return this.school;
	}
	/**
	 * Uses whatever grade string is passed, unchecked against grade(): FIREBALL with "lesser"
	 * gives "lesser_destruction_school_fragment".
	 */
	public String schoolFragmentId(String grade) {
		return grade + "_" + this.school + "_school_fragment";
	}
	public String medium() {
		return this.medium;
	}
	public ElementType element() {
		return ElementType.fromMedium(this.medium);
	}
	public int castTicks() {
		return this.castTicks;
	}
	public double manaCost() {
		return this.manaCost;
	}
	public int cooldownTicks() {
		return this.cooldownTicks;
	}
	public boolean requiresTarget() {
		return this.requiresTarget;
	}

	/**
	 * True whenever ElementType.fromMedium yields no element for this medium, so it depends on
	 * that mapping rather than on the medium string itself.
	 */
	public boolean isArcane() {
		return this.element() == null;
	}

	public boolean isNewSpell() {
		return this.ordinal() >= FLAME_SLASH.ordinal();
	}

	/**
	 * Allow-list of 25 medium-grade spells; any constant named neither here nor in isAdvanced
	 * falls through to the lesser grade.
	 */
	public boolean isIntermediate() {
		return switch (this) {
			case PYROBLAST, WATER_PYTHON, ICE_COFFIN, THUNDER_STRIKE, GALE_SLASHES, ROCK_ORBS, LIFE_BLESSING,
					SWORD_SUMMON, HOLY_BEAM, PLAGUE, SHATTERING_SOUND,
					FLAME_CAGE, SPRING_RETURN, ICE_GOLEM, VOLT_STATE, WIND_BURST_STEP, BOULDER,
					CHAOS_MAGIC, MANA_SENSE, MANA_TIDE, THORN_IMPALE, GOLDEN_BELL, LIGHT_SHELTER, VENOM_HEART,
					INFRASOUND -> true;
			default -> false;
		};
	}
	public boolean isAdvanced() {
		return this == MULTI_BARRIER_RAY || this == BLAZING_SUN || this == ABYSS_DRAGON_STRIKE || this == SUBZERO_DOMAIN || this == THUNDER_TEMPEST || this == WIND_BURIAL_CORRIDOR || this == MYRIAD_METEORS || this == ENDLESS_BANKAI || this == TEN_THOUSAND_SWORDS || this == RADIANT_RIFT || this == VENOM_NIGHT || this == SOUL_CHORD;
	}
	/**
	 * The intermediate check runs first, so a spell in both lists would grade "medium"; the lists
	 * currently do not overlap. CHAOS_MAGIC gives "medium", SOUL_CHORD "advanced", and
	 * FLAME_SLASH, though new, "lesser".
	 */
	public String grade() {
		return this.isIntermediate() ? "medium" : this.isAdvanced() ? "advanced" : "lesser";
	}
	/**
	 * With an element, ElementType builds the id from the grade; without one, only medium and
	 * advanced spells get an id such as "medium_arcane_fragment", and lesser ones return null,
	 * which callers must handle.
	 */
	public String elementFragmentId() {
		ElementType type = this.element();
		if (type != null) {
			return type.fragmentId(this.grade());
		}
		return this.isIntermediate() || this.isAdvanced() ? this.grade() + "_arcane_fragment" : null;
	}
	public double targetRange() {
		return this.isNewSpell() ? 16.0D : 12.0D;
	}

	public boolean friendlyTarget() {
		return this == MOISTURE || this == LIGHTNESS || this == LIFE_BLESSING || this == GLIMMER || this == MUSICAL_INSPIRATION || this == SPRING_RETURN || this == BOULDER;
	}

	/**
	 * Only SPRING_RETURN and BOULDER may hit up to three targets; every other spell is
	 * single-target.
	 */
	public int maxTargets() {
		return this == SPRING_RETURN || this == BOULDER ? 3 : 1;
	}

	/**
	 * Older spells are their own visual base; newer ones reuse the first-generation spell of the
	 * same medium, so PYROBLAST draws as FIREBALL.
	 */
	public SpellDefinition visualBase() {
		if (!this.isNewSpell()) {
			return this;
		}

		return switch (this.medium) {
			case "fire" -> FIREBALL;
			case "water" -> WATER_BOLT;
			case "ice" -> ICE_SPIKE;
			case "lightning" -> ELECTRIC_SHOCK;
			case "wind" -> WIND_BLADE;
			case "earth" -> ROCKFALL;
			case "nature" -> THORNS;
			case "metal" -> SHARP_EDGE;
			case "light" -> LIGHT_BOLT;
			case "poison" -> POISON_BOLT;
			case "arcane" -> ARCANE_RAY;
			// Catches "sound" and any medium not listed above.
			default -> SONIC_WAVE;
		};
	}
	public String translationKey() {
		return "gui.dimensional_mana.spell." + this.id;
	}
	/**
	 * Texture path follows the id, so renaming an id also means renaming its icon file and its
	 * translation entry.
	 */
	public ResourceLocation icon() {
		return ResourceLocation.fromNamespaceAndPath("dimensional_mana", "textures/gui/spell/" + this.id + ".png");
	}
	public int adjustedCastTicks(LivingEntity caster) {
			// Haste is floored at 0.05 so a zero or negative multiplier cannot divide by zero or
			// flip the sign; at the floor, cast time grows twentyfold.
			double speed = Math.max(0.05D, SpellAttributes.hasteMultiplier(caster));
			double relic = RelicEffects.divinationCastMultiplier(caster, this);
			// Rounds up and never drops below one tick: 40 ticks at speed 3.0 and relic 1.0 gives
			// ceil(13.33) = 14.
			return Math.max(1, (int) Math.ceil(this.castTicks / speed * relic));
		}
	/**
	 * Returns null for null, blank or unknown ids instead of throwing.
	 */
	public static SpellDefinition byId(String id) {
		if (id == null || id.isBlank()) {
			return null;
		}
		// Case-insensitive because every stored id is lowercase, so "FIREBALL" resolves;
		// whitespace is not trimmed, so " fireball" finds nothing.
		String normalized = id.toLowerCase(Locale.ROOT);
		return Arrays.stream(values()).filter(spell -> spell.id.equals(normalized)).findFirst().orElse(null);
	}
}
