/*
 * Runs a client-side Host in a temporary directory and checks the golem combat mod end to end.
 * Commands summon golems and zombies, advance ticks, draw entities and open screens. The tests
 * then read the playerAnimator layer, target health, draw output and the written TOML. All tests
 * share one static host and world, each summons its golem at its own x coordinate, and tests that
 * change an AnimConfig value set it back at their end.
 */
package cn.ixvemex.generated.mod68c4e07a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.xkmc.modulargolems.content.entity.humanoid.HumanoidGolemEntity;
import dev.xkmc.modulargolems.content.entity.humanoid.HumanoidGolemRenderer;
import dev.xkmc.modulargolems.events.event.GolemRenderItemInHandEvent;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import me.Thelnfamous1.mobplayeranimator.api.MobAnimationAccess;
import net.bettercombat.client.animation.AnimationRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Golem attack animations, pacing, hit frames and weapon poses, on the client side (test resources: a sword's attributes, three animations). */
class GolemAnimTest {
    static Host host;
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        // The true flag gives the host a client side, which Minecraft.getInstance() and the draw
        // and screen commands need here.
        host = Host.start(dir, true);
    }

    static <T extends Entity> T summon(String type, int x, String nbt) {
        // trim drops the trailing space left by an empty nbt, so "/summon minecraft:zombie 101 0 0
        // " becomes "/summon minecraft:zombie 101 0 0".
        host.run(("/summon " + type + " " + x + " 0 0 " + nbt).trim());
        List<? extends Entity> all = host.player().serverLevel().getAllEntities();
        // Takes the entity the command just added as the last one in the level's list; the cast to
        // T is unchecked, so a wrong type surfaces only where the caller uses it.
        @SuppressWarnings("unchecked") T last = (T) all.get(all.size() - 1);
        return last;
    }

    /** The animation the client plays on the golem (playerAnimator layer), as "name speed". */
    static String played(HumanoidGolemEntity golem) {
        List<IAnimation> layers = MobAnimationAccess.getMobAnimLayer(golem).layers();
        // An empty layer stack means no attack animation is playing.
        if (layers.isEmpty()) {
            return "none";
        }
        // The last layer is the topmost one and is cast to a ModifierLayer holding a
        // KeyframeAnimationPlayer.
        ModifierLayer<?> layer = (ModifierLayer<?>) layers.get(layers.size() - 1);
        var animation = ((KeyframeAnimationPlayer) layer.animation).animation;
        // Finds the registry name by reference identity; orElseThrow fails the test for an
        // animation not in AnimationRegistry.
        String name = AnimationRegistry.animations.entrySet().stream().filter(e -> e.getValue() == animation).findFirst().orElseThrow().getKey();
        // The first modifier is read as the SpeedModifier, giving strings such as
        // "bettercombat:one_handed_punch 0.5".
        return name + " " + ((SpeedModifier) layer.modifiers.get(0)).speed;
    }

    @Test
    void configHasItsTablesKeysAndDefaults() throws Exception {
        String toml = Files.readString(dir.resolve("config/golem_combat_anim_fix-common.toml"));
        assertTrue(toml.contains("[compatibility]") && toml.contains("[animation]") && toml.contains("[debug]"));
        // Counts only key = value lines, so table headers like [debug] and comment lines are left
        // out; the file holds 24 settings.
        assertEquals(24, toml.lines().filter(l -> l.matches("\\s*\\w+ = .*")).count());
        for (String line : List.of("golem_class_filter = \"dev.xkmc.modulargolems.content.entity.humanoid.HumanoidGolemEntity\"",
                "unarmed_attributes_id = \"bettercombat:fist\"", "golem_attack_speed_scale = 0.5", "unarmed_attack_speed_scale = 0.5",
                "hit_frame_range_tolerance = 1.5", "hit_frame_damage_retry_ticks = 12")) {
            assertTrue(toml.contains(line), line);
        }
    }

    @Test
    void unarmedGolemPunchesOnItsHitFrame() {
        HumanoidGolemEntity golem = summon("modulargolems:humanoid_golem", 100, "");
        LivingEntity zombie = summon("minecraft:zombie", 101, "");
        host.run("tick 1");
        host.run("hold none 1");
        // fist.json: punch, upswing 0.5; interval 20 / (4 x 0.5 x 0.5) = 20 ticks: speed 10/20, hit 10 ticks on
        assertEquals("bettercombat:one_handed_punch 0.5", played(golem));
        assertEquals(0, golem.swings);
        host.run("tick 9");
        // Nine ticks in, the zombie is untouched; the tenth tick is the hit frame and takes 6
        // health, from 20 to 14.
        assertEquals(20.0F, zombie.getHealth());
        host.run("tick 1");
        assertEquals(14.0F, zombie.getHealth());
    }

    @Test
    void swordCombosAtItsOwnPace() {
        HumanoidGolemEntity golem = summon("modulargolems:humanoid_golem", 200, "{HandItems:[{id:\"minecraft:iron_sword\",Count:1b},{}]}");
        summon("minecraft:zombie", 201, "");
        host.run("tick 1");
        host.run("hold none 1");
        // armed: 20 / (4 x 0.5) = 10 ticks
        assertEquals("bettercombat:one_handed_slash_horizontal_right 1.0", played(golem));
        // After one 10-tick interval the next swing alternates to the left slash, still at speed
        // 10/10.
        host.run("tick 10");
        host.run("hold none 1");
        assertEquals("bettercombat:one_handed_slash_horizontal_left 1.0", played(golem));
    }

    @Test
    void hitFrameMissesATargetThatLeftAndWaitsForTheDelay() {
        // A begin delay of 3 ticks holds the attack back, so no animation is playing after the
        // first two ticks.
        AnimConfig.MOB_BEGIN_ATTACK_DELAY.set(3);
        HumanoidGolemEntity golem = summon("modulargolems:humanoid_golem", 300, "");
        LivingEntity zombie = summon("minecraft:zombie", 301, "");
        host.run("tick 1");
        host.run("hold none 1");
        assertEquals("none", played(golem));
        // The zombie is moved 10 blocks from the golem before the attack starts; the animation
        // still begins once the delay runs out.
        zombie.setPos(310, 0, 0);
        host.run("tick 3");
        host.run("hold none 1");
        assertEquals("bettercombat:one_handed_punch 0.5", played(golem));
        // Twelve ticks cover the punch's hit frame; the target is out of range then, so its health
        // stays at 20.
        host.run("tick 12");
        assertEquals(20.0F, zombie.getHealth());
        // Puts the delay back to 0 for the other tests.
        AnimConfig.MOB_BEGIN_ATTACK_DELAY.set(0);
    }

    @Test
    void weaponPoseSavedFromTheEquipmentScreenRendersAndIsSaved() {
        summon("modulargolems:humanoid_golem", 1, "{HandItems:[{id:\"minecraft:iron_sword\",Count:1b},{}]}");
        // Before the screen is used, the sword is drawn at (1.06, 0.13, -0.63).
        assertTrue(host.run("draw modulargolems:humanoid_golem").contains("[draw] minecraft:iron_sword third_person_right_hand at (1.06, 0.13, -0.63) scale 1.00"));
        // Using the golem opens its equipment screen, which carries the weapon pose button.
        host.run("use entity modulargolems:humanoid_golem");
        assertTrue(host.run("screen").contains("[screen] texture mod_68c4e07a:textures/gui/weapon_pose_button.png at 264,61 size 9x9 from 0,0 alpha 1.00"));
        // The three widget clicks edit the pose; the sword then draws at (1.06, 0.62, 0.12).
        host.run("click widget 0");
        host.run("click widget 0 0.75");
        host.run("click widget 20");
        assertTrue(host.run("draw modulargolems:humanoid_golem").contains("[draw] minecraft:iron_sword third_person_right_hand at (1.06, 0.62, 0.12) scale 1.00"));
        // The first line of the reload output shows the saved tag with the GolemWeaponPose entry
        // that goleanimfix$loadPose reads back.
        assertTrue(host.run("reload modulargolems:humanoid_golem").get(0).contains("GolemWeaponPose={HandRotX=90.0f"));
    }

    @Test
    void alignedGolemModelRaisesTheArmAsConfiguredAndSkipsTheHandEvent() {
        HumanoidGolemEntity golem = summon("modulargolems:humanoid_golem", 400, "{HandItems:[{id:\"minecraft:iron_sword\",Count:1b},{}]}");
        int[] posted = {0};
        // Counts GolemRenderItemInHandEvent posts on the global Forge bus during the draws below.
        MinecraftForge.EVENT_BUS.addListener((GolemRenderItemInHandEvent e) -> posted[0]++);
        var renderer = (HumanoidGolemRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(golem);
        host.run("draw modulargolems:humanoid_golem");
        // With alignment on, the arm keeps xRot 0 and the hand event is never posted.
        assertEquals(0.0F, renderer.getModel().rightArm.xRot);
        assertEquals(0, posted[0]);
        AnimConfig.ALIGN_GOLEM_WEAPON_TO_PLAYER.set(false);
        host.run("draw modulargolems:humanoid_golem");
        // The setting is restored before the asserts, which read the model as the alignment-off
        // draw left it: the arm at -1.8 and one event.
        AnimConfig.ALIGN_GOLEM_WEAPON_TO_PLAYER.set(true);
        assertEquals(-1.8F, renderer.getModel().rightArm.xRot);
        assertEquals(1, posted[0]);
    }

    @Test
    void configScreenSavesEachChange() throws Exception {
        host.run("screen config mod_68c4e07a");
        // Clicking widget 4 changes the range multiplier, and the new value is already in the TOML
        // when the screen closes; the test then sets 1.0 back.
        host.run("click widget 4");
        host.run("screen close");
        assertTrue(Files.readString(dir.resolve("config/golem_combat_anim_fix-common.toml")).contains("mob_begin_attack_range_multiplier = 1.1"));
        AnimConfig.MOB_BEGIN_ATTACK_RANGE_MULTIPLIER.set(1.0);
    }
}
