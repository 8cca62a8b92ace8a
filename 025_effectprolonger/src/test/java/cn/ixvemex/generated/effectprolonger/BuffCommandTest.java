/*
 * Runs /buff command lines through one shared console host and checks both the printed feedback
 * and the player's resulting effect duration and amplifier. Durations are set in seconds but read
 * back in ticks, 20 per second. Feedback lines start with the player in brackets, followed by
 * translation keys with their arguments. Each test joins a new player first, so effects and stored
 * limits from earlier tests don't carry into its checks.
 */
package cn.ixvemex.generated.effectprolonger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuffCommandTest {
    static Host host;

    /**
     * One host is started for the whole class and shared by every test.
     */
    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    /** Runs a console line and returns everything it printed as one text. */
    static String run(String line) {
        // Lines are joined with "\n", so multi-line feedback can be compared exactly with one
        // string.
        return String.join("\n", host.run(line));
    }

    static MobEffectInstance effect(MobEffect effect) {
        return host.player().getEffect(effect);
    }

    /**
     * 30 s is 600 ticks, plus 10 s gives 800. The amplifier goes from 0 to 1.
     */
    @Test
    void extendLengthensAndStrengthensOneEffect() {
        run("join Ann");
        run("effect minecraft:speed 30 0");
        assertEquals("[Ann] commands.prolong.success[1, minecraft:speed, 10, 1]", run("/buff extend Ann minecraft:speed add 10 1"));
        assertEquals(800, effect(MobEffects.MOVEMENT_SPEED).getDuration());
        assertEquals(1, effect(MobEffects.MOVEMENT_SPEED).getAmplifier());
    }

    @Test
    void extendAllChangesEveryEffect() {
        run("join Bea");
        run("effect minecraft:speed 30 0");
        run("effect minecraft:haste 10 1");
        // Speed becomes 30+5 s = 700 ticks with level 0+2. Haste becomes 10+5 s = 300 ticks with
        // level 1+2 = 3. Both are counted in success_all[2].
        assertEquals("[Bea] commands.prolong.success_all[2]", run("/buff extend_all @s 5 2"));
        assertEquals(700, effect(MobEffects.MOVEMENT_SPEED).getDuration());
        assertEquals(2, effect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertEquals(300, effect(MobEffects.DIG_SPEED).getDuration());
        assertEquals(3, effect(MobEffects.DIG_SPEED).getAmplifier());
    }

    @Test
    void extendRandomChangesOneEffect() {
        run("join Cid");
        run("effect minecraft:speed 30 0");
        run("effect minecraft:haste 30 0");
        String out = run("/buff extend_random Cid 5 0");
        // The effect chosen is random, so the test reads it back from the feedback before checking
        // durations.
        MobEffect picked = out.contains("effect.minecraft.speed") ? MobEffects.MOVEMENT_SPEED : MobEffects.DIG_SPEED;
        MobEffect other = picked == MobEffects.MOVEMENT_SPEED ? MobEffects.DIG_SPEED : MobEffects.MOVEMENT_SPEED;
        assertEquals("[Cid] commands.prolong.success_random[" + picked.getDescriptionId() + "]", out);
        // The picked effect grows from 600 to 700 ticks, and the other stays at 600.
        assertEquals(700, effect(picked).getDuration());
        assertEquals(600, effect(other).getDuration());
    }

    @Test
    void limitsCapTimeAndLevelAndOnlyGrow() {
        run("join Dan");
        run("effect minecraft:speed 30 0");
        // within the limits: 20 of 30 seconds used, level 1 of at most 2; the level change replaces
        // the effect, which keeps the record
        assertFalse(run("/buff extend Dan minecraft:speed add 20 1 ex 30 2").contains("capped"));
        // 30 + 20 s = 50 s = 1000 ticks.
        assertEquals(1000, effect(MobEffects.MOVEMENT_SPEED).getDuration());
        // smaller limits don't narrow: only the 10 seconds left are granted, the level stops at 2
        String out = run("/buff extend Dan minecraft:speed add 20 5 ex 10 1");
        assertTrue(out.contains("commands.prolong.capped_time[effect.minecraft.speed]"), out);
        assertTrue(out.contains("commands.prolong.capped_final_level[effect.minecraft.speed]"), out);
        // Only 10 of the stored 30-second limit remain, so the 20 asked for becomes 10, giving 60
        // s = 1200 ticks. The level 1+5 stops at the stored maximum of 2.
        assertEquals(1200, effect(MobEffects.MOVEMENT_SPEED).getDuration());
        assertEquals(2, effect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        // the short form keeps the stored limit: nothing is left to grant
        assertTrue(run("/buff extend Dan minecraft:speed add 5 0").startsWith("[Dan] commands.prolong.success[0,"));
        assertEquals(1200, effect(MobEffects.MOVEMENT_SPEED).getDuration());

        // extend_all counts the levels added against its limit; lowering a level gives none back
        run("join Eve");
        run("effect minecraft:speed 30 0");
        assertTrue(run("/buff extend_all Eve 0 3 ex -1 2").contains("commands.prolong.capped_level"));
        // 0 + 3 levels is cut to the limit of 2.
        assertEquals(2, effect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        run("/buff extend_all Eve 0 -1");
        // Two levels were already counted against the limit, so +1 after dropping to 1 is refused.
        // The amplifier stays 1 and success_all reports 0.
        assertEquals("[Eve] commands.prolong.success_all[0]\ncommands.prolong.capped_level[effect.minecraft.speed]", run("/buff extend_all Eve 0 1"));
        assertEquals(1, effect(MobEffects.MOVEMENT_SPEED).getAmplifier());
    }

    @Test
    void effectsReachingZeroAreRemovedAndInfiniteTimeStays() {
        run("join Fay");
        run("effect minecraft:speed 30 1");
        // 30 − 30 leaves 0 seconds, so the effect is removed.
        assertTrue(run("/buff extend Fay minecraft:speed add -30 0").contains("commands.prolong.removed_list[effect.minecraft.speed]"));
        assertFalse(host.player().hasEffect(MobEffects.MOVEMENT_SPEED));
        run("effect minecraft:haste 30 0");
        // Level 0 − 1 falls below zero, so the effect is removed even though time was added.
        assertTrue(run("/buff extend Fay minecraft:haste add 10 -1").contains("commands.prolong.removed_list[effect.minecraft.haste]"));
        assertFalse(host.player().hasEffect(MobEffects.DIG_SPEED));

        run("effect minecraft:night_vision infinite 0");
        run("/buff extend Fay minecraft:night_vision add 100 1");
        // An infinite duration ignores the +100, but the level change still applies.
        assertEquals(MobEffectInstance.INFINITE_DURATION, effect(MobEffects.NIGHT_VISION).getDuration());
        assertEquals(1, effect(MobEffects.NIGHT_VISION).getAmplifier());
        // A negative time also leaves the infinite effect in place.
        assertEquals("[Fay] commands.prolong.success[0, minecraft:night_vision, -100, 0]", run("/buff extend Fay minecraft:night_vision add -100 0"));
        assertTrue(host.player().hasEffect(MobEffects.NIGHT_VISION));
    }

    @Test
    void errorsAreReportedAndChangeNothing() {
        run("join Gus");
        // The unknown id is rejected while the argument is parsed, with the registry's error text.
        assertTrue(run("/buff extend Gus minecraft:nope add 1 1").contains("Can't find element 'minecraft:nope'"));
        assertEquals("[Gus] commands.prolong.no_effect", run("/buff extend Gus minecraft:speed add 1 1"));
        assertEquals("[Gus] commands.prolong.no_effects", run("/buff extend_all Gus 1 1"));
        assertEquals("[Gus] commands.prolong.no_effects", run("/buff extend_random Gus 1 1"));
        // An unknown target name gives invalid_effect.
        assertEquals("[Gus] commands.prolong.invalid_effect", run("/buff extend Nobody minecraft:speed add 1 1"));

        run("effect minecraft:speed 30 0");
        run("op 1");
        // At op level 1 the command is not available at all.
        assertTrue(run("/buff extend Gus minecraft:speed add 10 1").contains("Unknown command"));
        // Level 4 is restored before the checks, so later tests can use /buff again.
        run("op 4");
        assertEquals(600, effect(MobEffects.MOVEMENT_SPEED).getDuration());
        assertEquals(0, effect(MobEffects.MOVEMENT_SPEED).getAmplifier());
    }

    @Test
    void limitsAreForgottenOnRemovalExpiryLogoutAndDeath() {
        // useUp sets a 1-second time limit and spends all of it in the same call. again is the
        // short form and keeps whatever limit is stored.
        String useUp = "/buff extend Hal minecraft:speed add 1 0 ex 1 -1";
        String again = "/buff extend Hal minecraft:speed add 1 0";
        run("join Hal");

        // removed by other means (as milk does)
        run("effect minecraft:speed 30 0");
        run(useUp);
        host.player().removeAllEffects();
        run("effect minecraft:speed 30 0");
        // After the effect is removed and given again, no stored limit applies.
        assertFalse(run(again).contains("capped"));

        // ran out: 30 + 1 + 1 seconds
        run("tick 640");
        assertFalse(host.player().hasEffect(MobEffects.MOVEMENT_SPEED));
        run("effect minecraft:speed 30 0");
        run(useUp);
        // The limit survives while nothing resets it. This shows the following not-capped checks
        // really prove that it was forgotten.
        assertTrue(run(again).contains("capped_time"));
        run("tick 640");
        run("effect minecraft:speed 30 0");
        assertFalse(run(again).contains("capped"));

        // logged out and back in
        run(useUp);
        run("leave Hal");
        run("join Hal");
        run("effect minecraft:speed 30 0");
        assertFalse(run(again).contains("capped"));

        // died
        run(useUp);
        run("die");
        // After death the output holds no capped message.
        assertFalse(run(again).contains("capped"));
    }
}
