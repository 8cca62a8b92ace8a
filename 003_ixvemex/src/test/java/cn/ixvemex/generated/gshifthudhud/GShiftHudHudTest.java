/*
 * End-to-end tests on one shared game host with a client. The settings files are written first,
 * and before each test the world and the player are reset. Tests then drive the player through
 * text commands, payload sends and key presses, and check action-bar text, entity state, HUD lines
 * and saved files. All tests share the same host and player, so fresh() is what keeps them apart.
 * Listeners added to the event bus stay registered for the tests that follow.
 */
package cn.ixvemex.generated.gshifthudhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.gshifthudhud.common.DownSystem;
import cn.ixvemex.generated.gshifthudhud.common.LockOnSystem;
import cn.ixvemex.generated.gshifthudhud.common.StunSystem;
import cn.ixvemex.generated.gshifthudhud.entity.AeCompanyTraderEntity;
import cn.ixvemex.generated.gshifthudhud.entity.BeamRifleShotEntity;
import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import java.util.List;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Both mods of the part with the client: a player summons, boards and drives the suits through the client's payloads. */
class GShiftHudHudTest {
    /**
     * Package prefix for the payload classes. The payload command takes a class name followed by
     * the record's fields in order.
     */
    static final String NET = "cn.ixvemex.generated.gshifthudhud.network.";
    /**
     * Started once for the whole class and shared by every test.
     */
    static Host host;
    static Path config;

    /**
     * Runs once, before any test and before fresh().
     */
    @BeforeAll
    static void start(@TempDir Path dir) throws java.io.IOException {
        // the settings files as the adjusters leave them: the cockpit HUD in first person, an unreadable scale, a hidden Unicorn lock
        Files.createDirectories(dir.resolve("config"));
        // Written before Host.start so the files exist when the game starts. The Unicorn HUD test
        // and the Unicorn adjuster test depend on these values.
        Files.writeString(dir.resolve("config/g_shift_hud_hud-client.properties"), "hudMode=gundam\nlockScale=big\n");
        Files.writeString(dir.resolve("config/g_shift_hud_hud-unicorn.properties"), "hudMode=omni_display\nlockOpacity=0\n");
        // Kept so tests can read back what the adjuster screens save.
        config = dir.resolve("config");
        host = Host.start(dir, true);
    }

    @BeforeEach
    void fresh() {
        // Copied first so that discarding does not change the live entity view while it is being
        // iterated; the player itself is kept.
        for (Entity entity : List.copyOf(host.player().level().getAllEntities())) {
            if (entity != host.player()) {
                entity.discard();
            }
        }
        // Runs after the discards, so any suit the player rode is already gone; the suit test
        // below shows stopRiding alone does not free a rider from a live suit.
        host.player().stopRiding();
        host.run("wear head minecraft:air");
        host.run("wear chest minecraft:air");
        // Helmet Night Vision and the G-force effects would otherwise carry into the next test's
        // assertions.
        host.player().removeAllEffects();
        // the blasts and G-force of earlier tests hurt the player
        host.player().setHealth(host.player().getMaxHealth());
        // Each test starts at the origin facing positive z (yaw 0, pitch 0), so a zombie summoned
        // at 0 0 30 stands straight ahead.
        host.run("goto 0 0 0");
        host.run("look 0 0");
        // The view tests switch the camera, so it is set back to first person.
        Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
    }

    /**
     * Joins the host's output lines with newlines so one string can be compared.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /** A Xi Gundam summoned by its controller (5.5 blocks ahead), boarded. */
    static XiGundamEntity board() {
        host.run("give g_shift_hud_hud:xi_gundam_controller");
        host.run("use item");
        host.run("ride g_shift_hud_hud:xi_gundam");
        // Casting null succeeds, so if the ride failed this returns null and the test fails at its
        // first use of the suit. From the 5.5 blocks in the comment above, the Xi's half width
        // plus 2 is 5.5, so its width is 7.
        return (XiGundamEntity) host.player().getVehicle();
    }

    @Test
    void theMainTabListsTheItemsInOrderWithThePilotHelmetModsHelmet() {
        // The whole tab is compared as one string, so adding or moving any item breaks this test;
        // the tactical helmet of the other mod sits in this tab.
        assertEquals("Tab g_shift_hud_hud:main: g_shift_hud_hud:gundanium_alloy, g_shift_hud_hud:xi_gundam_blueprint, "
            + "g_shift_hud_hud:penelope_blueprint, g_shift_hud_hud:unicorn_gundam_blueprint, g_shift_hud_hud:xi_gundam_controller, "
            + "g_shift_hud_hud:penelope_controller, g_shift_hud_hud:unicorn_gundam_controller, g_shift_hud_hud:friendly_tag, "
            + "g_shift_hud_hud:gundam_repair_tool, g_shift_hud_hud:xi_pilot_suit, g_shift_hud_hud:uc_pilot_suit, "
            + "g_shift_hud_hud:uc_pilot_helmet, g_shift_hud_hud:penelope_pilot_suit, g_shift_hud_hud:penelope_pilot_helmet, "
            + "pilot_helmet:tactical_helmet, g_shift_hud_hud:ae_company_trader_spawn_egg, g_shift_hud_hud:linear_seat, "
            + "g_shift_hud_hud:unicorn_linear_seat, g_shift_hud_hud:minovsky_flight_system", run("tab g_shift_hud_hud:main"));
    }

    @Test
    void theControllerSummonsItsSuitAndIsUsedUp() {
        host.run("give g_shift_hud_hud:penelope_controller");
        // The summon message goes to the action bar and the use reports CONSUME.
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.penelope_summoned\nDev use item: CONSUME", run("use item"));
        // The given stack of one is used up.
        assertTrue(host.player().getMainHandItem().isEmpty());
        assertEquals("Dev rides g_shift_hud_hud:penelope", run("ride g_shift_hud_hud:penelope"));
    }

    @Test
    void flightAndSpeedFollowThePayloads() {
        XiGundamEntity suit = board();
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.flight_on", run("payload " + NET + "ToggleFlightPayload"));
        assertTrue(suit.isFlying());
        // The speed message carries the level's name and 220 as its arguments.
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.speed[speed.g_shift_hud_hud.high, 220]", run("payload " + NET + "GundamActionPayload 2"));
        // An action id the suit does not handle prints nothing.
        assertEquals("", run("payload " + NET + "GundamActionPayload 99"));
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.flight_off", run("payload " + NET + "ToggleFlightPayload"));
    }

    @Test
    void theCockpitKeysSendTheirPayloadsAndTheHudShowsTheReadouts() {
        board();
        // The key sends the same toggle as ToggleFlightPayload, since the reply is the same.
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.flight_on", run("key key.g_shift_hud_hud.toggle_flight"));
        String hud = run("hud");
        assertTrue(hud.contains("[hud] hud.g_shift_hud_hud.durability  5000 / 5000"), hud);
        // Right after boarding the suit shows full durability of 5000 and none of the four down
        // hits.
        assertTrue(hud.contains("[hud] hud.g_shift_hud_hud.down_value  0 / 4"), hud);
    }

    @Test
    void theRepairToolRefusesAFullSuitAndMendsADamagedOne() {
        XiGundamEntity suit = board();
        host.player().stopRiding();
        host.run("give g_shift_hud_hud:gundam_repair_tool");
        // A full suit refuses the repair, yet the interaction still reports CONSUME.
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.already_full_durability\nDev use entity g_shift_hud_hud:xi_gundam: CONSUME",
            run("use entity g_shift_hud_hud:xi_gundam"));
        // The last argument is the blast power; the blast is set off just in front of the suit
        // standing at z 5.5.
        host.run("explode 0 2 5 4");
        float damaged = suit.getDurability();
        assertTrue(damaged < 5000.0F);
        String out = run("use entity g_shift_hud_hud:xi_gundam");
        assertTrue(out.startsWith("[Dev actionbar] message.g_shift_hud_hud.repaired["), out);
        // A repair adds up to 500 and is capped at 5000: from 4700 it reaches 5000, and from 4000
        // it gives 4500.
        assertEquals(Math.min(5000.0F, damaged + 500.0F), suit.getDurability());
        // Only the real repair wore the tool; the refusal before it cost nothing.
        assertEquals(1, host.player().getMainHandItem().getDamageValue());
    }

    @Test
    void theLockKeyLocksTheMobAheadAndACancelClearsIt() {
        board();
        host.run("/summon minecraft:zombie 0 0 40");
        // With both flags false, the payload locks the zombie 40 blocks ahead.
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.locked_target[entity.minecraft.zombie]", run("payload " + NET + "LockKeyPayload false false"));
        // With the first flag true, the lock is cleared instead.
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.lock_cleared", run("payload " + NET + "LockKeyPayload true false"));
        assertNull(LockOnSystem.lockedTarget(host.player()));
    }

    @Test
    void theFriendlyTagMarksAMobThatIsThenNeverLocked() {
        host.run("/summon minecraft:zombie 0 0 2");
        host.run("give g_shift_hud_hud:friendly_tag");
        // The payload needs the numeric entity id, so the zombie is looked up in the world first.
        int id = host.player().level().getAllEntities().stream().filter(e -> e.getType().toString().equals("minecraft:zombie") && e.isAlive()).findFirst().orElseThrow().getId();
        // The tag is in hand, and the payload marks the mob without any entity use.
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.friendly_marked[entity.minecraft.zombie]", run("payload " + NET + "FriendlyTagPayload " + id));
        board();
        // Once marked friendly, the zombie 2 blocks ahead is skipped and nothing else is left to
        // lock.
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.no_lock_target", run("payload " + NET + "LockKeyPayload false false"));
    }

    @Test
    void theBeamRifleHitsAMobAheadAndRefusesToFireBackward() {
        board();
        host.run("/summon minecraft:zombie 0 0 30");
        // A z direction of -1 points behind the suit's front, so the shot is refused.
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.cannot_fire_backward", run("payload " + NET + "FireRiflePayload 0 10 5 0 0 -1 0"));
        // The same shot with a z direction of 1 fires.
        host.run("payload " + NET + "FireRiflePayload 0 1 8 0 0 1 0");
        // Four ticks let the shot reach the zombie 30 blocks out and kill it.
        host.run("tick 4");
        assertTrue(host.player().level().getAllEntities().stream().noneMatch(e -> e.getType().toString().equals("minecraft:zombie") && e.isAlive()));
    }

    @Test
    void aPilotWithoutSuitOrHelmetFeelsTheGForceOfAMovingSuit() {
        XiGundamEntity suit = board();
        // One tick first, so the move below is measured from the boarded position.
        host.run("tick 1");
        // In field order: the suit's id, position 0 0 8, yaw and pitch 0, and a velocity of 2.5
        // along z.
        host.run("payload " + NET + "GundamMovePayload " + suit.getId() + " 0 0 8 0 0 0 0 2.5");
        host.run("tick 2");
        assertTrue(host.player().hasEffect(MobEffects.CONFUSION));
        // An amplifier of 1 means Weakness at level II.
        assertEquals(1, host.player().getEffect(MobEffects.WEAKNESS).getAmplifier());
    }

    @Test
    void theUcHelmetGivesNightVisionAndItsVisorToggles() {
        host.run("wear head g_shift_hud_hud:uc_pilot_helmet");
        // The UC helmet starts with its visor closed, so the first toggle opens it.
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.uc_visor_open", run("payload " + NET + "ToggleUcVisorPayload"));
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.uc_visor_closed", run("payload " + NET + "ToggleUcVisorPayload"));
        host.run("tick 1");
        // Night Vision is set to 100 again while the helmet is worn, so after one tick it reads
        // exactly 100.
        assertEquals(100, host.player().getEffect(MobEffects.NIGHT_VISION).getDuration());
    }

    @Test
    void theTacticalHelmetsVisorTogglesAndTheHelmetComesOff() {
        host.run("wear head pilot_helmet:tactical_helmet");
        // A nested payload class is named by its binary name, with $.
        assertEquals("[Dev actionbar] msg.pilot_helmet.visor_open", run("payload cn.ixvemex.pilothelmet.ModNetwork$ToggleVisorPayload"));
        host.run("tick 1");
        assertTrue(host.player().hasEffect(MobEffects.NIGHT_VISION));
        host.run("payload cn.ixvemex.pilothelmet.ModNetwork$UnequipHelmetPayload");
        assertTrue(host.player().getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).isEmpty());
        // Taking the helmet off puts it in the inventory rather than dropping it.
        assertTrue(host.player().getInventory().contains(new net.minecraft.world.item.ItemStack(cn.ixvemex.pilothelmet.ModItems.TACTICAL_HELMET.get())));
    }

    @Test
    void aSeatSitsThePlayerOnItsAnchor() {
        // The place command takes a block, coordinates and a facing.
        host.run("place g_shift_hud_hud:linear_seat 0 0 3 north");
        host.run("use block 0 0 3");
        host.run("tick 1");
        // Using the seat mounts the player on a separate rider entity, not on the block itself.
        assertEquals("g_shift_hud_hud:linear_seat_rider", String.valueOf(host.player().getVehicle().getType()));
        // The seated player's feet are 0.80 above the seat block's base at y 0.
        assertEquals(0.80, host.player().getY(), 1.0E-6);
    }

    @Test
    void theAeTraderSellsTheThreeBlueprintsAndStays() {
        host.run("/summon g_shift_hud_hud:ae_company_trader 0 0 4");
        AeCompanyTraderEntity trader = (AeCompanyTraderEntity) host.player().level().getAllEntities().stream()
            .filter(e -> e instanceof AeCompanyTraderEntity).findFirst().orElseThrow();
        // Sixty-four emerald blocks pay for exactly one offer.
        host.run("give minecraft:emerald_block 64");
        // used, it opens its trades; the Penelope blueprint picked, the blocks pay for it and it is taken
        assertTrue(run("use entity g_shift_hud_hud:ae_company_trader").endsWith("CONSUME"));
        String menu = run("menu");
        assertTrue(menu.contains("Offer 0: 64 minecraft:emerald_block -> 1 g_shift_hud_hud:xi_gundam_blueprint (64 uses, 0 xp")
            && menu.contains("Offer 2: 64 minecraft:emerald_block -> 1 g_shift_hud_hud:unicorn_gundam_blueprint"), menu);
        // Offer 1 is the Penelope blueprint, between the Xi at 0 and the Unicorn at 2.
        assertTrue(run("offer 1").endsWith("result 1 g_shift_hud_hud:penelope_blueprint"));
        host.run("shift 2");
        host.player().closeContainer();
        // The bought blueprint ends up in inventory slot 8, and the hand that held the payment is
        // empty.
        assertEquals("1 g_shift_hud_hud:penelope_blueprint", host.player().getInventory().getItem(8).toString());
        assertTrue(host.player().getMainHandItem().isEmpty());
        // One use of the 64 the offer allows.
        assertEquals(1, trader.getOffers().get(1).getUses());
        // The trader does not despawn for distance, even with the large value passed here.
        assertFalse(trader.removeWhenFarAway(1000.0));
    }

    @Test
    void aDrawnSwordsSwingHitsTheSuitAheadAndStunsIt() {
        host.run("/summon g_shift_hud_hud:penelope 0 0 16");
        XiGundamEntity target = (XiGundamEntity) host.player().level().getAllEntities().stream()
            .filter(e -> e.getType().toString().equals("g_shift_hud_hud:penelope")).findFirst().orElseThrow();
        XiGundamEntity suit = board();
        host.run("payload " + NET + "GundamActionPayload 1");
        // Fifty ticks let the sword draw finish before the swing.
        host.run("tick 50");
        assertTrue(suit.isSwordMode());
        host.run("payload " + NET + "GundamActionPayload 6");
        host.run("tick 10");
        // One swing takes 600 of the target's 5000, leaving 4400.
        assertEquals(4400.0F, target.getDurability());
        assertTrue(StunSystem.isStunned(target));
    }

    @Test
    void fourExplosionsPutASuitDownAndADownSuitTakesNothing() {
        XiGundamEntity suit = board();
        for (int i = 0; i < 4; i++) {
            // each blast reaches the main box and several hitbox parts, and counts one hit
            assertFalse(DownSystem.isDown(suit));
            // The blast is just in front of the boarded suit, and each one adds one down hit.
            host.run("explode 0 2 5 4");
            host.run("tick 1");
        }
        // The fourth hit reaches the limit of four shown on the HUD.
        assertTrue(DownSystem.isDown(suit));
        float durability = suit.getDurability();
        host.run("explode 0 2 5 4");
        // While down, the suit takes no damage from the fifth blast.
        assertEquals(durability, suit.getDurability());
        host.run("tick 60");
        // The down state ends within 60 ticks.
        assertFalse(DownSystem.isDown(suit));
    }

    @Test
    void aRiderCannotGetOffButIsReleasedWithSlowFalling() {
        XiGundamEntity suit = board();
        // The suit keeps its rider, so stopRiding leaves the vehicle unchanged.
        host.player().stopRiding();
        assertEquals(suit, host.player().getVehicle());
        // Action 3 does release the rider.
        host.run("payload " + NET + "GundamActionPayload 3");
        assertNull(host.player().getVehicle());
        // The released rider gets 240 ticks of Slow Falling.
        assertEquals(240, host.player().getEffect(MobEffects.SLOW_FALLING).getDuration());
    }

    @Test
    void theUnicornCannotFlyAndTogglesNtd() {
        host.run("give g_shift_hud_hud:unicorn_gundam_controller");
        host.run("use item");
        host.run("ride g_shift_hud_hud:unicorn_gundam");
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.unicorn_no_flight", run("payload " + NET + "ToggleFlightPayload"));
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.unicorn_ntd_on", run("payload " + NET + "GundamActionPayload 10"));
        // After six ticks NTD can be switched back off.
        host.run("tick 6");
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.unicorn_ntd_off", run("payload " + NET + "GundamActionPayload 10"));
    }

    /**
     * Counts living entities only, so spent shots and killed mobs drop out of the count.
     */
    static long count(String type) {
        return host.player().level().getAllEntities().stream().filter(e -> e.getType().toString().equals(type) && e.isAlive()).count();
    }

    @Test
    void penelopeFiresItsArmBeamAndTransformsOnlyInFlight() {
        host.run("give g_shift_hud_hud:penelope_controller");
        host.run("use item");
        host.run("ride g_shift_hud_hud:penelope");
        PenelopeEntity suit = (PenelopeEntity) host.player().getVehicle();
        // Ten ticks clear the eight ticks after boarding during which actions are refused.
        host.run("tick 10");
        host.run("payload " + NET + "GundamActionPayload 9");
        host.run("tick 13");
        // The arm beam puts out two beam rifle shots within 13 ticks.
        assertEquals(2, count("g_shift_hud_hud:beam_rifle_shot"));
        host.run("tick 20");
        host.run("payload " + NET + "GundamActionPayload 8");
        host.run("tick 21");
        // On the ground the transform action does nothing.
        assertFalse(suit.isTransformed());
        host.run("payload " + NET + "ToggleFlightPayload");
        host.run("payload " + NET + "GundamActionPayload 8");
        host.run("tick 21");
        // Once flight is on, the same action transforms the suit within 21 ticks.
        assertTrue(suit.isTransformed());
    }

    @Test
    void funnelMissilesLaunchSixAndWaitForTheirCooldown() {
        board();
        host.run("payload " + NET + "GundamActionPayload 7");
        // Six missiles at once; the second call right after adds none while the cooldown runs, and
        // no tick passes in between.
        assertEquals(6, count("g_shift_hud_hud:homing_missile"));
        host.run("payload " + NET + "GundamActionPayload 7");
        assertEquals(6, count("g_shift_hud_hud:homing_missile"));
    }

    @Test
    void heldVulcansFireTwinShotsEveryTwoTicksNeverBackwardUntilReleased() {
        board();
        // The player's view turns backward while the suit still faces positive z.
        host.run("look 180 0");
        host.run("payload " + NET + "GundamActionPayload 12");
        host.run("tick 4");
        assertTrue(host.player().getLookAngle().z < -0.9, "looks backward");
        // Two shots every two ticks gives four shots in four ticks.
        assertEquals(4, count("g_shift_hud_hud:beam_rifle_shot"));
        // Every shot moves along positive z faster than 11 blocks a tick, the suit's front, not
        // along the backward look.
        assertTrue(host.player().level().getAllEntities().stream().filter(e -> e instanceof BeamRifleShotEntity).allMatch(e -> e.getDeltaMovement().z > 11.0));
        host.run("payload " + NET + "GundamActionPayload 13");
        host.run("tick 4");
        // No new shot appears in the four ticks after the release.
        assertEquals(4, count("g_shift_hud_hud:beam_rifle_shot"));
    }

    @Test
    void theUnicornMagnumChargesFiresAndKeepsItsInterval() {
        host.run("give g_shift_hud_hud:unicorn_gundam_controller");
        host.run("use item");
        host.run("ride g_shift_hud_hud:unicorn_gundam");
        UnicornGundamEntity suit = (UnicornGundamEntity) host.player().getVehicle();
        host.run("payload " + NET + "GundamActionPayload 14");
        // Charging for 70 ticks stops at 60 charge ticks.
        host.run("tick 70");
        assertEquals(60, suit.getChargeTicks());
        // The last field carries the 60 ticks of charge into the shot.
        host.run("payload " + NET + "FireRiflePayload 0 10 5 0 0 1 60");
        // The magazine of 5 drops to 4, and the charge is spent.
        assertEquals(4, suit.getRifleAmmo());
        assertEquals(0, suit.getChargeTicks());
        host.run("payload " + NET + "FireRiflePayload 0 10 5 0 0 1 0");
        // The interval holds back a second shot fired at once, so ammo stays at 4.
        assertEquals(4, suit.getRifleAmmo());
    }

    @Test
    void theLockMarkerLabelsTheLockedTarget() {
        board();
        host.run("/summon minecraft:zombie 0 0 30");
        host.run("payload " + NET + "LockKeyPayload false false");
        // The marker shows the lock and the distance, 30m for a zombie 30 blocks away.
        assertTrue(run("hud").contains("[hud] LOCK  30m"));
        host.run("payload " + NET + "LockKeyPayload true false");
        assertFalse(run("hud").contains("LOCK"));
    }

    @Test
    void theSettingsFilesSetTheHudModeAndTheUnicornsLockOpacity() {
        host.run("give g_shift_hud_hud:unicorn_gundam_controller");
        host.run("use item");
        host.run("ride g_shift_hud_hud:unicorn_gundam");
        host.run("/summon minecraft:zombie 0 0 30");
        host.run("payload " + NET + "LockKeyPayload false false");
        String hud = run("hud");
        // The Unicorn's settings file gives omni_display and a lock opacity of 0, so neither the
        // lock marker nor the speed unit shows.
        assertFalse(hud.contains("LOCK") || hud.contains("speed_unit"), hud);
        // The pilot leaves the Unicorn and boards a fresh Xi, which uses the client settings file.
        host.run("payload " + NET + "GundamActionPayload 3");
        board();
        // The Xi's HUD opens with flight off and a combat speed of 0.
        assertTrue(run("hud").startsWith("[hud] hud.g_shift_hud_hud.flight_off\n[hud] speed.g_shift_hud_hud.combat  0 hud.g_shift_hud_hud.speed_unit  M 0.00"));
    }

    @Test
    void inThirdPersonTheViewTurnsToTheLockTarget() {
        board();
        host.run("/summon minecraft:zombie 20 0 40");
        host.run("payload " + NET + "LockKeyPayload false false");
        host.run("hold none");
        host.run("key key.g_shift_hud_hud.toggle_view");
        // The view key switches the camera to third person.
        assertEquals(CameraType.THIRD_PERSON_BACK, Minecraft.getInstance().options.getCameraType());
        // the zombie is 26.6 degrees right of the suit's front as seen from the suit's centre, a little more from the seat's eye
        assertEquals(-30.6, Minecraft.getInstance().player.getYRot(), 0.1);
    }

    @Test
    void theLockKeyTappedLocksAndF8OpensTheAdjuster() {
        board();
        host.run("/summon minecraft:zombie 0 0 30");
        host.run("key key.g_shift_hud_hud.lock_on");
        host.run("tick");
        assertTrue(LockOnSystem.lockedTarget(host.player()) instanceof net.minecraft.world.entity.monster.Zombie);
        Minecraft minecraft = Minecraft.getInstance();
        // F8 goes through the keyboard handler directly, as a real key event would.
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), org.lwjgl.glfw.GLFW.GLFW_KEY_F8, 0, org.lwjgl.glfw.GLFW.GLFW_PRESS, 0);
        assertTrue(minecraft.screen instanceof cn.ixvemex.generated.gshifthudhud.client.PanoramicHudSettingsScreen, String.valueOf(minecraft.screen));
        // Closed so that later tests start without a screen.
        minecraft.setScreen(null);
    }

    @Test
    void inFirstPersonTheFrameSeesFromTheSeatTiltedByTheDash() {
        XiGundamEntity suit = board();
        host.run("tick");
        // The current and previous blends are both set to 1, so the blend is full at any partial
        // tick.
        suit.dashForwardBlend = suit.dashForwardBlendO = 1.0F;
        host.run("frame");
        net.minecraft.client.Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // A full dash tilts the camera 4 degrees further down than the player's pitch.
        assertEquals(host.player().getXRot() + 4.0F, camera.getXRot(), 0.01);
        // In first person the camera sits exactly at the seat's eye position.
        assertTrue(camera.getPosition().distanceTo(suit.getCockpitSeatEyePosition(Minecraft.getInstance().player, 1.0F)) < 1.0E-6);
    }

    @Test
    void inThirdPersonTheCameraStandsTwiceTheSuitsHeightBack() {
        XiGundamEntity suit = board();
        host.run("tick");
        Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        host.run("frame");
        net.minecraft.client.Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // The camera stands twice the suit's height away from the rider's eye.
        assertEquals(2.0 * suit.getBbHeight(), camera.getPosition().distanceTo(Minecraft.getInstance().player.getEyePosition(1.0F)), 1.0E-3);
    }

    @Test
    void aRifleShotPastTheMainBoxStrikesTheWingOfASuit() {
        // The target at x -7 stands beside the line of a shot fired straight along z.
        host.run("/summon g_shift_hud_hud:xi_gundam -7 0 50");
        XiGundamEntity target = (XiGundamEntity) host.player().level().getAllEntities().stream()
            .filter(e -> e instanceof XiGundamEntity && e.isAlive()).findFirst().orElseThrow();
        board();
        host.run("tick");
        // the shot passes 3.5 blocks beside the target's main box, through its left wing's hitbox part
        host.run("payload " + NET + "FireRiflePayload 0 20 8 0 0 1 0");
        host.run("tick 4");
        // The wing hit takes 600, the same as the sword swing: 5000 down to 4400.
        assertEquals(4400.0F, target.getDurability());
    }

    @Test
    void aVulcanShotStrikesAZombieForTen() {
        board();
        // the right-hand stream (0.42 right of the head, leaning out) meets the zombie 42 blocks down a 33.5-degree look
        host.run("/summon minecraft:zombie 0.75 0 41.2");
        net.minecraft.world.entity.LivingEntity zombie = (net.minecraft.world.entity.LivingEntity) host.player().level().getAllEntities().stream()
            .filter(e -> e instanceof net.minecraft.world.entity.monster.Zombie && e.isAlive()).findFirst().orElseThrow();
        host.run("look 0 33.5");
        host.run("payload " + NET + "GundamActionPayload 12");
        // Ticks until the zombie's health changes, at most 10.
        for (int i = 0; i < 10 && zombie.getHealth() == 20.0F; i++) {
            host.run("tick");
        }
        host.run("payload " + NET + "GundamActionPayload 13");
        // Exactly one shot lands, for half of the zombie's 20 health.
        assertEquals(10.0F, zombie.getHealth());
    }

    @Test
    void usingAPilotHelmetPutsItOnThenWaitsSixTicks() {
        host.run("give g_shift_hud_hud:uc_pilot_helmet");
        host.run("use item");
        // Using a pilot helmet puts it straight on the head.
        assertTrue(host.player().getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).is(cn.ixvemex.generated.gshifthudhud.common.ModItems.UC_PILOT_HELMET.get()));
        host.run("wear head minecraft:air");
        host.run("give g_shift_hud_hud:uc_pilot_helmet");
        // A second use within six ticks only passes.
        assertEquals("Dev use item: PASS", run("use item")); // on cooldown the game does not use the item
        host.run("tick 6");
        host.run("use item");
        // After the wait the helmet goes on, and the hand is empty.
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    @Test
    void theFullBurstsMissilesStrikeTheLockedZombie() {
        board();
        // The zombie 100 blocks out is locked so the full burst has a target.
        host.run("/summon minecraft:zombie 0 0 100");
        host.run("payload " + NET + "LockKeyPayload false false");
        host.run("payload " + NET + "GundamActionPayload 0");
        // Up to 70 ticks for the burst's missiles to kill the zombie.
        for (int i = 0; i < 70 && count("minecraft:zombie") > 0; i++) {
            host.run("tick");
        }
        assertEquals(0, count("minecraft:zombie"));
    }

    @Test
    void aWreckedSuitDropsItsControllerAndIsGone() {
        host.run("/summon g_shift_hud_hud:xi_gundam 1000 0 1000");
        // two blasts of power 300 (over 4000 each), far from the player
        host.run("explode 1000 2 1000 300");
        host.run("tick");
        host.run("explode 1000 2 1000 300");
        // Twenty-one more ticks let the wrecked suit vanish and leave its controller as a dropped
        // item.
        host.run("tick 21");
        assertEquals(0, count("g_shift_hud_hud:xi_gundam"));
        assertTrue(host.player().level().getAllEntities().stream().anyMatch(e -> e instanceof net.minecraft.world.entity.item.ItemEntity item
            && item.isAlive() && item.getItem().is(cn.ixvemex.generated.gshifthudhud.common.ModItems.XI_GUNDAM_CONTROLLER.get())));
    }

    @Test
    void aBlastThroughPenelopesLastThousandPurgesItsArmourIntoOdysseus() {
        host.run("/summon g_shift_hud_hud:penelope 2000 0 2000");
        PenelopeEntity suit = (PenelopeEntity) host.player().level().getAllEntities().stream()
            .filter(e -> e instanceof PenelopeEntity && e.isAlive()).findFirst().orElseThrow();
        host.run("explode 2000 2 2000 300");
        // Durability stops at 1000 instead of falling further, and the armour purge starts.
        assertEquals(1000.0F, suit.getDurability());
        assertTrue(suit.isArmorPurging());
        host.run("tick 15");
        // Fifteen ticks after the purge starts the suit is Odysseus.
        assertTrue(suit.isOdysseus());
        // Odysseus: four fifths of the size, no flight
        assertEquals(26.0F, suit.getBbHeight(), 0.01F);
        host.run("ride g_shift_hud_hud:penelope");
        host.run("payload " + NET + "ToggleFlightPayload");
        assertFalse(suit.isFlying());
    }

    @Test
    void anAeTraderComesToAPlayerNearAVillage() {
        host.run("goto 3000 0 3000");
        // Block 3000 divided by 16 is 187.5, so the village chunk is 187 on both axes.
        host.run("newchunk 187 187 minecraft:village");
        // one in twelve every 200 ticks, then a spot within the village chunk among 24 tries
        for (int i = 0; i < 300 && host.player().level().getAllEntities().stream().noneMatch(e -> e instanceof AeCompanyTraderEntity); i++) {
            // Up to 300 rounds of 200 ticks.
            host.run("tick 200");
        }
        AeCompanyTraderEntity trader = (AeCompanyTraderEntity) host.player().level().getAllEntities().stream()
            .filter(e -> e instanceof AeCompanyTraderEntity).findFirst().orElseThrow();
        // Chunk 187 covers blocks 2992 up to but not including 3008, so the trader must stand
        // inside that chunk.
        assertTrue(trader.getX() >= 2992 && trader.getX() < 3008 && trader.getZ() >= 2992 && trader.getZ() < 3008, trader.position().toString());
    }

    @Test
    void aBlockIsRefusedForEightTicksAfterBoarding() {
        XiGundamEntity suit = board();
        host.run("tick");
        // A block within the first eight ticks after boarding is ignored.
        host.run("payload " + NET + "GundamActionPayload 4");
        assertFalse(suit.isBlocking());
        host.run("tick 8");
        host.run("payload " + NET + "GundamActionPayload 4");
        // After eight ticks the same action starts a block.
        assertTrue(suit.isBlocking());
        // Action 5 ends the block.
        host.run("payload " + NET + "GundamActionPayload 5");
        assertFalse(suit.isBlocking());
    }

    @Test
    void theUnicornsAutoAttackWorksOnlyInNtdAndShootsTheLockTarget() {
        host.run("give g_shift_hud_hud:unicorn_gundam_controller");
        host.run("use item");
        host.run("ride g_shift_hud_hud:unicorn_gundam");
        // Outside NTD the auto-attack action prints nothing.
        assertEquals("", run("payload " + NET + "GundamActionPayload 11"));
        host.run("payload " + NET + "GundamActionPayload 10");
        // Six ticks after switching NTD on, as in the NTD test.
        host.run("tick 6");
        host.run("/summon minecraft:zombie 0 0 25");
        host.run("payload " + NET + "LockKeyPayload false false");
        // In NTD, with the zombie locked, the auto-attack switches on.
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.unicorn_auto_on", run("payload " + NET + "GundamActionPayload 11"));
        for (int i = 0; i < 40 && count("minecraft:zombie") > 0; i++) {
            host.run("tick");
        }
        // The auto-attack kills the locked zombie within 40 ticks.
        assertEquals(0, count("minecraft:zombie"));
    }

    @Test
    void aRiderCannotSwapHandsOrTossAndTakesNoFallDamage() {
        board();
        host.run("give minecraft:stick");
        // While riding, the player cannot swap hands or toss the stick.
        assertEquals("Dev could not swap hands", run("swap"));
        assertTrue(run("toss").startsWith("Dev could not toss"));
        // A rider takes no damage from a 30-block fall.
        assertTrue(run("fall 30").startsWith("Dev fell 30 blocks: no damage"));
    }

    @Test
    void aPilotSuitWithoutHelmetIsWarnedAndBothTogetherKeepTheGForceOff() {
        XiGundamEntity suit = board();
        host.run("wear chest g_shift_hud_hud:xi_pilot_suit");
        StringBuilder told = new StringBuilder();
        for (int i = 1; i <= 41; i++) {
            // Each move puts the suit one block further along z from 5.5, at a velocity of 1, for
            // 41 ticks. With the suit worn but no helmet, the warning names the missing helmet.
            host.run("payload " + NET + "GundamMovePayload " + suit.getId() + " 0 0 " + (5.5 + i) + " 0 0 0 0 1");
            told.append(run("tick"));
        }
        assertTrue(told.toString().contains("g_force_warning[message.g_shift_hud_hud.g_force_missing_helmet]"), told.toString());
        host.run("wear head pilot_helmet:tactical_helmet");
        // Effects are removed so only what the next tick gives is checked.
        host.player().removeAllEffects();
        host.run("payload " + NET + "GundamMovePayload " + suit.getId() + " 0 0 48 0 0 0 0 1");
        host.run("tick");
        assertFalse(host.player().hasEffect(MobEffects.CONFUSION));
        // Health is restored because the G-force ticks above may have hurt the player.
        host.player().setHealth(host.player().getMaxHealth());
    }

    @Test
    void theVisorKeysToggleTheWornHelmetsVisor() {
        host.run("wear head pilot_helmet:tactical_helmet");
        // The tactical helmet's own key opens its visor.
        assertTrue(run("key key.pilot_helmet.toggle_visor").contains("[Dev actionbar] msg.pilot_helmet.visor_open"));
        host.run("wear head g_shift_hud_hud:penelope_pilot_helmet");
        // With the Penelope helmet on, the UC visor key toggles it and reports the Penelope
        // message.
        assertTrue(run("key key.g_shift_hud_hud.toggle_uc_visor").contains("[Dev actionbar] message.g_shift_hud_hud.penelope_visor_open"));
    }
    @Test
    void aLockDropsWhenItsTargetDiesOrGoesBeyond512Blocks() {
        host.run("/summon minecraft:zombie 0 0 30");
        host.run("payload " + NET + "LockKeyPayload false false");
        // Killing the target drops the lock on the next tick.
        host.run("/kill @e[type=minecraft:zombie]");
        host.run("tick");
        assertNull(LockOnSystem.data(host.player()).lockedTarget());
        host.run("/summon minecraft:zombie 0 0 30");
        host.run("payload " + NET + "LockKeyPayload false false");
        // Moved to z 600, beyond 512 blocks, the target loses its lock too.
        LockOnSystem.lockedTarget(host.player()).teleportTo(0, 0, 600);
        host.run("tick");
        assertNull(LockOnSystem.data(host.player()).lockedTarget());
        // The client's copy of the lock is cleared as well.
        assertNull(cn.ixvemex.generated.gshifthudhud.client.ClientLockState.lockedTargetId());
    }

    @Test
    void aDyingSuitIsTooLateToRepairAndAFullRepairInCreativeRestoresPenelopeWithoutWear() {
        host.run("/summon g_shift_hud_hud:xi_gundam 2500 0 2500");
        host.run("explode 2500 2 2500 300");
        host.run("tick");
        host.run("explode 2500 2 2500 300");
        host.run("give g_shift_hud_hud:gundam_repair_tool");
        // After two power-300 blasts the suit is dying, and a repair comes too late.
        assertTrue(run("use entity g_shift_hud_hud:xi_gundam").startsWith("[Dev actionbar] message.g_shift_hud_hud.repair_too_late"));
        host.run("/summon g_shift_hud_hud:penelope 2600 0 2600");
        PenelopeEntity suit = (PenelopeEntity) host.player().level().getAllEntities().stream()
            .filter(e -> e instanceof PenelopeEntity && e.isAlive()).findFirst().orElseThrow();
        host.run("explode 2600 2 2600 300");
        host.run("tick 15");
        assertTrue(suit.isOdysseus());
        host.run("/gamemode creative");
        // Eight repairs of up to 500 each add at most 4000 to the suit's 1000.
        for (int i = 0; i < 8; i++) {
            host.run("use entity g_shift_hud_hud:penelope");
        }
        host.run("/gamemode survival");
        // The repairs bring the suit back from Odysseus to Penelope.
        assertFalse(suit.isOdysseus());
        // In creative the uses put no wear on the tool.
        assertEquals(0, host.player().getMainHandItem().getDamageValue());
    }

    @Test
    void anOccupiedSeatIgnoresAClickAndABrokenSeatDropsItsRider() {
        host.run("place g_shift_hud_hud:unicorn_linear_seat 0 0 3 north");
        host.run("use block 0 0 3");
        host.run("join Ann");
        host.run("use block 0 0 3");
        assertNull(host.player().getVehicle());
        host.run("leave Ann");
        host.run("tick");
        // Once the second player has left and a tick has passed, the test player is seated.
        assertTrue(host.player().getVehicle() instanceof cn.ixvemex.generated.gshifthudhud.common.LinearSeatRiderEntity);
        host.run("break 0 0 3");
        host.run("tick");
        // Breaking the seat block dismounts its rider.
        assertNull(host.player().getVehicle());
    }
    /**
     * The same raw F8 press as in the lock-key test.
     */
    static void pressF8() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), org.lwjgl.glfw.GLFW.GLFW_KEY_F8, 0, org.lwjgl.glfw.GLFW.GLFW_PRESS, 0);
    }

    @Test
    void theAdjustersOtherSettingsLetTheLockKeyTakeAFriendlyMobAndSaveIt() throws java.io.IOException {
        board();
        host.run("/summon minecraft:cow 0 0 30");
        pressF8();
        // the panel is taller than the window: scrolled down to its buttons, "open other settings", then "lock friendly mobs"
        host.run("scroll 300 100 -1");
        host.run("click widget 16");
        assertTrue(run("click widget 8").contains("[screen] debug.g_shift_hud_hud.lock_friendly_mobs[options.on]"));
        // The choice is written to the client settings file at once.
        assertTrue(Files.readString(config.resolve("g_shift_hud_hud-client.properties")).contains("lockFriendlyMobs=true"));
        host.run("screen close");
        host.run("key key.g_shift_hud_hud.lock_on");
        host.run("tick");
        // With friendly mobs allowed, the lock key takes the cow ahead.
        assertTrue(LockOnSystem.lockedTarget(host.player()) instanceof net.minecraft.world.entity.animal.Cow);
        pressF8();
        // The same clicks turn the setting off again, so later tests see the default.
        host.run("scroll 300 100 -1");
        host.run("click widget 16");
        host.run("click widget 8");
        host.run("screen close");
    }

    @Test
    void theUnicornsF8OpensItsOwnAdjusterWhoseLockOpacityShowsTheMarker() throws java.io.IOException {
        host.run("give g_shift_hud_hud:unicorn_gundam_controller");
        host.run("use item");
        host.run("ride g_shift_hud_hud:unicorn_gundam");
        host.run("/summon minecraft:zombie 0 0 30");
        host.run("payload " + NET + "LockKeyPayload false false");
        pressF8();
        assertTrue(Minecraft.getInstance().screen instanceof cn.ixvemex.generated.gshifthudhud.client.UnicornAdjusterScreen);
        // Sets the lock opacity slider to 1.0.
        host.run("click widget 7 1.0");
        assertTrue(Files.readString(config.resolve("g_shift_hud_hud-unicorn.properties")).contains("lockOpacity=1.0"));
        host.run("screen close");
        // With full opacity the Unicorn's lock marker shows.
        assertTrue(run("hud").contains("[hud] LOCK  30m"));
        pressF8();
        // Back to 0, the value written at start-up, for the tests that follow.
        host.run("click widget 7 0.0");
        host.run("screen close");
    }
    @Test
    void usingAnEmptySuitBoardsItSneakingPassesAndItsStateIsSaved() {
        host.run("give g_shift_hud_hud:xi_gundam_controller");
        host.run("use item");
        host.run("sneak on");
        // Sneaking while using the suit only passes and does not board it.
        assertEquals("Dev use entity g_shift_hud_hud:xi_gundam: PASS", run("use entity g_shift_hud_hud:xi_gundam"));
        host.run("sneak off");
        // Using an empty suit without sneaking boards it.
        host.run("use entity g_shift_hud_hud:xi_gundam");
        assertTrue(host.player().getVehicle() instanceof XiGundamEntity);
        host.run("payload " + NET + "ToggleFlightPayload");
        host.run("payload " + NET + "GundamActionPayload 2");
        host.run("payload " + NET + "FireRiflePayload 0 10 5 0 0 1 0");
        host.run("payload " + NET + "GundamActionPayload 3");
        host.run("reload g_shift_hud_hud:xi_gundam");
        XiGundamEntity loaded = (XiGundamEntity) host.player().level().getAllEntities().stream()
            .filter(e -> e instanceof XiGundamEntity && e.isAlive()).findFirst().orElseThrow();
        assertTrue(loaded.isFlying());
        assertEquals(2, loaded.getSpeedLevel());
        // The reloaded suit keeps flight, speed level 2 and 14 of its 15 rounds after one shot.
        assertEquals(14, loaded.getRifleAmmo());
    }

    @Test
    void thePilotGearShowsItsTooltipsAndTheTacticalHelmetGivesOneArmour() {
        host.run("give g_shift_hud_hud:uc_pilot_helmet");
        assertTrue(run("tooltip").endsWith("tooltip.g_shift_hud_hud.uc_helmet.visor_key\n[tooltip] tooltip.g_shift_hud_hud.pilot_protection"));
        host.run("give pilot_helmet:tactical_helmet");
        assertTrue(run("tooltip").endsWith("[tooltip] tooltip.pilot_helmet.quick_equip\n[tooltip] tooltip.pilot_helmet.night_vision\n[tooltip] tooltip.pilot_helmet.visor_key"));
        host.run("wear head pilot_helmet:tactical_helmet");
        assertEquals(1, host.player().getArmorValue());
    }

    @Test
    void aPilotWhoDiesIsReleasedFromHisSuit() {
        board();
        host.run("die");
        assertNull(host.player().getVehicle());
        host.run("respawn");
    }

    @Test
    void aMoveOfMoreThan59BlocksIsDropped() {
        XiGundamEntity suit = board();
        // A jump from z 5.5 to 70 is 64.5 blocks, over the limit, so it is dropped.
        host.run("payload " + NET + "GundamMovePayload " + suit.getId() + " 0 0 70 0 0 0 0 0");
        assertEquals(5.5, suit.getZ(), 1.0E-6);
        // A move to 50 is 44.5 blocks and is applied.
        host.run("payload " + NET + "GundamMovePayload " + suit.getId() + " 0 0 50 0 0 0 0 0");
        assertEquals(50.0, suit.getZ(), 1.0E-6);
    }
    @Test
    void aPlayerOnFootHurtsASuitWithoutCountingTowardDownButItsOwnPilotCannot() {
        XiGundamEntity suit = board();
        // While riding, the pilot's attack on his own suit does nothing.
        host.run("attack g_shift_hud_hud:xi_gundam");
        assertEquals(5000.0F, suit.getDurability());
        // Leaves the suit so the next attack comes from a player on foot.
        host.run("payload " + NET + "GundamActionPayload 3");
        host.run("attack g_shift_hud_hud:xi_gundam");
        assertTrue(suit.getDurability() < 5000.0F);
        // Hits from a player on foot do not count toward the down state.
        assertEquals(0, DownSystem.hitCount(suit));
    }

    @Test
    void theRifleFiresFifteenRoundsThenReloadsFor100Ticks() {
        XiGundamEntity suit = board();
        // Fifteen shots eight ticks apart empty the magazine.
        for (int i = 0; i < 15; i++) {
            host.run("payload " + NET + "FireRiflePayload 0 10 5 0 0 1 0");
            host.run("tick 8");
        }
        // Counted from the fifteenth round, this makes 8 + 91 = 99 ticks with ammo still 0, and
        // the refill comes at the 100th.
        host.run("payload " + NET + "FireRiflePayload 0 10 5 0 0 1 0");
        host.run("tick 91");
        assertEquals(0, suit.getRifleAmmo());
        host.run("tick");
        assertEquals(15, suit.getRifleAmmo());
    }
    @Test
    void theLockKeyTakesASuitBeforeANearerMobThenCyclesToTheMob() {
        host.run("/summon minecraft:zombie 0 0 20");
        host.run("/summon g_shift_hud_hud:xi_gundam 0 0 80");
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.locked_target[entity.g_shift_hud_hud.xi_gundam]", run("payload " + NET + "LockKeyPayload false false"));
        assertEquals("[Dev actionbar] message.g_shift_hud_hud.locked_target[entity.minecraft.zombie]", run("payload " + NET + "LockKeyPayload false false"));
    }
    @Test
    void thePilotOfADownSuitCannotAttackOrUseAnything() {
        XiGundamEntity suit = board();
        host.run("/summon minecraft:zombie -10 0 0");
        for (int i = 0; i < 4; i++) {
            host.run("explode 0 2 5 4");
            host.run("tick 1");
        }
        assertTrue(DownSystem.isDown(suit));
        // The pilot of a down suit cannot attack, so the zombie keeps its 20 health.
        host.run("attack minecraft:zombie");
        assertEquals(20.0F, ((net.minecraft.world.entity.LivingEntity) host.player().level().getAllEntities().stream()
            .filter(e -> e instanceof net.minecraft.world.entity.monster.Zombie).findFirst().orElseThrow()).getHealth());
        host.run("give g_shift_hud_hud:uc_pilot_helmet");
        // Using an item fails as well.
        assertEquals("Dev use item: FAIL", run("use item"));
    }

    @Test
    void aLockSurvivesThePlayersDeath() {
        host.run("/summon minecraft:zombie 0 0 30");
        host.run("payload " + NET + "LockKeyPayload false false");
        host.run("die");
        host.run("respawn");
        // The lock survives death and respawn.
        assertTrue(LockOnSystem.lockedTarget(host.player()) instanceof net.minecraft.world.entity.monster.Zombie);
    }
    @Test
    void theMagnumsLastMagazineSpentReloadsFor300TicksThenAllThreeAreBack() {
        host.run("give g_shift_hud_hud:unicorn_gundam_controller");
        host.run("use item");
        host.run("ride g_shift_hud_hud:unicorn_gundam");
        UnicornGundamEntity suit = (UnicornGundamEntity) host.player().getVehicle();
        // fired every tick until the third magazine is spent (15 rounds, a 20-tick interval, two 40-tick reloads)
        for (int i = 0; i < 600; i++) {
            host.run("payload " + NET + "FireRiflePayload 0 10 5 0 0 1 0");
            if (suit.getMagazines() == 0) {
                break;
            }
            host.run("tick");
        }
        // Spending the last magazine starts a 300-tick reload.
        assertEquals(300, suit.getRifleReloadTicks());
        host.run("tick 300");
        assertEquals(3, suit.getMagazines());
        // After it, all three magazines are back, with 5 rounds loaded.
        assertEquals(5, suit.getRifleAmmo());
    }

    @Test
    void theInventoryKeyOpensTheInventoryOnFootButNotWhileRiding() {
        host.run("key key.inventory");
        assertTrue(Minecraft.getInstance().screen instanceof net.minecraft.client.gui.screens.inventory.InventoryScreen);
        host.run("screen close");
        board();
        // E is also the full burst key: the burst goes out, the inventory stays shut
        host.run("key key.inventory");
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void aClosedVisorHidesTheWearersHeadOnlyWhileHeIsDrawn() {
        var model = ((net.minecraft.client.renderer.entity.player.PlayerRenderer) Minecraft.getInstance().getEntityRenderDispatcher()
            .getRenderer(Minecraft.getInstance().player)).getModel();
        List<Boolean> headShown = new java.util.ArrayList<>();
        // The listener runs at the lowest priority and skips cancelled events, so it sees the head
        // flags after the mod's handlers have set them for this draw.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.LOWEST, false,
            net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre.class, e -> headShown.add(model.head.visible && model.hat.visible));
        // no visor data: closed
        host.run("wear head pilot_helmet:tactical_helmet");
        // With no visor data the tactical helmet counts as closed.
        host.run("draw Dev");
        host.run("wear head g_shift_hud_hud:uc_pilot_helmet");
        host.run("draw Dev");
        host.run("payload " + NET + "ToggleUcVisorPayload");
        host.run("draw Dev");
        // The closed tactical helmet and the closed UC helmet hide the head; the opened UC visor
        // shows it.
        assertEquals(List.of(false, false, true), headShown);
        // After drawing, the model's head flags are on again.
        assertTrue(model.head.visible && model.hat.visible);
    }

    @Test
    void aJetManeuverOffTheGroundBurnsFuelAndTheGroundRefillsIt() {
        XiGundamEntity suit = board();
        // Lifts the suit to y 20, off the ground.
        host.run("payload " + NET + "GundamMovePayload " + suit.getId() + " 0 20 5.5 0 0 0 0 0");
        // a side dash burns 1.15 a tick
        host.run("payload " + NET + "JetJumpPayload 4");
        host.run("tick 10");
        // Ten ticks at 1.15 burn 11.5, leaving 88.5 of 100.
        assertEquals(88.5F, suit.getJetFuel(), 1.0E-3F);
        // back down and a step into the stone under it: landed
        host.run("place minecraft:stone 0 -1 5");
        host.run("payload " + NET + "GundamMovePayload " + suit.getId() + " 0 0 5.5 0 0 0 0 0");
        host.run("payload " + NET + "GundamMovePayload " + suit.getId() + " 0 -0.5 5.5 0 0 0 0 0");
        host.run("tick");
        host.run("break 0 -1 5");
        // Touching down refills the fuel to the full 100.
        assertEquals(100.0F, suit.getJetFuel());
    }

    /** The vanilla HUD layers left to draw: those whose Pre no listener cancelled. */
    static final List<String> drawnLayers = new java.util.ArrayList<>();

    @Test
    void ridingHidesTheVanillaHudLayers() {
        // The listener also receives cancelled events, and records them as empty names.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.LOWEST, true,
            net.neoforged.neoforge.client.event.RenderGuiLayerEvent.Pre.class, e -> drawnLayers.add(e.isCanceled() ? "" : e.getName().getPath()));
        host.run("hud");
        // On foot, eight vanilla layers are drawn.
        assertEquals(8, drawnLayers.stream().filter(name -> !name.isEmpty()).count(), drawnLayers.toString());
        drawnLayers.clear();
        board();
        host.run("hud");
        // While riding, all eight layers are cancelled.
        assertEquals(List.of("", "", "", "", "", "", "", ""), drawnLayers);
    }

    @Test
    void aRifleHitShowsTheHitMarkerForNineClientTicks() {
        board();
        host.run("/summon minecraft:zombie 0 0 30");
        // four marks around the crosshair
        host.run("payload " + NET + "FireRiflePayload 0 1 8 0 0 1 0");
        host.run("tick 4");
        // The hit marker is four fills in that colour around the crosshair.
        assertEquals(4, run("hud fills").lines().filter(line -> line.startsWith("[hud] fill FFFFF06A at ")).count());
        host.run("hold none 9");
        // The marker is gone after nine client ticks.
        assertFalse(run("hud fills").contains("FFF06A at"));
    }
}
