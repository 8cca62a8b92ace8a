/*
 * Drives one shared Host through text commands such as select, give, key, use item, payload and
 * tick, then checks the held stack's data components, the player's attachments, the open client
 * screen and nearby entities for the portal guns, laser and plasma weapons, surgery tables,
 * coordinate screen and generated_mod's screens. The host starts once for the whole class, so
 * inventory, cooldowns, placed blocks and joined players carry over from test to test. Tests
 * therefore use their own hotbar slots and far-apart coordinates, discard what they spawn, and
 * switch back to Dev after joining another player. host.run returns output lines that are compared
 * as exact strings, with raw translation keys and bracketed arguments.
 */
package cn.lanvovik.portal_gun_mod_1785071291;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.portal_gun_mod_1785071291.component.ModAttachments;
import cn.lanvovik.portal_gun_mod_1785071291.component.ModDataComponents;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportProjectile;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The portal guns: energy, the refill key, the shot. */
class PortalGunTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // The @TempDir given to a static @BeforeAll method lives for the whole class, so every
        // test works in one world.
        host = Host.start(dir, true);
    }

    @Test
    void emptyGunRefusesThenRefillKeyUsesOneFluidAndTheShotCostsOne() {
        // Slot 0 gets four fluid and slot 1 gets the gun, so the refill key has to find the fluid
        // outside the selected slot.
        host.run("select 0");
        host.run("give portal_gun_mod_1785071291:teleport_fluid 4");
        host.run("select 1");
        host.run("give portal_gun_mod_1785071291:portal_gun_prime");
        // A fresh gun has no energy, so the first use fails with the no_energy_new message and
        // fires nothing.
        assertEquals(List.of("[Dev actionbar] item.portal_gun_mod_1785071291.portal_gun.no_energy_new", "Dev use item: FAIL"), host.run("use item"));
        // The refill key uses one fluid: slot 0 drops from 4 to 3, and the shot after it leaves 19
        // energy from the 20 that the creative refill test also reads.
        List<String> out = host.run("key key.portal_gun_mod_1785071291.refill_fluid");
        assertTrue(out.contains("[Dev actionbar] item.portal_gun_mod_1785071291.teleport_fluid.refilled"), out.toString());
        assertEquals(3, host.player().getInventory().getItem(0).getCount());
        assertEquals(List.of("Dev use item: CONSUME"), host.run("use item"));
        assertEquals(19, host.player().getMainHandItem().get(ModDataComponents.ENERGY.get()));
        // Exactly one projectile within 8 blocks shows that the CONSUME result came with a single
        // shot.
        assertEquals(1, host.player().serverLevel().getEntitiesOfClass(TeleportProjectile.class, host.player().getBoundingBox().inflate(8)).size());
    }

    /** Gives a gun into the slot and fills it with the refill key from one fluid. */
    static void armed(int slot, String gun, String fluid) {
        // Give goes into the selected slot, as the count check on slot 0 in the first test shows.
        // The gun lands in slot, the fluid in slot + 1, and slot is selected again so the refill
        // key fills the gun in the main hand. Any slot at or above 8 here puts the fluid past the
        // hotbar slot numbers that the other tests use.
        host.run("select " + slot);
        host.run("give portal_gun_mod_1785071291:" + gun);
        host.run("select " + (slot + 1));
        host.run("give portal_gun_mod_1785071291:" + fluid);
        host.run("select " + slot);
        host.run("key key.portal_gun_mod_1785071291.refill_fluid");
    }

    @Test
    void confirmedCoordinatesGoOnTheGunAndItsPortalSendsThePlayerThere() {
        armed(3, "portal_gun_evil_morty", "golden_teleport_fluid");
        // The first three numbers become the gun's target x, y and z: COORD_X reads 300, and the
        // shot lands the player near 300.5, -60, 40.5. The false flag is the one that the
        // random-portal test sets to true.
        host.run("payload cn.lanvovik.portal_gun_mod_1785071291.network.payload.UpdateCoordinatesPayload 300 -60 40 0 false 140");
        assertEquals(300, host.player().getMainHandItem().get(ModDataComponents.COORD_X.get()));
        // A stone block under the standing spot, with pitch 90 looking straight down, makes the
        // shot hit right at the player's feet, so the portal opens where the player already
        // stands.
        host.run("place minecraft:stone 0 -61 60");
        host.run("goto 0.5 -60 60.5");
        host.run("look 0 90");
        host.run("use item");
        // Five ticks let the projectile land and the portal move the player. The check allows 3
        // blocks around the target's centre.
        host.run("tick 5");
        assertTrue(host.player().position().distanceTo(new net.minecraft.world.phys.Vec3(300.5, -60, 40.5)) < 3, host.player().position().toString());
    }

    @Test
    void poweredJammerStopsTheGun() {
        // The jammer sits 5.5 blocks north of the player, and the redstone block next to it powers
        // it.
        host.run("goto 40.5 -60 45.5");
        host.run("place portal_gun_mod_1785071291:sub_aether_jammer 40 -60 40");
        host.run("place minecraft:redstone_block 41 -60 40");
        armed(5, "portal_gun", "teleport_fluid");
        // The plain portal_gun refuses with the jammed message, while the evil_morty gun below
        // still fires next to the same powered jammer.
        assertEquals(List.of("[Dev actionbar] block.portal_gun_mod_1785071291.sub_aether_jammer.jammed", "Dev use item: FAIL"), host.run("use item"));
        armed(5, "portal_gun_evil_morty", "golden_teleport_fluid");
        assertEquals(List.of("Dev use item: CONSUME"), host.run("use item"));
        // Discards the shot and then the power source, so neither this projectile nor a live
        // jammer affects later tests near this spot.
        host.player().serverLevel().getEntitiesOfClass(TeleportProjectile.class, host.player().getBoundingBox().inflate(8)).forEach(e -> e.discard());
        host.run("place minecraft:air 41 -60 40");
    }

    @Test
    void surgeryTableLaysThePlayerDownForTheShieldImplantUntilHeSneaks() {
        host.run("select 7");
        host.run("give portal_gun_mod_1785071291:surgery_table");
        host.run("goto 80.5 -60 78.5");
        host.run("look 0 0");
        // The first use puts the held table down. The second use of the same spot lays the player
        // on it, which sets the SurgeryLying attachment.
        host.run("use block 80 -61 80");
        host.run("use block 80 -61 80");
        assertTrue(host.player().getData(ModAttachments.getSurgeryLying().get()));
        host.run("key key.portal_gun_mod_1785071291.surgery");
        assertTrue(net.minecraft.client.Minecraft.getInstance().screen instanceof cn.lanvovik.portal_gun_mod_1785071291.gui.SurgeryScreen);
        // The implant payload succeeds only with the implant item in the inventory and the player
        // lying down, and it sets shield energy to 100.
        host.run("give portal_gun_mod_1785071291:energy_shield_implant");
        assertEquals(List.of("[Dev actionbar] block.portal_gun_mod_1785071291.surgery_table.implanted"),
            host.run("payload cn.lanvovik.portal_gun_mod_1785071291.network.payload.SurgeryImplantPayload energy_shield_implant"));
        assertEquals(100, host.player().getData(ModAttachments.getShieldEnergy().get()));
        host.run("screen close");
        // Two ticks of sneaking take the player off the table, and the lying flag clears.
        host.run("sneak on");
        host.run("tick 2");
        host.run("sneak off");
        assertFalse(host.player().getData(ModAttachments.getSurgeryLying().get()));
    }

    @Test
    void coordinateScreenConfirmWritesTheTypedTargetOnTheGun() {
        host.run("select 8");
        host.run("give portal_gun_mod_1785071291:portal_gun_jr");
        host.run("key key.portal_gun_mod_1785071291.open_coordinate_gui");
        var screen = net.minecraft.client.Minecraft.getInstance().screen;
        assertTrue(screen instanceof cn.lanvovik.portal_gun_mod_1785071291.gui.CoordinateScreen, String.valueOf(screen));
        // Widget 0 is the field that COORD_X reads back, since typing 77 there ends as 77 on the
        // gun.
        host.run("click widget 0");
        host.run("type 77");
        // Button labels come out as raw translation keys, so the loop matches the confirm key
        // text. If no child matches, get throws and the test fails.
        int confirm = 0;
        while (!(screen.children().get(confirm) instanceof net.minecraft.client.gui.components.Button button
            && button.getMessage().getString().equals("screen.portal_gun_mod_1785071291.confirm"))) {
            confirm++;
        }
        host.run("click widget " + confirm);
        assertEquals(77, host.player().getMainHandItem().get(ModDataComponents.COORD_X.get()));
    }

    @Test
    void laserDamageKeySetsTheNextStepOnTheServer() {
        host.run("select 6");
        host.run("give portal_gun_mod_1785071291:laser_gun");
        // The first press sets the laser to 10 damage, and the actionbar message carries that
        // number as its argument.
        assertTrue(host.run("key key.portal_gun_mod_1785071291.set_laser_damage").contains("[Dev actionbar] item.portal_gun_mod_1785071291.laser_gun.damage_set[10]"));
        assertEquals(10, host.player().getMainHandItem().get(ModDataComponents.LASER_DAMAGE.get()));
    }

    /** A zombie summoned at x z, 6 blocks ahead of where the player stands looking south. */
    static net.minecraft.world.entity.monster.Zombie zombieAhead(int x, int z) {
        // Yaw 0 faces south (+z), so the zombie at z + 6 stands straight ahead. The 1×3×1 box
        // around it finds that zombie, and get(0) throws if the summon made none.
        host.run("goto " + x + ".5 -60 " + z + ".5");
        host.run("look 0 0");
        host.run("/summon minecraft:zombie " + x + ".5 -60 " + (z + 6) + ".5");
        return host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
            new net.minecraft.world.phys.AABB(x, -61, z + 6, x + 1, -58, z + 7)).get(0);
    }

    @Test
    void laserShotSpendsOnePerFiveDamageAndHurtsByIt() {
        var zombie = zombieAhead(120, 120);
        armed(2, "laser_gun", "teleport_fluid");
        // The key sets 10 damage, so one shot costs 10 / 5 = 2 energy (20 → 18) and takes exactly
        // 10 health from the zombie.
        host.run("key key.portal_gun_mod_1785071291.set_laser_damage");
        host.run("use item");
        host.run("tick 3");
        assertEquals(18, host.player().getMainHandItem().get(ModDataComponents.ENERGY.get()));
        assertEquals(zombie.getMaxHealth() - 10.0F, zombie.getHealth());
        zombie.discard();
    }

    @Test
    void plasmaPistolRefilledByABatterySpendsFourAndHitsForTwenty() {
        var zombie = zombieAhead(140, 120);
        // A battery takes the place of fluid for the pistol. The shot costs 4 energy (20 → 16) and
        // leaves the zombie dead or dying.
        armed(4, "plasma_pistol", "battery");
        host.run("use item");
        host.run("tick 3");
        assertEquals(16, host.player().getMainHandItem().get(ModDataComponents.ENERGY.get()));
        assertTrue(zombie.isDeadOrDying());
        zombie.discard();
    }

    @Test
    void jrGunLoadsABallFromTheOtherHandAndSpendsItOnAShot() {
        host.run("goto 160.5 -60 120.5");
        host.run("select 1");
        host.run("give portal_gun_mod_1785071291:portal_gun_jr");
        // The swap moves the jr gun to the off hand, so the ball given next goes into the emptied
        // main-hand slot. Using the ball then loads it into the gun in the other hand.
        host.run("swap");
        host.run("give portal_gun_mod_1785071291:teleport_ball");
        assertTrue(host.run("use item").contains("[Dev actionbar] item.portal_gun_mod_1785071291.portal_gun_jr.ball_loaded_msg"));
        // Swapping back brings the gun to the main hand with HAS_BALL 1. One shot sets it back to
        // 0 and spawns one projectile.
        host.run("swap");
        assertEquals(1, host.player().getMainHandItem().get(ModDataComponents.HAS_BALL.get()));
        host.run("use item");
        assertEquals(0, host.player().getMainHandItem().get(ModDataComponents.HAS_BALL.get()));
        List<TeleportProjectile> shots = host.player().serverLevel().getEntitiesOfClass(TeleportProjectile.class, host.player().getBoundingBox().inflate(8));
        assertEquals(1, shots.size());
        // The projectile is discarded and one tick is run, so it is gone before the next test.
        shots.get(0).discard();
        host.run("tick 1");
    }

    @Test
    void gunsRefuseAShotTheyCannotPay() {
        host.run("tick 40"); // past the cooldowns of other tests' shots
        // Freshly given guns hold no energy or ball, so each use fails with its own refusal
        // message. Only the first line is checked for the jr gun.
        host.run("select 2");
        host.run("give portal_gun_mod_1785071291:laser_gun");
        assertEquals(List.of("[Dev actionbar] item.portal_gun_mod_1785071291.laser_gun.no_energy", "Dev use item: FAIL"), host.run("use item"));
        host.run("give portal_gun_mod_1785071291:plasma_pistol");
        assertEquals(List.of("[Dev actionbar] item.portal_gun_mod_1785071291.plasma_pistol.no_energy", "Dev use item: FAIL"), host.run("use item"));
        host.run("give portal_gun_mod_1785071291:portal_gun_jr");
        assertEquals("[Dev actionbar] item.portal_gun_mod_1785071291.portal_gun_jr.no_ball", host.run("use item").get(0));
    }
    @Test
    void shieldImplantTakesAHitNearItsBearerForOneEnergy() {
        // A newly joined player starts with no implant or shield energy. The as Dev at the end
        // makes Dev the active player again.
        host.run("join Shd");
        host.run("give portal_gun_mod_1785071291:surgery_table");
        host.run("goto 120.5 -60 118.5");
        host.run("look 0 0");
        host.run("use block 120 -61 120");
        host.run("use block 120 -61 120");
        host.run("give portal_gun_mod_1785071291:energy_shield_implant");
        host.run("payload cn.lanvovik.portal_gun_mod_1785071291.network.payload.SurgeryImplantPayload energy_shield_implant");
        host.run("sneak on");
        host.run("tick 2");
        host.run("sneak off");
        // The zombie is summoned one block south of the player, close enough for the shield to
        // take the hit.
        host.run("/summon minecraft:zombie " + host.player().getX() + " -60 " + (host.player().getZ() + 1));
        var zombie = host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, host.player().getBoundingBox().inflate(2)).get(0);
        // The zombie keeps full health and the bearer's shield energy drops 100 → 99, with one
        // ShieldEntity appearing nearby.
        zombie.hurt(zombie.damageSources().generic(), 5.0F);
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        assertEquals(99, host.player().getData(ModAttachments.getShieldEnergy().get()));
        var shields = host.player().serverLevel().getEntitiesOfClass(cn.lanvovik.portal_gun_mod_1785071291.entity.custom.ShieldEntity.class, host.player().getBoundingBox().inflate(3));
        assertEquals(1, shields.size());
        zombie.discard();
        shields.get(0).discard();
        host.run("as Dev");
    }

    @Test
    void deathPositionIsSavedFloored() {
        // A fresh player dies at 140.7, -60, -20.2. The saved point is floored, not truncated, so
        // z becomes -21 and not -20.
        host.run("join Ded");
        host.run("goto 140.7 -60 -20.2");
        host.run("/kill");
        assertEquals(new cn.lanvovik.portal_gun_mod_1785071291.component.SavedCoordinate("last_death", 140, -60, -21, 0),
            host.player().getData(ModAttachments.getLastDeath().get()));
        // Respawning and switching back leave Dev as the active player for the tests that follow.
        host.run("respawn");
        host.run("as Dev");
    }

    @Test
    void randomPortalSendsWithinTenThousandAndItsReturnPortalTakesOneBack() {
        armed(9, "portal_gun_evil_morty", "golden_teleport_fluid");
        // The true flag asks for a random target. The x, y and z given here do not fix where the
        // player lands.
        host.run("payload cn.lanvovik.portal_gun_mod_1785071291.network.payload.UpdateCoordinatesPayload 0 -60 0 0 true 140");
        host.run("place minecraft:stone 0 -61 200");
        host.run("goto 0.5 -60 200.5");
        host.run("look 0 90");
        // The shot must land more than 3 blocks (squared distance over 9) from the start and
        // within 10000.5 of the origin on x and z.
        host.run("tick 40"); // the gun that an earlier test fired waits out its 40 ticks of cooldown
        host.run("use item");
        host.run("tick 5");
        var player = host.player();
        assertTrue(Math.abs(player.getX()) <= 10000.5 && Math.abs(player.getZ()) <= 10000.5 && player.distanceToSqr(0.5, -60, 200.5) > 9, player.position().toString());
        var level = player.serverLevel();
        // The return mark is looked up within 4 blocks of the arrival point. get(0) throws if the
        // random portal left none.
        var back = level.getEntitiesOfClass(cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportMarkEntity.class, player.getBoundingBox().inflate(4)).get(0);
        // Ticks up to 60 times, stopping as soon as the mark has taken the player back within 3
        // blocks of the start.
        for (int i = 0; i < 60 && player.distanceToSqr(0.5, -60, 200.5) > 9; i++) {
            host.run("tick 1");
        }
        assertTrue(player.distanceToSqr(0.5, -60, 200.5) <= 9, player.position().toString());
        assertTrue(back.isRemoved());
        // the mark it came back to does not send it straight through again
        host.run("tick 5");
        assertTrue(player.distanceToSqr(0.5, -60, 200.5) <= 9, player.position().toString());
        level.getEntitiesOfClass(cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportMarkEntity.class, player.getBoundingBox().inflate(4)).forEach(e -> e.discard());
    }

    @Test
    void coordinateScreenSavesANamedEntryAndRefreshListsTheOtherPlayers() {
        // Nav joins far away and stays in the world after as Dev makes Dev active again, so the
        // refresh has another player to list.
        host.run("join Nav");
        host.run("goto 300.5 -60 300.5");
        host.run("as Dev");
        host.run("select 12");
        host.run("give portal_gun_mod_1785071291:portal_gun");
        host.run("key key.portal_gun_mod_1785071291.open_coordinate_gui");
        // Widget 6 takes the name and widget 7 saves it. The saved entry has the gun's default
        // target 0, 64, 0, the same coordinates the tooltip test reads.
        host.run("click widget 6");
        host.run("type Home");
        host.run("click widget 7");
        // the stand-in's client holds the server's stack: the screen's copy and the payload's entry both land on it
        assertTrue(host.player().getMainHandItem().get(ModDataComponents.SAVED_COORDINATES.get())
            .contains(new cn.lanvovik.portal_gun_mod_1785071291.component.SavedCoordinate("Home", 0, 64, 0, 0)));
        // Widget 13 and then widget 10 bring up the list whose output must name Nav.
        host.run("click widget 13");
        List<String> screen = host.run("click widget 10");
        assertTrue(screen.stream().anyMatch(line -> line.contains("Nav")), screen.toString());
        host.run("screen close");
        host.run("leave Nav");
    }

    // generated_mod's screens, opened by its own keys, blocks and payloads: this is the module's one client host
    static Object screen() {
        // Returns Object so each caller can test instanceof against a different screen class.
        // instanceof is false when no screen is open, and String.valueOf then prints null.
        return net.minecraft.client.Minecraft.getInstance().screen;
    }

    @Test
    void recipeKeyOpensTheImplantRecipeScreen() {
        host.run("key key.generated_mod.open_implant_recipes");
        assertTrue(screen() instanceof cn.ixvemex.generated.generatedmod.client.ImplantRecipeScreen, String.valueOf(screen()));
        host.run("screen close");
    }

    @Test
    void menusOpenTheirScreens() {
        host.run("goto 20.5 -60 -196.5");
        // First use places the workbench and second use opens its screen.
        host.run("give generated_mod:implant_workbench");
        host.run("use block 20 -61 -200");
        host.run("use block 20 -61 -200");
        assertTrue(screen() instanceof cn.ixvemex.generated.generatedmod.client.ImplantWorkbenchScreen, String.valueOf(screen()));
        host.run("screen close");
        host.run("give generated_mod:surgical_table");
        host.run("use block 30 -61 -200");
        // The surgical table's screen is asserted only after this third use of it, which follows
        // nine ticks. Sneaking afterwards gets the player up from it.
        host.run("goto 30.5 -60.375 -199.0");
        host.run("use block 30 -61 -200");
        host.run("tick 9");
        host.run("use block 30 -61 -200");
        assertTrue(screen() instanceof cn.ixvemex.generated.generatedmod.client.ImplantScreen, String.valueOf(screen()));
        host.run("screen close");
        host.run("sneak on");
        host.run("tick 1");
        host.run("sneak off");
    }

    @Test
    void shipsPromptBoardsThePlayerOnNo() {
        host.run("goto 100.5 -60 -199.5");
        host.run("give generated_mod:spaceship");
        // Using the spaceship puts the player in it. The player is then taken out so the entity
        // use opens the prompt.
        host.run("use item");
        var ship = host.player().getVehicle();
        host.player().stopRiding();
        host.run("tick 1");
        host.run("use entity generated_mod:spacecraft");
        assertTrue(screen() instanceof net.minecraft.client.gui.screens.ConfirmScreen, String.valueOf(screen()));
        // Widget 1 is the answer that puts the player back on the same ship. The test then leaves
        // and discards the ship.
        host.run("click widget 1");
        assertEquals(ship, host.player().getVehicle());
        host.player().stopRiding();
        ship.discard();
    }

    @Test
    void creativeRefillNeedsNoFluid() {
        host.run("select 13");
        host.run("give portal_gun_mod_1785071291:portal_gun_prime");
        // In creative the refill key fills the gun to 20 with no fluid in the inventory. Survival
        // is restored for the tests that follow.
        host.run("/gamemode creative");
        assertTrue(host.run("key key.portal_gun_mod_1785071291.refill_fluid").contains("[Dev actionbar] item.portal_gun_mod_1785071291.teleport_fluid.refilled"));
        host.run("/gamemode survival");
        assertEquals(20, host.player().getMainHandItem().get(ModDataComponents.ENERGY.get()));
    }

    @Test
    void surgeryEndsWhenThePlayerIsMoreThanFourBlocksFromTheTable() {
        host.run("select 14");
        host.run("give portal_gun_mod_1785071291:surgery_table");
        host.run("goto 200.5 -60 -298.5");
        host.run("look 0 0");
        host.run("use block 200 -61 -297");
        host.run("use block 200 -61 -297");
        assertTrue(host.player().getData(ModAttachments.getSurgeryLying().get()));
        // Moving from z -298.5 to -290.5 puts the player about 6.5 blocks from the table at z
        // -297, over the four-block limit. Two ticks then end the surgery.
        host.run("goto 200.5 -60 -290.5");
        host.run("tick 2");
        assertFalse(host.player().getData(ModAttachments.getSurgeryLying().get()));
    }

    @Test
    void tooltipsNameTheImplantsSlotAndEffectAndTheGunsTarget() {
        host.run("select 15");
        host.run("give generated_mod:laser_eye");
        List<String> implant = host.run("tooltip");
        assertTrue(implant.toString().contains("tooltip.generated_mod.slot[implant_slot.generated_mod.eye]")
            && implant.toString().contains("tooltip.generated_mod.effect.laser_eye"), implant.toString());
        host.run("give portal_gun_mod_1785071291:portal_gun_prime");
        List<String> gun = host.run("tooltip");
        // Tooltip arguments appear in brackets: a fresh gun shows 0 of 20 energy and the default
        // target 0, 64, 0.
        assertTrue(gun.toString().contains("item.portal_gun_mod_1785071291.portal_gun.energy[0, 20]")
            && gun.toString().contains("item.portal_gun_mod_1785071291.portal_gun.coords[0, 64, 0]"), gun.toString());
    }

    @Test
    void shieldSurgeryRefusesWhileStandingWithoutTheImplantOrOnceImplanted() {
        host.run("join Srg");
        String implant = "payload cn.lanvovik.portal_gun_mod_1785071291.network.payload.SurgeryImplantPayload energy_shield_implant";
        // The payload is refused with not_lying before any table exists, then with no_item once
        // the player lies down without an implant.
        assertEquals(List.of("[Srg actionbar] block.portal_gun_mod_1785071291.surgery_table.not_lying"), host.run(implant));
        host.run("give portal_gun_mod_1785071291:surgery_table");
        host.run("goto 280.5 -60 -298.5");
        host.run("look 0 0");
        host.run("use block 280 -61 -297");
        host.run("use block 280 -61 -297");
        assertEquals(List.of("[Srg actionbar] block.portal_gun_mod_1785071291.surgery_table.no_item"), host.run(implant));
        // Two implants are given, so the third refusal comes from the player already having one
        // and not from a missing item.
        host.run("give portal_gun_mod_1785071291:energy_shield_implant 2");
        host.run(implant);
        assertEquals(List.of("[Srg actionbar] block.portal_gun_mod_1785071291.surgery_table.already_implanted"), host.run(implant));
        host.run("as Dev");
    }

    @Test
    void quickRecordPutsThePlayersOwnBlockOnTheGun() {
        host.run("select 16");
        host.run("give portal_gun_mod_1785071291:portal_gun");
        host.run("goto 320.7 -60 -330.2");
        host.run("key key.portal_gun_mod_1785071291.open_coordinate_gui");
        host.run("click widget 13");
        host.run("click widget 8");
        host.run("click widget 11");
        var gun = host.player().getMainHandItem();
        assertEquals(List.of(320, -60, -331), List.of(gun.get(ModDataComponents.COORD_X.get()), gun.get(ModDataComponents.COORD_Y.get()), gun.get(ModDataComponents.COORD_Z.get())));
    }

    /** Holding H raises the blade on every client (the state is only drawn: read from the renderer's map). */
    @Test
    void bladeRaiseKeyRaisesTheBladeWhileHeld() throws Exception {
        host.run("select 17");
        host.run("give generated_mod:surgical_table");
        // Places the table, moves onto it and uses it. Each later use with an implant in hand
        // installs that implant, and sneaking ends the session.
        host.run("use block 400 -61 -400");
        host.run("goto 400.5 -60.375 -399.0");
        host.run("use block 400 -61 -400");
        for (String implant : List.of("blade_arm", "super_battery_heart")) {
            host.run("give generated_mod:" + implant);
            host.run("use block 400 -61 -400");
        }
        host.run("sneak on");
        host.run("tick 1");
        host.run("sneak off");
        host.run("tick 10"); // a heartbeat brings the blade's state to the client, which then sends the key
        // The renderer's private static STATES map is read by reflection. It is keyed by entity
        // id, and each value has a private raised() method.
        var field = cn.ixvemex.generated.generatedmod.client.BladeArmRenderer.class.getDeclaredField("STATES");
        field.setAccessible(true);
        var states = (java.util.Map<?, ?>) field.get(null);
        host.run("hold key.generated_mod.blade_raise");
        var raised = states.get(host.player().getId()).getClass().getDeclaredMethod("raised");
        raised.setAccessible(true);
        // Holding the key makes raised() true, and releasing it makes it false again. A missing
        // entry for the player would throw here.
        assertEquals(true, raised.invoke(states.get(host.player().getId())));
        host.run("hold none");
        assertEquals(false, raised.invoke(states.get(host.player().getId())));
        // Clears the implants and ticks once, so the blade does not carry into later tests.
        host.player().getPersistentData().remove(cn.ixvemex.generated.generatedmod.ImplantData.IMPLANTS_KEY);
        host.run("tick 1");
    }
}
