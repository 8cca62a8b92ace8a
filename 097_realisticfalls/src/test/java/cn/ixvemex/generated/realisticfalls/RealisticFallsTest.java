/*
 * Checks how the mod changes a player's fall damage. A fall of three blocks or more costs one
 * health point more than vanilla and adds slowness, with a length set by the boots worn; a shorter
 * fall stays as vanilla. standUp runs before each test to restore full health, clear effects and
 * empty the feet slot. Tests that fall more than once call standUp themselves between falls.
 */
package cn.ixvemex.generated.realisticfalls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's mixin on LivingEntity.causeFallDamage, applied as the classes load, tried with the fall verb. */
class RealisticFallsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @BeforeEach
    void standUp() {
        host.player().setHealth(20.0F);
        host.player().removeAllEffects();
        // Air in the feet slot takes off any boots a previous loop left on.
        host.run("wear feet minecraft:air");
    }

    @Test
    void registersItsItem() {
        assertSame(GeneratedMod.GENERATED_ITEM, BuiltInRegistries.ITEM.get(ResourceLocation.parse("realistic_falls:generated_item")));
    }

    @Test
    void aFallOfThreeOrMoreIsScoredABlockLongerAndDealtOnceWithSlowness() {
        // A fall of 4 costs 2 health where vanilla costs 1 (4 − 3). It adds one slowness of the
        // first level lasting 600 ticks.
        assertEquals(List.of("Dev fell 4 blocks: health 20.0 -> 18.0; effects [effect.minecraft.slowness x 1, Duration: 600]"), host.run("fall 4"));
        // 3 blocks, safe in vanilla, costs a point
        standUp();
        host.run("fall 3");
        assertEquals(19.0F, host.player().getHealth());
        assertEquals(600, slowness().getDuration());
    }

    @Test
    void aShortFallRunsVanillaUnchanged() {
        // At 2.5 blocks the fall is below the three-block threshold, so neither damage nor
        // slowness is added.
        assertEquals(List.of("Dev fell 2.5 blocks: no damage; effects []"), host.run("fall 2.5"));
    }

    @Test
    void aMountsFallHurtsItsRiderAndSoundsTheLanding() {
        host.run("/summon minecraft:pig ~ ~ ~");
        host.run("ride minecraft:pig");
        // playedSounds keeps growing for the whole run; only the entries from index before onward
        // belong to this landing.
        var sounds = host.player().serverLevel().playedSounds;
        int before = sounds.size();
        host.run("fall 4 minecraft:pig");
        // Dismounting before the asserts leaves the player on foot for the next test; the pig
        // stays in the world.
        host.player().stopRiding();
        // The pig's fall of 4 costs the rider the same 2 health as the player's own fall of 4.
        assertEquals(18.0F, host.player().getHealth());
        assertTrue(sounds.subList(before, sounds.size()).stream().anyMatch(s -> s.sound() == SoundEvents.GENERIC_SMALL_FALL));
    }

    @Test
    void bootsSetHowLongTheSlownessLasts() {
        // Leather and netherite boots keep the extra damage but remove the slowness entirely.
        for (String boots : List.of("leather_boots", "netherite_boots")) {
            host.run("wear feet minecraft:" + boots);
            host.run("fall 4");
            assertEquals(18.0F, host.player().getHealth(), boots);
            assertNull(slowness(), boots);
            standUp();
        }
        List<String> boots = List.of("golden_boots", "chainmail_boots", "iron_boots", "diamond_boots", "elytra");
        // The durations pair with the boots by index. The elytra matches the bootless 600 ticks.
        List<Integer> ticks = List.of(500, 300, 200, 100, 600);
        for (int i = 0; i < boots.size(); i++) {
            host.run("wear feet minecraft:" + boots.get(i));
            // A fall of 3 is the shortest one that still adds slowness.
            host.run("fall 3");
            assertEquals(ticks.get(i), slowness().getDuration(), boots.get(i));
            assertEquals(0, slowness().getAmplifier());
            standUp();
        }
    }

    /**
     * This returns null when the player has no slowness, which the leather and netherite checks
     * rely on.
     */
    private static MobEffectInstance slowness() {
        return host.player().getEffect(MobEffects.MOVEMENT_SLOWDOWN);
    }
}
