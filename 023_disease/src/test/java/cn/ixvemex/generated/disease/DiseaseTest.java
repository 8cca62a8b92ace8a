/*
 * Tests the disease mod with a client attached. It covers cold exposure that warns and then gives
 * influenza, armour and warmth that lower that chance, and junk-food poisoning with vomiting. It
 * also covers vitamin A decay into night blindness, the /vitamin_a command and viewer item, cures,
 * and sneezes that move the client view. reset() restores the config chances, player state and
 * touched blocks before every test, so a test can set a chance to 100 or 0 without undoing it.
 */
package cn.ixvemex.generated.disease;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.common.ForgeConfigSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The disease mod on the stand-in host with its client; Dev is the client's player. */
class DiseaseTest {
    static Host host;
    static Path dir;
    /**
     * These are the percentage settings tests override; reset() returns each to its default.
     */
    static final List<ForgeConfigSpec.IntValue> CHANCES = List.of(FluConfig.PUNISHMENT_CHANCE_PERCENT, FluConfig.LEATHER_PROTECTION_PER_PIECE,
        FluConfig.PROTECTION_MAX_PERCENT, FluConfig.WARM_REDUCE_CHANCE_PERCENT, FluConfig.COLD_DAMAGE_CHANCE_PERCENT, FluConfig.SNEEZE_CHANCE_PERCENT,
        FluConfig.FP_JUNK_CHANCE_PERCENT, FluConfig.FP_VOMIT_CHANCE_PERCENT, FluConfig.VA_DECAY_MAX_PERCENT_PER_MINUTE);

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        // true starts the client, which the hud, frame and key checks need.
        host = Host.start(tmp, true);
    }

    /**
     * Each output line gets a trailing newline, so expected texts end in "\n".
     */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            host.run(line).forEach(l -> out.append(l).append('\n'));
        }
        return out.toString();
    }

    static ServerPlayer dev() {
        return host.player();
    }

    static MobEffectInstance effect(MobEffect effect) {
        // Returns null when Dev lacks the effect, which the assertNull checks rely on.
        return dev().getEffect(effect);
    }

    /** Dev healthy, fed, unarmoured and in mild open air, the client idle, the chances at their defaults. */
    @BeforeEach
    void reset() {
        CHANCES.forEach(v -> v.set(v.getDefault()));
        dev().removeAllEffects();
        dev().setHealth(20.0F);
        dev().getFoodData().setFoodLevel(20);
        // With zero saturation, sprinting draws food down at once, so hungry() takes little time.
        dev().getFoodData().setSaturation(0.0F);
        // Breaks the blocks tests place at 0 0 0, 1 0 0 and 0 5 0. Then it puts Dev back at the
        // origin and idles the client for 100 frames.
        run("/vitamin_a Dev 100", "break 0 0 0", "break 1 0 0", "break 0 5 0", "goto 0 0 0", "tick 20", "hold none 100");
        for (String slot : List.of("head", "chest", "legs", "feet")) {
            run("wear " + slot + " minecraft:air");
        }
    }

    /** Dev runs off some food, as a player gets hungry. */
    static void hungry() {
        // Ordinary foods can only be eaten below full food, and 100 ticks of sprinting gets Dev
        // there.
        run("sprint 5 0", "tick 100", "sprint off", "goto 0 0 0");
    }

    @Test
    void registersTheEffectsAndTheViewer() {
        assertEquals("Tab tools_and_utilities: disease:vitamin_a_viewer\n", run("tab tools_and_utilities"));
        // The viewer does not stack: its maximum stack size is 1.
        assertEquals(1, DiseaseMod.VITAMIN_VIEWER.get().getMaxStackSize());
        List<MobEffect> effects = List.of(DiseaseMod.INFLUENZA.get(), DiseaseMod.FOOD_POISONING.get(), DiseaseMod.NIGHT_BLINDNESS.get());
        List<Integer> colours = List.of(0x9BBB53, 0x3E7A28, 0x232B4E);
        for (int i = 0; i < 3; i++) {
            assertEquals(MobEffectCategory.HARMFUL, effects.get(i).getCategory());
            assertEquals(colours.get(i), effects.get(i).getColor());
            // The effects have no curative items, so milk leaves them in place.
            assertTrue(effects.get(i).getCurativeItems().isEmpty());
        }
    }

    @Test
    void writesItsCommonConfig() throws Exception {
        String toml = Files.readString(dir.resolve("config/disease-common.toml"));
        for (String line : List.of("[cold]", "cold_threshold_seconds = 60", "[protection]", "protection_max_percent = 90", "[flu]",
                "flu_max_duration_seconds = 2400", "[food_poisoning]", "fp_vomit_health_cost = 3", "[night_blindness]", "va_blind_light_level = 7",
                "[golden_apple_cure]", "golden_apple_cure_enabled = true", "[client_effects]", "vignette_intensity_percent = 100")) {
            // The message names any section or default line that is missing.
            assertTrue(toml.contains(line), line);
        }
    }

    @Test
    void coldWarnsThenInfectsAndChillsTheSick() {
        FluConfig.PUNISHMENT_CHANCE_PERCENT.set(100);
        FluConfig.COLD_DAMAGE_CHANCE_PERCENT.set(100);
        // Powder snow sits at Dev's feet; 1180 ticks is 59 s, one second short of the 60 s
        // threshold.
        run("place powder_snow 0 0 0", "tick 1180");
        assertFalse(run("hud").contains("warning"));
        run("tick 20");
        // At 60 s the warning shows.
        assertTrue(run("hud").contains("[hud] hud.disease.warning\n[hud] hud.disease.warning"));
        run("tick 200");
        MobEffectInstance flu = effect(DiseaseMod.INFLUENZA.get());
        // The flu lasts 1800 to 2400 s, and up to 200 ticks may already have passed.
        assertTrue(flu.getDuration() > 1800 * 20 - 200 && flu.getDuration() <= 2400 * 20, flu.toString());
        // Mining fatigue is at amplifier 2, and each symptom runs exactly as long as the flu.
        assertEquals(2, effect(MobEffects.DIG_SLOWDOWN).getAmplifier());
        for (MobEffect symptom : List.of(MobEffects.DIG_SLOWDOWN, MobEffects.MOVEMENT_SLOWDOWN, MobEffects.HUNGER)) {
            assertEquals(flu.getDuration(), effect(symptom).getDuration());
        }
        // Once Dev is sick, the warning is cleared.
        assertFalse(run("hud").contains("warning"));
        run("tick 1220");
        // With cold damage at 100 %, staying in the snow hurts.
        assertTrue(dev().getHealth() < 20.0F);
    }

    @Test
    void leatherRespawnWarmthAndFoodTemperTheFlu() {
        // full leather at 25 a piece, with no cap below 100, leaves no chance of flu
        FluConfig.PUNISHMENT_CHANCE_PERCENT.set(100);
        // 4 pieces × 25 give 100 % protection under a 100 % cap, which cancels the 100 %
        // punishment chance.
        FluConfig.LEATHER_PROTECTION_PER_PIECE.set(25);
        FluConfig.PROTECTION_MAX_PERCENT.set(100);
        for (String piece : List.of("head helmet", "chest chestplate", "legs leggings", "feet boots")) {
            run("wear " + piece.replace(" ", " minecraft:leather_"));
        }
        assertTrue(run("place powder_snow 0 0 0", "tick 1400", "hud").contains("hud.disease.warning"));
        assertNull(effect(DiseaseMod.INFLUENZA.get()));
        // Dying and respawning drops the warning.
        assertFalse(run("die", "respawn", "hud").contains("hud.disease.warning"));
        // warned again after mild air; a redstone torch gives no warmth, 10 s by a torch clears the warning
        FluConfig.PUNISHMENT_CHANCE_PERCENT.set(0);
        // One second in mild air, then 60 s in snow again, brings the warning back.
        run("break 0 0 0", "tick 20", "place powder_snow 0 0 0", "tick 1200");
        assertTrue(run("place redstone_torch 1 0 0", "tick 200", "hud").contains("hud.disease.warning"));
        assertFalse(run("break 1 0 0", "place torch 1 0 0", "tick 200", "hud").contains("hud.disease.warning"));
        // warm and sick: each second a cut of 5 to 10 %
        FluConfig.WARM_REDUCE_CHANCE_PERCENT.set(100);
        run("effect disease:influenza 100", "tick 20");
        // 100 s is 2000 ticks. After 20 ticks pass, a 5 % cut removes 100 more, so at most 1900
        // remain.
        assertTrue(effect(DiseaseMod.INFLUENZA.get()).getDuration() <= 1900);
        // food cuts it too, but the three junk foods do not (no poisoning from them here)
        FluConfig.FP_JUNK_CHANCE_PERCENT.set(0);
        // The torch and snow are removed so warmth no longer shortens the flu; 1000 s is 20000
        // ticks.
        run("break 1 0 0", "break 0 0 0", "effect disease:influenza 1000");
        hungry();
        run("give minecraft:pufferfish", "use item", "tick 32");
        // Pufferfish is junk food, so the flu only counts down through the 32 ticks of eating.
        assertTrue(effect(DiseaseMod.INFLUENZA.get()).getDuration() > 19500);
        run("give minecraft:mutton", "use item", "tick 32");
        // Mutton is not junk food and cuts the flu by more than 500 ticks.
        assertTrue(effect(DiseaseMod.INFLUENZA.get()).getDuration() < 19000);
    }

    @Test
    void junkFoodPoisonsTakesTheAppetiteAndMakesDevVomit() {
        FluConfig.FP_JUNK_CHANCE_PERCENT.set(100);
        hungry();
        run("give minecraft:rotten_flesh 2", "use item", "tick 32");
        MobEffectInstance poison = effect(DiseaseMod.FOOD_POISONING.get());
        // The poisoning lasts 300 to 360 s, less up to 40 ticks already passed.
        assertTrue(poison.getDuration() > 300 * 20 - 40 && poison.getDuration() <= 360 * 20, poison.toString());
        // Fatigue is at amplifier 1 here, below the flu's 2, and nausea lasts as long as the
        // poisoning.
        assertEquals(1, effect(MobEffects.DIG_SLOWDOWN).getAmplifier());
        assertEquals(poison.getDuration(), effect(MobEffects.CONFUSION).getDuration());
        assertTrue(run("use item", "hud").contains("[hud] hud.disease.no_appetite"));
        // The second attempt to eat is refused: Dev is not using the item, and the hud shows the
        // no-appetite line.
        assertFalse(dev().isUsingItem());
        FluConfig.FP_VOMIT_CHANCE_PERCENT.set(100);
        int food = dev().getFoodData().getFoodLevel();
        run("tick 20");
        // One vomit costs 2 food and 3 health, taking health from 20 to 17, which matches the
        // fp_vomit_health_cost default.
        assertEquals(food - 2, dev().getFoodData().getFoodLevel());
        assertEquals(17.0F, dev().getHealth());
        // the view sinks as the vomit starts (30 degrees by a fifth of it)
        assertFalse(run("hold none 5", "frame").contains("pitch 0.0, "));
    }

    @Test
    void vitaminAFallsToNightBlindnessThatCarrotsCure() {
        FluConfig.VA_DECAY_MAX_PERCENT_PER_MINUTE.set(100);
        run("tick 60");
        // 100 % per minute is a maximum, so after 60 ticks the only check is that some decay
        // happened.
        assertTrue(VitaminA.get(dev()) < 100.0F);
        run("/vitamin_a Dev 0");
        // A duration of -1 keeps the night blindness until it is cured.
        assertEquals(-1, effect(DiseaseMod.NIGHT_BLINDNESS.get()).getDuration());
        float line = dev().getPersistentData().getFloat("disease:vitamin_a_cure");
        // The cure line is stored per player and drawn between 20 and 25.
        assertTrue(line >= 20.0F && line < 25.0F, "cure line " + line);
        // blind in the dark (under a block), not in daylight
        assertNull(effect(MobEffects.BLINDNESS));
        // Stone over Dev's head makes the spot dark.
        run("place stone 0 5 0", "tick");
        // Blindness is given for 40 ticks.
        assertEquals(40, effect(MobEffects.BLINDNESS).getDuration());
        // Decay is turned off so the carrot's gain can be measured.
        FluConfig.VA_DECAY_MAX_PERCENT_PER_MINUTE.set(0);
        hungry();
        run("give minecraft:carrot", "use item", "tick 32");
        // A carrot adds 5 to 10 points, short of the cure line, so night blindness stays.
        assertTrue(VitaminA.get(dev()) >= 5.0F && VitaminA.get(dev()) <= 10.0F);
        assertTrue(dev().hasEffect(DiseaseMod.NIGHT_BLINDNESS.get()));
        run("give minecraft:golden_carrot", "use item", "tick 32");
        // A golden carrot lifts Dev above the cure line and clears blindness as well.
        assertNull(effect(DiseaseMod.NIGHT_BLINDNESS.get()));
        assertNull(effect(MobEffects.BLINDNESS));
    }

    @Test
    void theCommandQueriesAndSetsForOperatorsAndTheViewerShowsIt() {
        assertEquals("[Dev] cmd.disease.vitamin_a.query[Dev, 100]\n", run("/vitamin_a Dev"));
        // @a matches one player here; the reply shows that count and the value.
        assertEquals("[Dev] cmd.disease.vitamin_a.set[1, 40]\n", run("/vitamin_a @a 40"));
        assertEquals(40, VitaminA.percent(dev()));
        // Using the viewer puts the percent on the client hud.
        assertTrue(run("give disease:vitamin_a_viewer", "use item", "hud").contains("[hud] hud.disease.vitamin_a[40]"));
        run("op 1");
        // At level 1 the command is unavailable, so no cmd.disease reply appears.
        assertFalse(run("/vitamin_a Dev 10").contains("cmd.disease"));
        run("op 4");
    }

    @Test
    void aGoldenAppleCuresEverything() {
        FluConfig.VA_DECAY_MAX_PERCENT_PER_MINUTE.set(0);
        // Amplifier 3 fatigue is stronger than the mod's own, and tick 20 lets the symptoms apply.
        run("effect disease:influenza 100", "effect disease:food_poisoning 100", "effect minecraft:mining_fatigue 100 3", "/vitamin_a Dev 0", "tick 20");
        assertTrue(dev().hasEffect(MobEffects.CONFUSION) && dev().hasEffect(MobEffects.HUNGER));
        run("give minecraft:golden_apple", "use item", "tick 32");
        for (MobEffect gone : List.of(DiseaseMod.INFLUENZA.get(), DiseaseMod.FOOD_POISONING.get(), DiseaseMod.NIGHT_BLINDNESS.get(),
                MobEffects.MOVEMENT_SLOWDOWN, MobEffects.HUNGER, MobEffects.CONFUSION)) {
            assertNull(effect(gone), gone.toString());
        }
        // a fatigue stronger than the mod's own stays; vitamin A is lifted to the cure line
        assertEquals(3, effect(MobEffects.DIG_SLOWDOWN).getAmplifier());
        assertTrue(VitaminA.get(dev()) >= 20.0F && VitaminA.get(dev()) < 25.0F);
        // The enchanted apple lifts vitamin A to 100 rather than to the cure line.
        run("/vitamin_a Dev 0", "give minecraft:enchanted_golden_apple", "use item", "tick 32");
        assertEquals(100, VitaminA.percent(dev()));
        assertNull(effect(DiseaseMod.NIGHT_BLINDNESS.get()));
    }

    @Test
    void milkLeavesTheFluItsCurativeItemsLackAndCuresTheRest() {
        // Milk is drunk while both the flu and a speed effect are active.
        run("effect disease:influenza 100", "effect minecraft:speed 100", "give minecraft:milk_bucket", "use item", "tick 32");
        assertNull(effect(MobEffects.MOVEMENT_SPEED));
        assertTrue(dev().hasEffect(DiseaseMod.INFLUENZA.get()));
    }

    @Test
    void aSneezeDipsTheViewPushesBackAndLocksTheKeys() {
        FluConfig.SNEEZE_CHANCE_PERCENT.set(100);
        // With sneezing at 100 %, a flu plus one second of ticks triggers a sneeze.
        run("effect disease:influenza 100", "tick 20");
        Minecraft mc = Minecraft.getInstance();
        mc.options.keyUp.setDown(true);
        // Pressing forward is ignored while the keys are locked.
        assertFalse(mc.options.keyUp.isDown());
        // The push-back sets z velocity to -0.22.
        assertEquals(-0.22, mc.player.getDeltaMovement().z, 1e-9);
        assertEquals("Dev does not swing (the click was cancelled)\n", run("swing"));
        // 10 frames later, the view has dipped to pitch 29.6 with yaw unchanged.
        assertTrue(run("hold none 10", "frame").contains(", yaw 0.0, pitch 29.6"));
        run("hold none 10");
        mc.options.keyUp.setDown(true);
        // After 10 more frames the keys respond again; the key is released right after so later
        // tests start with it up.
        assertTrue(mc.options.keyUp.isDown());
        mc.options.keyUp.setDown(false);
    }
}
