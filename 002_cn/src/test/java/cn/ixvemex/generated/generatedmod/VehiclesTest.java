/*
 * Checks the drone, the spaceship, the energy converter and the pig human against one shared Host
 * world. Tests act through text commands, and most of them send network payloads with the "payload
 * <class>$<record> args" verb as if a client had sent them. Most tests join a new player at their
 * own x column, far from the others, because entities are found by searching a box around the
 * player or a vehicle. Tests remove their entities with discard and end with "as Dev" so leftovers
 * do not change later searches. One test calls a payload handler directly because the payload verb
 * cannot build its block-position argument.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The drone and the spaceship items put their entities in the world. */
class VehiclesTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @Test
    void droneItemDeploysADroneOwnedByThePlayer() {
        host.run("give generated_mod:drone");
        // Using the drone item produces two lines: the deploy message on the action bar and the
        // CONSUME result. Because the item is consumed, the main hand is empty afterwards.
        assertEquals(List.of("[Dev actionbar] message.generated_mod.drone_deployed", "Dev use item: CONSUME"), host.run("use item"));
        // Searches within 8 blocks of the player. Exactly one drone is expected, so no earlier
        // test may leave one nearby.
        List<DroneEntity> drones = host.player().serverLevel().getEntitiesOfClass(DroneEntity.class, host.player().getBoundingBox().inflate(8));
        assertEquals(1, drones.size());
        assertEquals(75.0F, drones.get(0).getMaxHealth());
        assertTrue(drones.get(0).isOwnedBy(host.player()));
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    @Test
    void spaceshipItemSpawnsTheShipAndSeatsThePlayer() {
        host.run("give generated_mod:spaceship");
        host.run("use item");
        assertTrue(host.player().getVehicle() instanceof SpacecraftEntity);
        // The player who used the item is seated as the ship's first passenger.
        assertSame(host.player(), host.player().getVehicle().getFirstPassenger());
    }

    @Test
    void shipTravelsFromTheOverworldToTheMicrocosm() {
        host.run("join Sam");
        host.run("give generated_mod:spaceship");
        host.run("use item");
        // The ship's entity id is the first payload argument, so the handler can find the ship the
        // choice refers to.
        int ship = host.player().getVehicle().getId();
        // With true, the choice takes the seated player to the microcosm, as the arrival message
        // and the dimension check on the next line confirm.
        List<String> out = host.run("payload cn.ixvemex.generated.generatedmod.ModNetworking$SpacecraftChoicePayload " + ship + " true");
        assertTrue(out.contains("[Sam actionbar] message.generated_mod.arrived_microcosm"), out.toString());
        assertEquals("generated_mod:microcosm", host.player().level().dimension().location().toString());
        host.run("give generated_mod:spaceship");
        host.run("use item");
        // A second ship launched inside the microcosm gets the same choice refused, because
        // microcosm travel only starts from the overworld.
        assertEquals(List.of("[Sam actionbar] message.generated_mod.microcosm_overworld_only"),
            host.run("payload cn.ixvemex.generated.generatedmod.ModNetworking$SpacecraftChoicePayload " + host.player().getVehicle().getId() + " true"));
        host.run("as Dev");
    }

    @Test
    void converterCountsItsPoweredSidesOnBothHalves() {
        host.run("as Dev");
        host.run("goto 200.5 -61 3.5");
        host.run("give generated_mod:energy_converter");
        host.run("use block 200 -61 0");
        // Redstone blocks go on the four horizontal neighbours of the lower half: east, west,
        // south and north.
        for (String side : List.of("201 -61 0", "199 -61 0", "200 -61 1", "200 -61 -1")) {
            host.run("place minecraft:redstone_block " + side);
        }
        // Both halves must report energy=4, one per powered side, so the count is kept on the
        // upper half at y -60 as well as on the lower half at y -61.
        assertEquals(List.of("Block at 200 -61 0: generated_mod:energy_converter[half=lower,energy=4]",
            "Block at 200 -60 0: generated_mod:energy_converter[half=upper,energy=4]"), List.of(host.run("block 200 -61 0").get(0), host.run("block 200 -60 0").get(0)));
    }

    @Test
    void batteryPowersTheDroneAndItsOwnerPilotsItByRemote() {
        host.run("join Pil");
        host.run("goto 320.5 -60 0.5");
        host.run("give generated_mod:drone");
        host.run("use item");
        host.run("give generated_mod:drone_battery");
        // Using a drone battery on your own drone powers it.
        assertEquals("[Pil actionbar] message.generated_mod.drone_powered", host.run("use entity generated_mod:drone").get(0));
        // The cast is redundant given getEntitiesOfClass, and the result is the only drone within
        // 8 blocks of Pil at x 320.5.
        DroneEntity drone = (DroneEntity) host.player().serverLevel().getEntitiesOfClass(DroneEntity.class, host.player().getBoundingBox().inflate(8)).get(0);
        host.run("give generated_mod:drone_remote");
        String payloads = "payload cn.ixvemex.generated.generatedmod.ModNetworking$";
        // The remote start payload takes the drone id and only needs the owner to hold a drone
        // remote.
        assertEquals(List.of("[Pil actionbar] message.generated_mod.drone_remote_started"), host.run(payloads + "DroneRemoteStartPayload " + drone.getId()));
        double z = drone.getZ();
        // Six booleans and two numbers. With only the third boolean set, the drone moves +0.68
        // along z in this single input, as the next assertion checks.
        host.run(payloads + "DroneRemoteInputPayload false false true false false false 0 0");
        assertEquals(z + 0.68, drone.getZ(), 1e-6);
        // Eve2 joins next to Pil's drone and offers a battery. Someone other than the owner cannot
        // power it.
        host.run("join Eve2");
        host.run("give generated_mod:drone_battery");
        assertEquals("[Eve2 actionbar] message.generated_mod.drone_not_owner", host.run("use entity generated_mod:drone").get(0));
        host.run("as Dev");
    }

    @Test
    void pigHumanWalksOntoTheLightPlate() {
        host.run("place minecraft:light_weighted_pressure_plate 420 -60 8");
        // The pig human is summoned 7.5 blocks north of the plate's centre at z 8.5.
        host.run("/summon generated_mod:pig_human 420.5 -60 0.5");
        host.run("ai generated_mod:pig_human 40");
        PigHumanEntity pig = host.player().serverLevel().getEntitiesOfClass(PigHumanEntity.class, new net.minecraft.world.phys.AABB(415, -62, -5, 425, -55, 15)).get(0);
        // After the ai verb runs with 40, the pig must stand within 0.2 of the plate's centre. It
        // is discarded so later tests never find it.
        assertEquals(8.5, pig.getZ(), 0.2);
        pig.discard();
    }

    /** A new player at x (y -60, z 0.5) with a drone of their own, placed and powered. */
    static DroneEntity poweredDrone(String name, double x) {
        host.run("join " + name);
        host.run("goto " + x + " -60 0.5");
        host.run("give generated_mod:drone");
        host.run("use item");
        host.run("give generated_mod:drone_battery");
        // Using a battery from the main hand powers the new drone. The drone returned is the first
        // one within 8 blocks, so callers pass an x far from every other test.
        host.run("use entity generated_mod:drone");
        return host.player().serverLevel().getEntitiesOfClass(DroneEntity.class, host.player().getBoundingBox().inflate(8)).get(0);
    }

    @Test
    void sweepingDroneOnlyReportsAZombieWhileLimitedAndLasersItUnrestricted() {
        DroneEntity drone = poweredDrone("Swe", 400.5);
        host.run("give generated_mod:drone_remote");
        String payloads = "payload cn.ixvemex.generated.generatedmod.ModNetworking$";
        // Mode 1 is the sweeping mode this test exercises. Here it starts in its limited state,
        // which only reports what it finds.
        host.run(payloads + "DroneModePayload " + drone.getId() + " 1");
        host.run("/summon minecraft:zombie 400.5 -60 10.5");
        var zombie = host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, drone.getBoundingBox().inflate(32)).get(0);
        // Within one tick the sweep finds the zombie 10 blocks away and tells the owner in chat,
        // not on the action bar.
        assertTrue(host.run("tick 1").contains("[Swe] message.generated_mod.drone_target_found[entity.minecraft.zombie]"));
        host.run("tick 12");
        // Twelve more ticks leave the zombie at full health, so the limited sweep never attacks.
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        // This control payload lifts the restriction. On the next tick the laser takes exactly 5
        // health.
        host.run(payloads + "DroneControlPayload " + drone.getId() + " 3 1");
        host.run("tick 1");
        assertEquals(zombie.getMaxHealth() - 5.0F, zombie.getHealth());
        zombie.discard();
        drone.discard();
        host.run("as Dev");
    }
    @Test
    void chargedDroneIsSwitchedOnByABatteryAndOtherwiseWantsARemote() {
        host.run("join Bat");
        host.run("goto 460.5 -60 0.5");
        host.run("give generated_mod:drone");
        host.run("use item");
        host.run("give generated_mod:drone_battery");
        host.run("use entity generated_mod:drone");
        host.run("give generated_mod:drone_battery");
        // A second battery on a drone that is already powered is refused, and the battery stays in
        // the hand.
        assertEquals("[Bat actionbar] message.generated_mod.drone_already_powered", host.run("use entity generated_mod:drone").get(0));
        host.run("select 1");
        // Hotbar slot 1 is empty, so a bare-handed use on a charged drone asks for a remote
        // instead.
        assertEquals("[Bat actionbar] message.generated_mod.drone_need_remote", host.run("use entity generated_mod:drone").get(0));
        host.run("give generated_mod:drone_remote");
        DroneEntity drone = host.player().serverLevel().getEntitiesOfClass(DroneEntity.class, host.player().getBoundingBox().inflate(8)).get(0);
        // The shutdown payload switches the drone off but leaves its charge, and it needs the
        // owner holding a remote.
        assertEquals(List.of("[Bat actionbar] message.generated_mod.drone_shutdown"), host.run("payload cn.ixvemex.generated.generatedmod.ModNetworking$DroneShutdownPayload " + drone.getId()));
        host.run("select 0");
        // Back in slot 0 with the spare battery: a charged drone that is switched off is turned
        // back on by the battery.
        assertEquals("[Bat actionbar] message.generated_mod.drone_powered_on", host.run("use entity generated_mod:drone").get(0));
        // Switching on a charged drone does not use up the battery in hand, so the count stays at
        // 1.
        assertEquals(1, host.player().getMainHandItem().getCount());
        drone.discard();
        host.run("as Dev");
    }

    @Test
    void sneakingOwnerTogglesTheShipsHatch() {
        host.run("join Hat");
        host.run("goto 480.5 -60 0.5");
        host.run("give generated_mod:spaceship");
        host.run("use item");
        var ship = host.player().getVehicle();
        // The player must be off the ship so that using it counts as use from outside.
        host.player().stopRiding();
        host.run("sneak on");
        // A sneaking owner's use toggles the hatch. The first use opens it, and a second use one
        // tick later closes it.
        assertEquals("[Hat actionbar] message.generated_mod.hatch_open", host.run("use entity generated_mod:spacecraft").get(0));
        host.run("tick 1");
        assertEquals("[Hat actionbar] message.generated_mod.hatch_closed", host.run("use entity generated_mod:spacecraft").get(0));
        host.run("sneak off");
        ship.discard();
        host.run("as Dev");
    }

    @Test
    void villagerJoiningTheMicrocosmBecomesANamedPersistentPigHuman() {
        host.run("join Vil");
        host.run("goto 500.5 -60 0.5");
        host.run("give generated_mod:spaceship");
        host.run("use item");
        // Sends the player and ship to the microcosm, where the villager below is added.
        host.run("payload cn.ixvemex.generated.generatedmod.ModNetworking$SpacecraftChoicePayload " + host.player().getVehicle().getId() + " true");
        var level = host.player().serverLevel();
        var villager = net.minecraft.world.entity.EntityType.VILLAGER.create(level);
        villager.moveTo(host.player().getX() + 3, host.player().getY(), host.player().getZ(), 0, 0);
        villager.setCustomName(net.minecraft.network.chat.Component.literal("Bob"));
        level.addFreshEntity(villager);
        // No villager is left within 8 blocks once it joins the microcosm level. It has been
        // swapped for a pig human.
        assertEquals(List.of(), level.getEntitiesOfClass(net.minecraft.world.entity.npc.Villager.class, host.player().getBoundingBox().inflate(8)));
        PigHumanEntity pig = level.getEntitiesOfClass(PigHumanEntity.class, host.player().getBoundingBox().inflate(8)).get(0);
        // The pig human keeps the villager's custom name and is marked persistent.
        assertEquals("Bob", pig.getCustomName().getString());
        assertTrue(pig.isPersistenceRequired());
        pig.discard();
        host.run("as Dev");
    }
    @Test
    void protectingDroneTakesUpWhatItsOwnerHits() {
        host.run("join Pro");
        host.run("goto 520.5 -60 0.5");
        host.run("give generated_mod:drone");
        host.run("use item");
        host.run("give generated_mod:drone_battery");
        host.run("use entity generated_mod:drone");
        host.run("/summon minecraft:zombie 520.5 -60 3.5");
        // The drone is powered but given no mode, so it is in the protecting behaviour. Its owner
        // hitting the zombie is enough for the drone to report the zombie as a target within two
        // ticks.
        host.run("attack minecraft:zombie");
        assertTrue(host.run("tick 2").contains("[Pro] message.generated_mod.drone_target_found[entity.minecraft.zombie]"));
        // Removes every mob near the player, including the zombie, so nothing carries into later
        // tests.
        host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, host.player().getBoundingBox().inflate(8)).forEach(e -> e.discard());
        host.run("as Dev");
    }

    @Test
    void droneDiesInABlastAndDropsItselfWithItsCharge() {
        DroneEntity drone = poweredDrone("Boo", 540.5);
        // Damage of 1000 kills the powered drone outright.
        drone.hurt(host.player().damageSources().playerAttack(host.player()), 1000.0F);
        List<String> explosions = host.player().level().explosions;
        // The level records its explosions as strings, and the newest entry must begin with "2.0".
        assertTrue(explosions.get(explosions.size() - 1).startsWith("2.0"), explosions.toString());
        var drops = host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, drone.getBoundingBox().inflate(4));
        // The drops, sorted by item path, must be exactly one drone and one drone battery.
        assertEquals(List.of("drone", "drone_battery"), drops.stream().map(e -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).getPath()).sorted().toList());
        // The dropped battery still holds charge, so the drone's charge goes back into its
        // battery.
        assertTrue(DroneBatteryItem.remainingTicks(drops.stream().filter(e -> e.getItem().is(GeneratedMod.DRONE_BATTERY.get())).findFirst().get().getItem()) > 0);
        drops.forEach(e -> e.discard());
        host.run("as Dev");
    }

    @Test
    void unpoweredShipStaysButItsDefenceShootsMonsters() {
        host.run("join Def");
        host.run("goto 560.5 -60 0.5");
        host.run("give generated_mod:spaceship");
        host.run("use item");
        var ship = host.player().getVehicle();
        String payloads = "payload cn.ixvemex.generated.generatedmod.ModNetworking$";
        // The third boolean is the only input set. With no power, the ship does not move and
        // reports that it is unpowered on the next tick.
        host.run(payloads + "SpacecraftInputPayload false false true false false false");
        assertTrue(host.run("tick 1").contains("[Def actionbar] message.generated_mod.spacecraft_unpowered"));
        // This control setting turns on the ship's defence. A zombie 16 blocks away is dead within
        // one tick even though the ship has no power.
        host.run(payloads + "SpacecraftControlPayload 0 1");
        host.run("/summon minecraft:zombie 560.5 -60 16.5");
        var zombie = host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, ship.getBoundingBox().inflate(16)).get(0);
        host.run("tick 1");
        assertTrue(zombie.isDeadOrDying());
        zombie.discard();
        host.player().stopRiding();
        ship.discard();
        host.run("as Dev");
    }
    /** The converter's prompt answers with a block position, which the payload verb does not take: its handler is called as the verb calls it. */
    @Test
    void fullConverterInTheMicrocosmReturnsThePlayerBesideHisShip() {
        host.run("join Ret");
        host.run("goto 600.5 -60 0.5");
        host.run("give generated_mod:spaceship");
        host.run("use item");
        host.run("payload cn.ixvemex.generated.generatedmod.ModNetworking$SpacecraftChoicePayload " + host.player().getVehicle().getId() + " true");
        host.player().stopRiding();
        net.minecraft.core.BlockPos pos = host.player().blockPosition().offset(2, 0, 0);
        host.run("give generated_mod:energy_converter");
        host.run("use block " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        // The choice payload is built directly with the converter's position and true.
        var choice = new ModNetworking.EnergyConverterChoicePayload(pos, true);
        @SuppressWarnings("unchecked")
        var handler = (net.neoforged.neoforge.network.handling.IPayloadHandler<ModNetworking.EnergyConverterChoicePayload>)
            (Object) net.neoforged.neoforge.network.registration.PayloadRegistrar.TO_SERVER.get(choice.type().id());
        var player = host.player();
        // The handler's context is a lambda that only supplies the player.
        handler.handle(choice, () -> player);
        // No side is powered yet, so the converter is not full and the player stays in the
        // microcosm.
        assertEquals("generated_mod:microcosm", host.player().level().dimension().location().toString());
        for (net.minecraft.core.Direction side : net.minecraft.core.Direction.Plane.HORIZONTAL) {
            // Powering all four horizontal sides fills the converter, so the same choice now
            // succeeds.
            host.run("place minecraft:redstone_block " + pos.relative(side).getX() + " " + pos.getY() + " " + pos.relative(side).getZ());
        }
        handler.handle(choice, () -> player);
        assertEquals("minecraft:overworld", host.player().level().dimension().location().toString());
        // 9 blocks along the ship's yaw from where it left (3 ahead of the player)
        assertEquals(List.of(609.5, 3.5), List.of(host.player().getX(), host.player().getZ()));
        // Removes the converter from the microcosm so it does not go on charging the network for
        // later tests.
        host.player().getServer().getLevel(MicrocosmDimensions.MICROCOSM).removeBlock(pos, false);
        host.run("as Dev");
    }
    @Test
    void remotePilotFiresAlongTheViewThenStops() {
        DroneEntity drone = poweredDrone("Rem", 640.5);
        host.run("give generated_mod:drone_remote");
        String payloads = "payload cn.ixvemex.generated.generatedmod.ModNetworking$";
        host.run(payloads + "DroneRemoteStartPayload " + drone.getId());
        // An input with nothing pressed is sent before firing.
        host.run(payloads + "DroneRemoteInputPayload false false false false false false 0 0");
        // The zombie is summoned 6 blocks south of the drone, in line with the fire action.
        host.run("/summon minecraft:zombie " + drone.getX() + " " + drone.getY() + " " + (drone.getZ() + 6));
        var zombie = host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, drone.getBoundingBox().inflate(8)).get(0);
        host.run(payloads + "DroneRemoteActionPayload 0");
        // Fire action 0 takes exactly 7 health from the zombie. Action 1 then ends remote
        // piloting, so no drone is controlled by the player.
        assertEquals(zombie.getMaxHealth() - 7.0F, zombie.getHealth());
        host.run(payloads + "DroneRemoteActionPayload 1");
        assertEquals(null, DroneEntity.findRemoteControlledBy(host.player()));
        zombie.discard();
        drone.discard();
        host.run("as Dev");
    }

    /** The ship flies only while a full converter in the microcosm charges the network: 0.5 blocks a tick per speed level, eased in at 0.55. */
    @Test
    void chargedShipFliesAtItsSpeedLevelEasedIn() {
        host.run("join Fly");
        host.run("goto 660.5 -60 0.5");
        host.run("look 0 0");
        host.run("give generated_mod:spaceship");
        host.run("use item");
        host.run("payload cn.ixvemex.generated.generatedmod.ModNetworking$SpacecraftChoicePayload " + host.player().getVehicle().getId() + " true");
        host.player().stopRiding();
        // The converter goes 20 blocks north of the arrival point. Its four sides are then powered
        // so the network is charged.
        net.minecraft.core.BlockPos pos = host.player().blockPosition().offset(0, 0, -20);
        host.run("give generated_mod:energy_converter");
        host.run("use block " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        for (net.minecraft.core.Direction side : net.minecraft.core.Direction.Plane.HORIZONTAL) {
            host.run("place minecraft:redstone_block " + pos.relative(side).getX() + " " + pos.getY() + " " + pos.relative(side).getZ());
        }
        host.run("give generated_mod:spaceship");
        host.run("use item");
        var ship = host.player().getVehicle();
        String payloads = "payload cn.ixvemex.generated.generatedmod.ModNetworking$";
        // Control settings for the second ship, launched in the microcosm. Then forward input.
        host.run(payloads + "SpacecraftControlPayload 1 5");
        host.run(payloads + "SpacecraftInputPayload false false true false false false");
        var start = ship.position();
        host.run("tick 1");
        // By the rule above, 1.5 blocks a tick is three speed levels of 0.5 each. On the first
        // tick it is scaled by 0.55, so the ship covers 0.825 blocks.
        assertEquals(1.5 * 0.55, ship.position().distanceTo(start), 1e-6);
        host.player().stopRiding();
        ship.discard();
        // Breaking the converter stops it charging the network, as the battery test below
        // requires.
        host.run("break " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        host.run("as Dev");
    }

    @Test
    void decoyModeLuresAZombieWithAVillagerEveryFortyTicks() {
        host.run("join Dec");
        host.run("goto 700.5 -60 0.5");
        host.run("give generated_mod:spaceship");
        host.run("use item");
        var ship = host.player().getVehicle();
        // Control setting 0 2 selects the decoy mode, with a zombie 16 blocks away to lure.
        host.run("payload cn.ixvemex.generated.generatedmod.ModNetworking$SpacecraftControlPayload 0 2");
        host.run("/summon minecraft:zombie 700.5 -60 16.5");
        var zombie = host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, ship.getBoundingBox().inflate(16)).get(0);
        // The first tick spawns one villager, tagged so it can be told apart as a decoy.
        host.run("tick 1");
        var box = ship.getBoundingBox().inflate(24);
        var decoys = host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.npc.Villager.class, box);
        assertEquals(1, decoys.size());
        assertTrue(decoys.get(0).getTags().contains("generated_mod_spacecraft_decoy"));
        // After 39 more ticks, 40 in all, the first decoy is still the only one. The 41st tick
        // starts the next wave, which removes the old decoy and places a new one.
        host.run("tick 39");
        assertEquals(1, host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.npc.Villager.class, box).size());
        host.run("tick 1");
        var all = host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.npc.Villager.class, box);
        // Each wave replaces the last, so decoys do not pile up.
        assertEquals(1, all.size());
        assertTrue(decoys.get(0).isRemoved() && all.get(0) != decoys.get(0));
        all.forEach(e -> e.discard());
        zombie.discard();
        host.player().stopRiding();
        ship.discard();
        host.run("as Dev");
    }

    @Test
    void remotePilotingEndsAfterTwentyTicksWithoutInput() {
        DroneEntity drone = poweredDrone("Idl", 740.5);
        host.run("give generated_mod:drone_remote");
        host.run("payload cn.ixvemex.generated.generatedmod.ModNetworking$DroneRemoteStartPayload " + drone.getId());
        // Ten idle ticks keep the drone under remote control. Twelve more, 22 in all, pass the
        // twenty-tick limit and release it.
        host.run("tick 10");
        assertEquals(drone, DroneEntity.findRemoteControlledBy(host.player()));
        host.run("tick 12");
        assertEquals(null, DroneEntity.findRemoteControlledBy(host.player()));
        drone.discard();
        host.run("as Dev");
    }

    @Test
    void droneTargetsAnotherLivePlayerByNameOnly() {
        host.run("join Tgt");
        // Tgt joins first and Own becomes the current player, who places the drone and holds the
        // remote.
        host.run("join Own");
        host.run("goto 760.5 -60 0.5");
        host.run("give generated_mod:drone");
        host.run("use item");
        host.run("give generated_mod:drone_remote");
        DroneEntity drone = host.player().serverLevel().getEntitiesOfClass(DroneEntity.class, host.player().getBoundingBox().inflate(8)).get(0);
        String target = "payload cn.ixvemex.generated.generatedmod.ModNetworking$DroneTargetPlayerPayload " + drone.getId() + " ";
        // Own naming himself is reported as not found, so only another live player can be a
        // target.
        assertEquals(List.of("[Own actionbar] message.generated_mod.drone_target_not_found[Own]"), host.run(target + "Own"));
        assertEquals(List.of("[Own actionbar] message.generated_mod.drone_target_set[Tgt]"), host.run(target + "Tgt"));
        drone.discard();
        // Tgt leaves so no extra player stays in the world for later tests.
        host.run("leave Tgt");
        host.run("as Dev");
    }

    @Test
    void protectingDroneTurnsOnWhatHurtsItsOwner() {
        host.run("join Vic2");
        host.run("goto 780.5 -60 0.5");
        host.run("give generated_mod:drone");
        host.run("use item");
        host.run("give generated_mod:drone_battery");
        host.run("use entity generated_mod:drone");
        host.run("/summon minecraft:zombie 780.5 -60 3.5");
        var zombie = host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, host.player().getBoundingBox().inflate(8)).get(0);
        // The owner is hurt by a zombie mob attack. Within two ticks the protecting drone reports
        // that zombie as its target.
        host.player().hurt(host.player().damageSources().mobAttack(zombie), 1.0F);
        assertTrue(host.run("tick 2").contains("[Vic2] message.generated_mod.drone_target_found[entity.minecraft.zombie]"));
        host.player().serverLevel().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, host.player().getBoundingBox().inflate(8)).forEach(e -> e.discard());
        // Restores full health after the hit so the shared player state is unchanged.
        host.player().setHealth(20.0F);
        host.run("as Dev");
    }

    @Test
    void boardingChoiceCountsOnlyWithinFifteenBlocks() {
        host.run("join Brd");
        host.run("goto 800.5 -60 0.5");
        host.run("give generated_mod:spaceship");
        host.run("use item");
        var ship = host.player().getVehicle();
        host.player().stopRiding();
        // With false the choice asks to board the ship rather than travel.
        String board = "payload cn.ixvemex.generated.generatedmod.ModNetworking$SpacecraftChoicePayload " + ship.getId() + " false";
        // 20 blocks from the ship the boarding choice is ignored. At 10 blocks, within fifteen,
        // the player is seated.
        host.run("goto " + ship.getX() + " -60 " + (ship.getZ() + 20));
        host.run(board);
        assertEquals(null, host.player().getVehicle());
        host.run("goto " + ship.getX() + " -60 " + (ship.getZ() + 10));
        host.run(board);
        assertSame(ship, host.player().getVehicle());
        host.player().stopRiding();
        ship.discard();
        host.run("as Dev");
    }

    @Test
    void droneRunsItsBatteryEmptyAndPowersOff() {
        host.run("join Emp");
        host.run("goto 820.5 -60 0.5");
        host.run("give generated_mod:drone");
        host.run("use item");
        host.run("give generated_mod:drone_battery");
        // Leaves the battery only 3 ticks of charge before it goes into the drone.
        DroneBatteryItem.setRemainingTicks(host.player().getMainHandItem(), 3);
        host.run("use entity generated_mod:drone");
        DroneEntity drone = host.player().serverLevel().getEntitiesOfClass(DroneEntity.class, host.player().getBoundingBox().inflate(8)).get(0);
        // After two ticks the drone is still on. The third tick drains it, reports the empty
        // battery and switches the drone off with 0 ticks left.
        host.run("tick 2");
        assertTrue(drone.isPoweredOn());
        assertEquals(List.of("[Emp actionbar] message.generated_mod.drone_battery_depleted"), host.run("tick 1"));
        assertEquals(List.of(false, 0), List.of(drone.isPoweredOn(), drone.getBatteryTicks()));
        // an empty microcosmic battery goes in only while a full converter charges the network
        host.run("give generated_mod:microcosmic_battery");
        assertEquals("[Emp actionbar] message.generated_mod.drone_battery_empty", host.run("use entity generated_mod:drone").get(0));
        drone.discard();
        host.run("as Dev");
    }
}
