/*
 * Runs gameplay tests against one server started through Host, steering it with text commands and
 * reading back the messages each command returns. The static helpers build the common setup: fit
 * puts a fresh player on a surgical table, installs implants plus the battery heart and stands
 * them up facing south, send fires a network payload as that player, and zombieAt spawns a target
 * and returns it. Every test works in its own x column of one shared world (40, 60, 80 and so on),
 * so a new test needs an unused column or its blocks and mobs will collide with another's.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The implants' abilities, driven by the payloads their keys send; the Omega core; the drone's modes. */
class AbilitiesTest {
    /**
     * Shared by all tests and never restarted, so world changes, spawned mobs and the current
     * player carry over between tests; most tests therefore discard what they spawn or restore
     * what they changed.
     */
    static Host host;

    /**
     * Starts the server once for the whole class in a JUnit temporary directory.
     */
    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    /** A new player lies on a table at x, installs the implants and the battery heart, and gets up again. */
    static void fit(String name, int x, String... implants) {
        // Each join creates a new player, so the commands that follow act as that player until
        // another join or an "as".
        host.run("join " + name);
        host.run("give generated_mod:surgical_table");
        // Places the table item against the block at height -61; the later uses of the same block
        // lie down on the table and then operate on it while the player lies there.
        host.run("use block " + x + " -61 0");
        // Half a block into x and at z 1.0 puts the player beside the table, so the next use lies
        // down instead of missing.
        host.run("goto " + (x + 0.5) + " -60.375 1.0");
        host.run("use block " + x + " -61 0");
        // One give and one use per implant: each implant is handed over and installed while still
        // lying on the table.
        for (String implant : implants) {
            host.run("give generated_mod:" + implant);
            host.run("use block " + x + " -61 0");
        }
        // The battery heart goes in last so the installed implants have power; without it the
        // ability payloads answer with the unpowered message, as the first palm-cannon assertion
        // shows.
        host.run("give generated_mod:super_battery_heart");
        host.run("use block " + x + " -61 0");
        // Sneaking for one tick gets the player off the table; both sneak states are needed so
        // later tests do not start crouched.
        host.run("sneak on");
        host.run("tick 1");
        host.run("sneak off");
        // Moves to z 3 with yaw 0, which in Minecraft faces +z, so targets at larger z, such as
        // the zombies at z 5 to 10, are straight ahead.
        host.run("goto " + (x + 0.5) + " -60 3");
        host.run("look 0 0");
    }

    static List<String> send(String payload) {
        // Names the payload as a nested class with a dollar sign; any arguments ride in the same
        // string after a space, e.g. "LaserInputPayload true". Returns whatever lines the command
        // produced, which tests compare against action-bar messages.
        return host.run("payload cn.ixvemex.generated.generatedmod.ModNetworking$" + payload);
    }

    static Zombie zombieAt(int x, int z) {
        // Summons at the block centre, so zombieAt(40, 8) puts the mob at 40.5, -60, 8.5.
        host.run("/summon minecraft:zombie " + x + ".5 -60 " + z + ".5");
        // Looks up the mob in a 1×3×1 box around that column and takes the first match; if nothing
        // spawned, get(0) throws and the test fails there.
        return host.player().serverLevel().getEntitiesOfClass(Zombie.class, new net.minecraft.world.phys.AABB(x, -61, z, x + 1, -58, z + 1)).get(0);
    }

    @Test
    void palmCannonCyclesItsPowerAndTheSmallShotHits() {
        // Switches to a player never fitted in this test, so the first press meets an unpowered
        // body.
        host.run("as Dev");
        assertEquals(List.of("[Dev actionbar] message.generated_mod.implants_unpowered"), send("PalmCannonPowerPayload"));
        fit("Ann", 40, "palm_cannon");
        // Power cycles small, medium, large, small: the first press after fitting reports medium,
        // and the two presses below go through large and back to small, which is the shot that
        // must still kill the zombie at z 8.
        assertEquals(List.of("[Ann actionbar] message.generated_mod.palm_power[palm_power.generated_mod.medium]"), send("PalmCannonPowerPayload"));
        send("PalmCannonPowerPayload");
        send("PalmCannonPowerPayload");
        Zombie zombie = zombieAt(40, 8);
        send("PalmCannonInputPayload 0 0");
        assertTrue(zombie.isDeadOrDying());
    }

    @Test
    void footThrusterTogglesFlight() {
        host.run("as Dev");
        assertEquals(List.of("[Dev actionbar] message.generated_mod.no_foot_thruster"), send("ToggleFlightPayload"));
        fit("Fay", 60, "foot_thruster");
        send("ToggleFlightPayload");
        assertTrue(host.player().getAbilities().flying);
        // 0.075 is what the thruster sets; the withdrawal test expects the vanilla 0.05 again once
        // the implants lose power.
        assertEquals(0.075F, host.player().getAbilities().getFlyingSpeed());
        send("ToggleFlightPayload");
        assertTrue(!host.player().getAbilities().flying);
    }

    @Test
    void helperImplantIsSummonedThenCyclesModes() {
        fit("Hal", 80, "multifunctional_spine");
        assertEquals(List.of("[Hal actionbar] message.generated_mod.implant_summoned"), send("ImplantTogglePayload"));
        // Exactly one helper near the owner: a second toggle does not summon another, it switches
        // mode, as the next assertion checks.
        assertEquals(1, host.player().serverLevel().getEntitiesOfClass(ImplantEntity.class, host.player().getBoundingBox().inflate(8)).size());
        assertTrue(send("ImplantTogglePayload").get(0).startsWith("[Hal actionbar] message.generated_mod.implant_mode"));
    }

    @Test
    void bladeSpinCutsTheLivingAround() {
        host.run("as Dev");
        // The first argument picks the blade move (1 is the spin, 0 the thrust in a later test);
        // true appears to press and false to release.
        assertEquals(List.of("[Dev actionbar] message.generated_mod.no_blade_arm"), send("BladeArmInputPayload 1 true"));
        fit("Bea", 100, "blade_arm");
        // The zombie is two blocks to the side and two ahead, so the spin must reach around the
        // player, not only along the view.
        Zombie zombie = zombieAt(102, 5);
        send("BladeArmInputPayload 1 true");
        host.run("tick 5");
        assertTrue(zombie.isDeadOrDying());
    }

    @Test
    void laserEyeBeamHurtsWhatItMeetsAndEndsTenTicksAfterTheInput() {
        host.run("as Dev");
        assertEquals(List.of("[Dev actionbar] message.generated_mod.no_laser_eye"), send("LaserInputPayload true"));
        fit("Lee", 120, "laser_eye");
        Zombie zombie = zombieAt(120, 10);
        send("LaserInputPayload true");
        // Three ticks after the input the beam has already hurt the zombie ten blocks ahead.
        host.run("tick 3");
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        zombie.discard();
        // Thirteen ticks after the input is past the ten-tick limit, so a fresh zombie in the same
        // spot must stay at full health for four more ticks.
        host.run("tick 10");
        zombie = zombieAt(120, 10);
        host.run("tick 4");
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        zombie.discard();
    }

    @Test
    void omegaCoreLocksTheEntityInView() {
        host.run("join Oma");
        host.run("goto 140.5 -60 0.5");
        host.run("look 0 0");
        host.run("give generated_mod:omega_core");
        // With nothing in view the core reports no target; after a zombie appears six blocks
        // ahead, the same use names its type.
        assertEquals("[Oma actionbar] message.generated_mod.no_target", host.run("use item").get(0));
        zombieAt(140, 6);
        assertEquals("[Oma actionbar] message.generated_mod.target_locked[entity.minecraft.zombie]", host.run("use item").get(0));
    }

    @Test
    void droneTakesItsOwnersModes() {
        host.run("join Dre");
        host.run("goto 160.5 -60 0.5");
        host.run("give generated_mod:drone");
        host.run("use item");
        host.run("give generated_mod:drone_remote");
        DroneEntity drone = host.player().serverLevel().getEntitiesOfClass(DroneEntity.class, host.player().getBoundingBox().inflate(8)).get(0);
        // Mode 2 is reported as follow for the owner, who gets one action-bar line back.
        assertEquals(List.of("[Dre actionbar] message.generated_mod.drone_mode[drone_mode.generated_mod.follow]"), send("DroneModePayload " + drone.getId() + " 2"));
        host.run("join Eve");
        host.run("goto 160.5 -60 2.5");
        host.run("give generated_mod:drone_remote");
        // A second player with a remote of their own gets no reply at all when trying to set the
        // same drone's mode.
        assertEquals(List.of(), send("DroneModePayload " + drone.getId() + " 0"));
    }

    @Test
    void implantMenuOpensOnlyWhileLyingAndTheWorkbenchOpensItsGrid() {
        host.run("as Dev");
        // Asked while standing, the menu refuses with must_lie_down; only the player lying on the
        // table below gets an ImplantMenu.
        assertEquals(List.of("[Dev actionbar] message.generated_mod.must_lie_down"), send("OpenImplantMenuPayload"));
        host.run("join Mia");
        host.run("give generated_mod:surgical_table");
        host.run("use block 180 -61 0");
        host.run("goto 180.5 -60.375 1.0");
        host.run("use block 180 -61 0");
        send("OpenImplantMenuPayload");
        assertTrue(host.player().containerMenu instanceof ImplantMenu, String.valueOf(host.player().containerMenu));
        host.run("join Wes");
        host.run("give generated_mod:implant_workbench");
        // The first use places the workbench; the second opens its grid.
        host.run("use block 190 -61 0");
        host.run("use block 190 -61 0");
        assertTrue(host.player().containerMenu instanceof ImplantWorkbenchMenu, String.valueOf(host.player().containerMenu));
    }

    @Test
    void omegaDeviceErasesTheLockedTargetAndBansItsKind() {
        host.run("join Ome");
        host.run("goto 240.5 -60 0.5");
        host.run("look 0 0");
        // Hotbar slots keep the three items apart: the device in slot 1 is placed twelve blocks
        // ahead, the loading table in slot 2 three blocks to the side, and the core in slot 0
        // stays selected for the locking use.
        host.run("select 1");
        host.run("give generated_mod:omega_device");
        host.run("use block 240 -61 12");
        host.run("select 2");
        host.run("give generated_mod:loading_table");
        host.run("use block 243 -61 0");
        host.run("select 0");
        host.run("give generated_mod:omega_core");
        host.run("/summon minecraft:pig 240.5 -60 5.5");
        Pig pig = host.player().serverLevel().getEntitiesOfClass(Pig.class, host.player().getBoundingBox().inflate(32)).get(0);
        // Locks the pig standing five blocks ahead in view before the core is loaded.
        host.run("use item");
        // One use of the loading table both loads the core and activates the device, and the use
        // itself is consumed.
        assertEquals(List.of("[Ome actionbar] message.generated_mod.core_loaded", "[Ome actionbar] message.generated_mod.omega_activated", "Ome use block 243 -61 0: CONSUME"),
            host.run("use block 243 -61 0"));
        // After 300 ticks the locked pig is removed, and a pig summoned afterwards never appears,
        // so the whole kind is barred, not just that one entity.
        host.run("tick 300");
        assertTrue(pig.isRemoved());
        host.run("/summon minecraft:pig 240.5 -60 5.5");
        assertEquals(List.of(), host.player().serverLevel().getEntitiesOfClass(Pig.class, host.player().getBoundingBox().inflate(32)));
    }

    @Test
    void shieldStopsArrows() {
        fit("Shi", 260, "energy_shield");
        host.run("as Dev");
        // Another player shoots from ten blocks away; Shi must still have full health two ticks
        // later.
        host.run("goto 260.5 -60 10.5");
        host.run("shoot minecraft:arrow Shi");
        host.run("tick 2");
        host.run("as Shi");
        assertEquals(20.0F, host.player().getHealth());
    }

    /** No implant_crafting recipe ships: the test's own (one iron ingot makes a laser eye) goes in through the part's serializer. */
    @Test
    void workbenchCraftsAnImplantRecipe() throws Exception {
        // Reads the test's own recipe JSON from the classpath and decodes it with the recipe
        // serializer's codec.
        var json = com.google.gson.JsonParser.parseString(new String(getClass().getResourceAsStream("/implant_crafting/laser_eye.json").readAllBytes())).getAsJsonObject();
        ImplantRecipe recipe = ImplantRecipe.SERIALIZER.codec().read(com.mojang.serialization.JsonOps.INSTANCE, json.asMap());
        // Replaces every recipe with this one; the last line of the test empties the list again so
        // other tests see no implant recipe.
        host.server().getRecipeManager().replaceRecipes(List.of(new net.minecraft.world.item.crafting.RecipeHolder<>(
            net.minecraft.resources.ResourceLocation.parse("generated_mod:laser_eye"), recipe)));
        host.run("join Cra");
        host.run("give generated_mod:implant_workbench");
        host.run("use block 200 -61 20");
        host.run("use block 200 -61 20");
        host.run("give minecraft:iron_ingot");
        host.run("shift 37");
        // Slot 0 shows the result as soon as the ingot sits in grid slot 1.
        assertEquals("Menu generated_mod:implant_workbench_menu #1; slots 46, 0: 1 generated_mod:laser_eye, 1: 1 minecraft:iron_ingot", host.run("menu").get(0));
        // Shift-taking the result consumes the ingot and puts the laser eye in the inventory.
        host.run("shift 0");
        assertTrue(host.player().getInventory().contains(new net.minecraft.world.item.ItemStack(GeneratedMod.LASER_EYE.get())));
        // what is left in the grid comes back on close
        host.run("give minecraft:iron_ingot");
        // The second ingot is left in the grid; closing the menu must return it, so exactly one
        // ingot is counted.
        host.run("shift 37");
        host.player().closeContainer();
        assertEquals(1, host.player().getInventory().countItem(net.minecraft.world.item.Items.IRON_INGOT));
        host.server().getRecipeManager().replaceRecipes(List.of());
    }

    @Test
    void palmCannonMediumExplodesOnAHitAndLargeCarvesItsBeamThenCoolsDown() {
        fit("Pam", 300, "palm_cannon");
        // One press from the fitted state selects medium, whose hit on the zombie at z 9 must be
        // logged as a 4.0 explosion.
        send("PalmCannonPowerPayload");
        Zombie zombie = zombieAt(300, 9);
        send("PalmCannonInputPayload 0 0");
        List<String> explosions = host.player().level().explosions;
        assertTrue(zombie.isDeadOrDying() && explosions.get(explosions.size() - 1).startsWith("4.0 BLOCK"), explosions.toString());
        // The next press selects large; its shot removes the stone three blocks further and logs
        // 8.0.
        send("PalmCannonPowerPayload");
        host.run("place minecraft:stone 300 -59 12");
        send("PalmCannonInputPayload 0 0");
        assertTrue(host.player().level().getBlockState(new net.minecraft.core.BlockPos(300, -59, 12)).isAir());
        assertTrue(explosions.get(explosions.size() - 1).startsWith("8.0 BLOCK"), explosions.toString());
        // Firing large again at once only gives the cooldown message.
        assertEquals(List.of("[Pam actionbar] message.generated_mod.palm_large_cooldown"), send("PalmCannonInputPayload 0 0"));
        zombie.discard();
    }

    /** Magic and wither go through a shield even from a living hand; the same hand's plain hit does not. */
    @Test
    void shieldNeverStopsMagicOrWither() {
        fit("Wit", 320, "field_shield");
        Zombie zombie = zombieAt(320, 5);
        var player = host.player();
        var sources = player.damageSources();
        // The zombie's plain attack is fully absorbed, so health stays at 20.
        player.hurt(sources.mobAttack(zombie), 4.0F);
        assertEquals(20.0F, player.getHealth());
        // Clearing the hurt cooldown lets the next hits land in the same tick; without it they
        // would be ignored and the sum would not show.
        player.invulnerableTime = 0;
        player.hurt(sources.source(net.minecraft.world.damagesource.DamageTypes.MAGIC, zombie), 4.0F);
        player.invulnerableTime = 0;
        player.hurt(sources.wither(), 4.0F);
        // Magic and wither each take 4 through the shield: 20 − 4 − 4 = 12.
        assertEquals(12.0F, player.getHealth());
        // Health is put back so nothing else sees this player hurt.
        player.setHealth(20.0F);
        zombie.discard();
    }

    @Test
    void helperMinesACubeAndFellsATree() {
        fit("Min", 340, "multifunctional_spine");
        send("ImplantTogglePayload");
        // Mode 2 mines a cube: breaking the stone at 340, -59, 8 also clears the stone one step
        // over on every axis at 341, -58, 9.
        send("ImplantModePayload 2");
        host.run("place minecraft:stone 340 -59 8");
        host.run("place minecraft:stone 341 -58 9");
        host.run("attack block 340 -59 8");
        assertTrue(host.player().level().getBlockState(new net.minecraft.core.BlockPos(341, -58, 9)).isAir());
        // Mode 4 fells trees: ten logs from y -60 to -51, and attacking the bottom one must clear
        // the top one too.
        send("ImplantModePayload 4");
        for (int y = -60; y < -50; y++) {
            host.run("place minecraft:oak_log 344 " + y + " 8");
        }
        host.run("attack block 344 -60 8");
        assertTrue(host.player().level().getBlockState(new net.minecraft.core.BlockPos(344, -51, 8)).isAir());
        // Toggling while sneaking is the sequence these helper tests end with.
        host.run("sneak on");
        send("ImplantTogglePayload");
        host.run("sneak off");
    }

    @Test
    void helperInControlHoldsTheEntityThreeBlocksAheadUntilUsedAgain() {
        fit("Con", 360, "multifunctional_spine");
        send("ImplantTogglePayload");
        // Mode 3 catches the living entity used on and holds it.
        send("ImplantModePayload 3");
        Zombie zombie = zombieAt(360, 6);
        assertTrue(host.run("use entity minecraft:zombie").contains("[Con actionbar] message.generated_mod.implant_caught"));
        host.run("tick 1");
        // Held three blocks ahead of a player standing at z 3, so z must be exactly 6.0, not the
        // 6.5 it was summoned at.
        assertEquals(6.0, zombie.getZ(), 1e-6);
        // Using the entity again drops it.
        assertTrue(host.run("use entity minecraft:zombie").contains("[Con actionbar] message.generated_mod.implant_drop"));
        host.run("sneak on");
        send("ImplantTogglePayload");
        host.run("sneak off");
        zombie.discard();
    }
    @Test
    void breakingTheLoadedTableCollapsesTheDeviceAndSparesTheTarget() {
        host.run("join Col");
        host.run("goto 380.5 -60 0.5");
        host.run("look 0 0");
        host.run("select 1");
        host.run("give generated_mod:omega_device");
        host.run("use block 380 -61 12");
        host.run("select 2");
        host.run("give generated_mod:loading_table");
        host.run("use block 383 -61 0");
        host.run("select 0");
        host.run("give generated_mod:omega_core");
        // Same loaded setup as the erasing test, but the loaded loading table is broken right
        // after activation.
        host.run("/summon minecraft:cow 380.5 -60 5.5");
        var cow = host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.animal.Cow.class, host.player().getBoundingBox().inflate(8)).get(0);
        host.run("use item");
        host.run("use block 383 -61 0");
        host.run("break 383 -61 0");
        host.run("tick 100");
        // After 100 ticks the locked cow is alive and no OmegaOrbEntity remains within 32 blocks.
        assertTrue(!cow.isRemoved() && cow.isAlive());
        assertEquals(List.of(), host.player().serverLevel().getEntitiesOfClass(cn.ixvemex.generated.generatedmod.entity.OmegaOrbEntity.class, host.player().getBoundingBox().inflate(32)));
        cow.discard();
    }

    @Test
    void playerIsReleasedWhenHisTableIsBroken() {
        host.run("join Rel");
        host.run("give generated_mod:surgical_table");
        host.run("use block 400 -61 0");
        host.run("goto 400.5 -60.375 1.0");
        host.run("use block 400 -61 0");
        // Lying is recorded against the player through ImplantData, and breaking the table clears
        // it one tick later.
        assertTrue(ImplantData.isLying(host.player()));
        host.run("break 400 -61 0");
        host.run("tick 1");
        assertTrue(!ImplantData.isLying(host.player()));
    }
    @Test
    void bladeThrustDashesFourBlocksAndHitsOnce() {
        fit("Thr", 420, "blade_arm");
        Zombie zombie = zombieAt(420, 5);
        // Holding the thrust from z 3 must end at z 7 after six ticks, four blocks on.
        send("BladeArmInputPayload 0 true");
        host.run("tick 6");
        assertEquals(7.0, host.player().getZ(), 1e-6);
        // The zombie at z 5.5 is hit once for 16, not once per tick of the dash.
        assertEquals(zombie.getMaxHealth() - 16.0F, zombie.getHealth());
        // Releases the input so the held thrust stops.
        send("BladeArmInputPayload 0 false");
        zombie.discard();
    }

    /** The slot is read back from the player data the menu saved to. */
    @Test
    void implantMenuShiftsAnImplantIntoItsSlotAndItOutlivesDeath() {
        host.run("join Men");
        host.run("give generated_mod:surgical_table");
        host.run("use block 440 -61 0");
        host.run("goto 440.5 -60.375 1.0");
        host.run("use block 440 -61 0");
        send("OpenImplantMenuPayload");
        host.run("give generated_mod:kinetic_leg");
        // Shift-moves the leg from the player inventory into the menu's leg slot.
        host.run("shift 34");
        assertTrue(ImplantData.hasImplant(host.player(), ImplantSlotType.LEG));
        // a swap puts the old implant back into the inventory
        host.run("give generated_mod:foot_thruster");
        // Shift-moving a second leg implant swaps it in and returns the kinetic leg to the
        // inventory.
        host.run("shift 34");
        assertTrue(host.player().getInventory().contains(new net.minecraft.world.item.ItemStack(GeneratedMod.KINETIC_LEG.get())));
        host.player().closeContainer();
        // The leg slot must still be filled after dying and respawning.
        host.run("/kill");
        host.run("respawn");
        assertTrue(ImplantData.hasImplant(host.player(), ImplantSlotType.LEG));
    }
    @Test
    void erasedPlayerIsDisconnectedAtRespawn() {
        host.run("join Vic");
        // The victim stands five blocks ahead of the device operator, so the lock at yaw 0 names
        // that player.
        host.run("goto 480.5 -60 5.5");
        host.run("join Omp");
        host.run("goto 480.5 -60 0.5");
        host.run("look 0 0");
        host.run("select 1");
        host.run("give generated_mod:omega_device");
        host.run("use block 480 -61 12");
        host.run("select 2");
        host.run("give generated_mod:loading_table");
        host.run("use block 483 -61 0");
        host.run("select 0");
        host.run("give generated_mod:omega_core");
        assertEquals("[Omp actionbar] message.generated_mod.target_locked[Vic]", host.run("use item").get(0));
        host.run("use block 483 -61 0");
        // Three hundred ticks after activation the victim is dead.
        host.run("tick 300");
        host.run("as Vic");
        assertTrue(host.player().isDeadOrDying());
        // Respawning disconnects the erased player with the device's message instead of bringing
        // them back.
        assertTrue(host.run("respawn").contains("[Vic disconnected] 该玩家已被欧米茄装置抹除，无法重生。"));
        // Hands control back so later commands do not act as the disconnected player.
        host.run("as Dev");
    }
    @Test
    void helperInAttackHitsTheLivingNearItForSix() {
        fit("Atk", 500, "multifunctional_spine");
        send("ImplantTogglePayload");
        send("ImplantModePayload 1");
        Zombie zombie = zombieAt(500, 4);
        // Ticks until the first hit lands, up to 40, then checks that one hit took exactly 6.
        for (int i = 0; i < 40 && zombie.getHealth() == zombie.getMaxHealth(); i++) {
            host.run("tick 1");
        }
        assertEquals(zombie.getMaxHealth() - 6.0F, zombie.getHealth());
        host.run("sneak on");
        send("ImplantTogglePayload");
        host.run("sneak off");
        zombie.discard();
    }

    /** Lies a new player down on a new table at x; the table's foot state afterwards. */
    static net.minecraft.world.level.block.state.BlockState lieDown(String name, int x) {
        // Same steps as the start of fit, stopped while lying, with no implants and no getting up.
        host.run("join " + name);
        host.run("give generated_mod:surgical_table");
        host.run("use block " + x + " -61 0");
        host.run("goto " + (x + 0.5) + " -60.375 1.0");
        host.run("use block " + x + " -61 0");
        // Returns the state of the table's foot block so callers can read OCCUPIED.
        return host.player().level().getBlockState(new net.minecraft.core.BlockPos(x, -61, 0));
    }

    @Test
    void tableReleasesItsOccupantOnDeathAndOnLogout() {
        assertTrue(lieDown("Die", 520).getValue(SurgicalTableBlock.OCCUPIED));
        // Dying must free the table: the player is no longer lying and, as checked below, OCCUPIED
        // at 520 is false.
        host.run("/kill");
        host.run("tick 1");
        assertTrue(!ImplantData.isLying(host.player()));
        assertTrue(lieDown("Bye", 540).getValue(SurgicalTableBlock.OCCUPIED));
        // Logging out must free the second table the same way.
        host.run("leave Bye");
        var level = host.server().overworld();
        assertTrue(!level.getBlockState(new net.minecraft.core.BlockPos(520, -61, 0)).getValue(SurgicalTableBlock.OCCUPIED));
        assertTrue(!level.getBlockState(new net.minecraft.core.BlockPos(540, -61, 0)).getValue(SurgicalTableBlock.OCCUPIED));
        host.run("as Die");
        // Brings the killed player back before returning control.
        host.run("respawn");
        host.run("as Dev");
    }

    @Test
    void helperLeavesWhenItsOwnerIsBeyondSixtyFourBlocks() {
        fit("Far", 560, "multifunctional_spine");
        send("ImplantTogglePayload");
        var box = host.player().getBoundingBox().inflate(8);
        assertEquals(1, host.player().serverLevel().getEntitiesOfClass(ImplantEntity.class, box).size());
        // From z 3 to 80.5 is 77.5 blocks, beyond the 64 limit; two ticks later no helper remains
        // even in a box grown by 80 more.
        host.run("goto 560.5 -60 80.5");
        host.run("tick 2");
        assertEquals(List.of(), host.player().serverLevel().getEntitiesOfClass(ImplantEntity.class, box.inflate(80)));
    }

    @Test
    void laserEyeBlastsOnlyImpactsBeyondTwoAndAHalfBlocks() {
        fit("Bla", 580, "laser_eye");
        List<String> explosions = host.player().level().explosions;
        // Stone one block in front of a player at z 3 is inside 2.5 blocks, so the beam hitting it
        // must not add an explosion.
        host.run("place minecraft:stone 580 -59 4");
        int before = explosions.size();
        send("LaserInputPayload true");
        host.run("tick 2");
        assertEquals(before, explosions.size());
        // Twelve ticks outlast the ten-tick beam before the second shot.
        host.run("tick 12");
        host.run("place minecraft:air 580 -59 4");
        host.run("place minecraft:stone 580 -59 9");
        send("LaserInputPayload true");
        host.run("tick 1");
        // Stone at z 9 is six blocks away, beyond 2.5, so the hit logs a 2.0 explosion with its
        // position.
        assertEquals("2.0 BLOCK at 581 -58 9", explosions.get(explosions.size() - 1));
        host.run("tick 12");
    }

    @Test
    void thrusterFlightIsWithdrawnOnceTheImplantsGoUnpowered() {
        fit("Fal", 600, "foot_thruster");
        send("ToggleFlightPayload");
        // Zero food leaves the implants unpowered; one tick later flight, the permission to fly
        // and the speed are all back to defaults.
        host.player().getFoodData().setFoodLevel(0);
        host.run("tick 1");
        var abilities = host.player().getAbilities();
        assertTrue(!abilities.flying && !abilities.mayfly && abilities.getFlyingSpeed() == 0.05F);
        // Food is refilled so the player is powered again.
        host.player().getFoodData().setFoodLevel(20);
    }

    @Test
    void workbenchMenuClosesBeyondFiveBlocksOfAWorkbench() {
        host.run("join Far2");
        host.run("give generated_mod:implant_workbench");
        host.run("use block 620 -61 20");
        host.run("use block 620 -61 20");
        assertTrue(host.player().containerMenu instanceof ImplantWorkbenchMenu);
        // Moving from z 20 to 30.5 is about ten blocks, beyond five, so one tick later the
        // workbench menu is closed.
        host.run("goto 620.5 -60 30.5");
        host.run("tick 1");
        assertTrue(!(host.player().containerMenu instanceof ImplantWorkbenchMenu));
    }

    @Test
    void omegaDeviceBuildsAShellWithFaceHolesAroundItsAnchor() {
        host.run("join Shl");
        host.run("goto 640.5 -60 0.5");
        host.run("give generated_mod:omega_device");
        host.run("use block 640 -61 12");
        // The anchor is the placed block; two blocks east and two up is part of the shell, while
        // two east on the anchor's level is air, one of the face holes.
        assertEquals(List.of("Block at 640 -61 12: generated_mod:omega_device[anchor=true]", "Block at 642 -59 12: generated_mod:omega_device[anchor=false]",
            "Block at 642 -61 12: minecraft:air"), List.of(host.run("block 640 -61 12").get(0), host.run("block 642 -59 12").get(0), host.run("block 642 -61 12").get(0)));
    }
}
