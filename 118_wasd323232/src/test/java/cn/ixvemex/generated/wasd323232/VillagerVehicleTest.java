/*
 * Drives the villager vehicle mod end to end through one Host, using console lines and sending the
 * mod's payloads to the server as its keys would. The world is shared by all tests and atSpawn
 * resets only the player, so each test builds at its own coordinates and some filter what they
 * find. Most vehicle tests follow one path: material blocks get modules, connecting slime links
 * them, the selection wand takes a first corner and then a sneaking second corner, and a sneaking
 * use on a block inside assembles them into a VillagerVehicleEntity.
 */
package cn.ixvemex.generated.wasd323232;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;
import cn.ixvemex.generated.wasd323232.item.ItemData;
import cn.ixvemex.generated.wasd323232.item.ModItems;
import cn.ixvemex.generated.wasd323232.item.VehicleBlueprintData;
import cn.ixvemex.generated.wasd323232.network.ModPackets;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootPool;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the villager vehicle mod, from the console and the payloads its keys send. */
class VillagerVehicleTest {
    /**
     * Started once in start and never restarted, so blocks, entities and vehicles left by one test
     * stay in the world for the tests after it.
     */
    static Host host;
    static MinecraftServer server;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        server = host.server();
    }

    /**
     * Resets the player only: back to Dev, off any mount, not sneaking, at 0 64 0 with an empty
     * inventory.
     */
    @BeforeEach
    void atSpawn() {
        run("as Dev");
        host.player().stopRiding();
        run("sneak off");
        run("goto 0 64 0");
        host.player().getInventory().clearContent();
    }

    /**
     * Joins the host's output lines with newlines, so assertions can find a message with contains
     * wherever it appears.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /** A material block at x 64 z with that module installed. */
    static void material(int x, int z, String module) {
        // The module item is given right before the use block that installs it.
        run("place villager_vehicle:villager_material " + x + " 64 " + z + " north");
        run("give villager_vehicle:" + module);
        run("use block " + x + " 64 " + z);
    }

    static List<VillagerVehicleEntity> vehicles() {
        // Every VillagerVehicleEntity within 64 blocks of the player's box, including vehicles
        // built by earlier tests, which is why callers filter by hasUfoCore or by x.
        return host.player().serverLevel().getEntities((Entity) null, host.player().getBoundingBox().inflate(64),
                e -> e instanceof VillagerVehicleEntity).stream().map(e -> (VillagerVehicleEntity) e).toList();
    }

    @Test
    void theCompressorStoresALivingVillager() {
        run("give villager_vehicle:villager_compressor");
        run("/summon minecraft:villager 2 64 2");
        assertTrue(run("use entity minecraft:villager").contains("villager_vehicle.msg.misc.compressor_stored"));
        // Storing sets StoredVillager on the held compressor and leaves its Wheat count at 0.
        assertTrue(ItemData.getBoolean(host.player().getMainHandItem(), "StoredVillager"));
        assertEquals(0, ItemData.getInt(host.player().getMainHandItem(), "Wheat"));
        // No live villager may remain within 16 blocks once it is stored.
        assertTrue(host.player().serverLevel().getEntities((Entity) null, host.player().getBoundingBox().inflate(16),
                e -> e.getType() == net.minecraft.world.entity.EntityType.VILLAGER && !e.isRemoved()).isEmpty());
    }

    @Test
    void contentTabsLootAndTheAssemblyTable() {
        String tab = run("tab villager_vehicle:villager_vehicles");
        assertTrue(tab.contains("villager_vehicle:selection_wand") && tab.contains("villager_vehicle:villager_module_helmet"));
        // The test checks that the weaponsmith chest table of villages holds pools with the mod's
        // names, not what they contain.
        List<String> pools = server.getLootData().getLootTable(new ResourceLocation("chests/village/village_weaponsmith"))
                .pools().stream().map(LootPool::getName).toList();
        assertTrue(pools.containsAll(List.of("villager_vehicle_material", "villager_vehicle_wand")));
        run("place villager_vehicle:assembly_table 6 64 6");
        run("use block 6 64 6");
        MerchantMenu menu = (MerchantMenu) host.player().containerMenu;
        // Using the table opens a MerchantMenu, which is expected to list 22 offers.
        assertEquals(22, menu.getOffers().size());
    }

    @Test
    void theWandAssemblesConnectedBlocksIntoAVehicleWithAGun() {
        // The frame block at 10 64 10 takes a head as a second module; the gun block sits beside
        // it at 11 64 10.
        material(10, 10, "module_frame");
        run("give villager_vehicle:module_head");
        run("use block 10 64 10");
        material(11, 10, "module_machine_gun");
        run("give villager_vehicle:connecting_slime 4");
        run("use block 10 64 10");
        run("use block 11 64 10");
        run("give villager_vehicle:selection_wand");
        // Corners 9 63 9 and, sneaking, 12 66 11 make a box from x 9 to 12, y 63 to 66, z 9 to 11,
        // which holds both blocks.
        assertTrue(run("use block 9 63 9").contains("wand.first_corner"));
        run("sneak on");
        assertTrue(run("use block 12 66 11").contains("wand.assembly_scan[2, 0]"));
        assertTrue(run("use block 10 64 10").contains("wand.asm_success[2, 0"));
        // Assembled blocks leave the world, so 10 64 10 reads as air.
        assertEquals("minecraft:air", run("block 10 64 10").replaceAll(".*: ", ""));
        // The UFO of another test may be within 64 blocks, so the vehicle without a UFO core is
        // taken.
        VillagerVehicleEntity vehicle = vehicles().stream().filter(v -> !v.hasUfoCore()).findFirst().orElseThrow();
        assertEquals(2, vehicle.getComponents().size());
        assertTrue(vehicle.hasActiveWeapon());

        run("sneak off");
        run("goto 11 64 10");
        // The packet seats the player as gunner of the vehicle with that id; with no ammo loaded,
        // use item reports no_ammo.
        PacketDistributor.sendToServer(new ModPackets.WeaponOperatePacket(vehicle.getId(), ""));
        assertTrue(vehicle.isWeaponOperator(host.player()));
        assertTrue(host.player().getVehicle() == vehicle);
        assertTrue(run("use item").contains("villager_vehicle.msg.block.no_ammo"));
        vehicle.stopPassenger(host.player());
        assertFalse(vehicle.isWeaponMode());

        // copy mode, the vehicle into a blank blueprint, then built again from it
        host.player().getInventory().clearContent();
        run("give villager_vehicle:selection_wand");
        // The packet changes the AssemblyMode tag of the wand in the main hand; 1 is copy mode.
        PacketDistributor.sendToServer(new ModPackets.CycleWandModePacket(1)); // what Shift+PageUp sends
        assertEquals(1, ItemData.getInt(host.player().getMainHandItem(), "AssemblyMode"));
        host.player().getInventory().add(new ItemStack(ModItems.VILLAGER_BLUEPRINT.get()));
        run("use block 8 63 8");
        run("sneak on");
        // Corners 8 63 8 and 13 66 12 enclose the vehicle, and the copy writes its 2 components
        // into the blank blueprint.
        assertTrue(run("use block 13 66 12").contains("wand.copy_success[2]"));
        run("sneak off");
        ItemStack blueprint = host.player().getInventory().items.stream()
                .filter(s -> s.is(ModItems.VILLAGER_BLUEPRINT.get())).findFirst().orElseThrow();
        assertEquals(2, VehicleBlueprintData.read(blueprint).size());
        host.player().getInventory().clearContent();
        host.player().setItemInHand(InteractionHand.MAIN_HAND, blueprint);
        int before = vehicles().size();
        // With only the blueprint held, the build adds no vehicle; after 2 material blocks, 1
        // slime, a frame, a head and a gun are added, the same packet builds one and uses up the
        // head.
        PacketDistributor.sendToServer(new ModPackets.BuildBlueprintPacket(InteractionHand.MAIN_HAND));
        assertEquals(before, vehicles().size());
        host.player().getInventory().add(new ItemStack(ModItems.VILLAGER_MATERIAL.get(), 2));
        host.player().getInventory().add(new ItemStack(ModItems.CONNECTING_SLIME.get(), 1));
        host.player().getInventory().add(new ItemStack(ModItems.MODULE_FRAME.get()));
        host.player().getInventory().add(new ItemStack(ModItems.MODULE_HEAD.get()));
        host.player().getInventory().add(new ItemStack(ModItems.MODULE_MACHINE_GUN.get()));
        PacketDistributor.sendToServer(new ModPackets.BuildBlueprintPacket(InteractionHand.MAIN_HAND));
        assertEquals(before + 1, vehicles().size());
        assertFalse(host.player().getInventory().contains(new ItemStack(ModItems.MODULE_HEAD.get())));
    }

    @Test
    void aGunSeatKeepsItsGunnerWhenSavedAndLoadedAgain() {
        // A lone gun block with no vehicle; from two blocks north, the block packet seats the
        // player on a seat entity.
        material(70, 70, "module_machine_gun");
        run("goto 70 64 68");
        PacketDistributor.sendToServer(new ModPackets.WeaponOperateBlockPacket(new net.minecraft.core.BlockPos(70, 64, 70)));
        Entity seat = host.player().getVehicle();
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        seat.save(tag); // as a relog or a chunk unload stores it
        host.player().stopRiding();
        seat.discard();
        // The seat is rebuilt from its saved tag as a new entity and ridden again, and after one
        // tick the player is expected to still ride it.
        Entity loaded = net.minecraft.world.entity.EntityType.create(tag, host.player().serverLevel()).orElseThrow();
        host.player().serverLevel().addFreshEntity(loaded);
        host.player().startRiding(loaded);
        run("tick");
        assertTrue(host.player().getVehicle() == loaded);
    }

    @Test
    void aVehicleKeepsItsAmmoWhenSavedAndLoadedAgain() {
        material(80, 80, "module_frame");
        run("give villager_vehicle:module_head");
        run("use block 80 64 80");
        // Before assembly, 8 head bullets go into slot 0 of the gun block's entity.
        material(81, 80, "module_machine_gun");
        ((cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity) host.player().serverLevel()
                .getBlockEntity(new net.minecraft.core.BlockPos(81, 64, 80))).setItem(0, new ItemStack(ModItems.HEAD_BULLET.get(), 8));
        run("give villager_vehicle:connecting_slime 4");
        run("use block 80 64 80");
        run("use block 81 64 80");
        run("give villager_vehicle:selection_wand");
        run("use block 79 63 79");
        run("sneak on");
        run("use block 82 66 81");
        assertTrue(run("use block 80 64 80").contains("wand.asm_success[2, 0")); // the gun block's ammo goes into the vehicle
        run("sneak off");
        run("goto 81 64 80");
        run("reload villager_vehicle:villager_vehicle"); // as a chunk unload and load
        // An x above 75 picks this test's vehicle over those other tests built near x 10 or 40,
        // and a removed instance is skipped.
        VillagerVehicleEntity vehicle = vehicles().stream().filter(v -> v.getX() > 75 && !v.isRemoved()).findFirst().orElseThrow();
        PacketDistributor.sendToServer(new ModPackets.WeaponOperatePacket(vehicle.getId(), ""));
        assertTrue(vehicle.isWeaponOperator(host.player()));
        assertFalse(run("use item").contains("villager_vehicle.msg.block.no_ammo"));
    }

    @Test
    void theWandRefusesTooLargeAndUnconnectedSelections() {
        run("give villager_vehicle:selection_wand");
        run("use block 20 64 20");
        run("sneak on");
        // The corners span 41 blocks along x, which the wand refuses.
        assertTrue(run("use block 60 64 21").contains("wand.range_too_big"));
        run("sneak off");
        material(30, 30, "module_frame");
        // The wheel at 32 leaves a gap at 31 and no slime links the two, so assembly is refused
        // and the frame block stays.
        material(32, 30, "module_wheel");
        run("give villager_vehicle:selection_wand");
        run("use block 29 63 29");
        run("sneak on");
        assertTrue(run("use block 33 66 31").contains("wand.assembly_scan[2, 2]"));
        assertTrue(run("use block 30 64 30").contains("wand.asm_unconnected[2]"));
        assertTrue(run("block 30 64 30").contains("villager_material"));
    }

    @Test
    void aUfoVehicleFliesAndItsBeamLiftsWhatIsBelow() {
        // A frame with a head, three UFO modules and a UFO core in a row from x 40 to 44, each
        // used with slime; the box 39 63 39 to 45 66 41 holds all five.
        material(40, 40, "module_frame");
        run("give villager_vehicle:module_head");
        run("use block 40 64 40");
        material(41, 40, "module_ufo");
        material(42, 40, "module_ufo");
        material(43, 40, "module_ufo");
        material(44, 40, "module_ufo_core");
        run("give villager_vehicle:connecting_slime 16");
        for (int x = 40; x <= 44; x++) run("use block " + x + " 64 40");
        run("give villager_vehicle:selection_wand");
        run("use block 39 63 39");
        run("sneak on");
        run("use block 45 66 41");
        assertTrue(run("use block 40 64 40").contains("wand.asm_ufo_hint_flying[3, 5]"));
        run("sneak off");
        VillagerVehicleEntity ufo = vehicles().stream().filter(VillagerVehicleEntity::hasUfoCore).findFirst().orElseThrow();
        run("goto 42 64 40");
        run("use entity villager_vehicle:villager_vehicle");
        assertTrue(ufo.isDriver(host.player()));

        // With only the fifth flag set the UFO starts flying; with only the third set it is
        // expected to rise within five ticks.
        PacketDistributor.sendToServer(new ModPackets.VehicleInputPacket(0, 0, false, false, true, false));
        assertTrue(ufo.isFlying());
        PacketDistributor.sendToServer(new ModPackets.VehicleInputPacket(0, 0, true, false, false, false));
        double y = ufo.getY();
        run("tick 5");
        assertTrue(ufo.getY() > y);

        // The zombie stands at the beam origin's x and the UFO's z, 4 blocks below the UFO.
        run("/summon minecraft:zombie " + ufo.ufoBeamOrigin().x + " " + (ufo.getY() - 4) + " " + ufo.getZ());
        PacketDistributor.sendToServer(new ModPackets.UfoBeamTogglePacket(2));
        assertTrue(ufo.isBeamActive());
        run("tick");
        assertTrue(run("inspect minecraft:zombie").contains("levitation"), run("inspect minecraft:zombie"));
    }

    @Test
    void aSpeakerModulePlaysOnTheClientAtItsInterval() {
        // Played sounds are recorded in order, so only entries after before are checked.
        var played = net.minecraft.client.Minecraft.getInstance().getSoundManager().played;
        material(50, 50, "module_sound");
        int before = played.size();
        // 700 ticks are 35 s at 20 ticks a second, past the 20 s default interval that the first
        // pass schedules.
        run("tick 700"); // the first pass schedules one interval (20 s by default) ahead
        assertTrue(played.subList(before, played.size()).stream()
                .anyMatch(sound -> sound.getLocation().getPath().startsWith("entity.villager")));
    }

    @Test
    void openingTheModulePanelKeepsTheSpeakersInterval() {
        material(84, 84, "module_sound");
        run("goto 84 64 82");
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(84, 64, 84);
        PacketDistributor.sendToServer(new ModPackets.ModulePanelPacket(pos, 5, 120)); // the panel's slider
        cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity be =
                (cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity) host.player().serverLevel().getBlockEntity(pos);
        assertEquals(120, be.getSoundIntervalSeconds());
        // The interval set by the slider must still read 120 after the panel opens and closes.
        cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock.openModulePanel.accept(pos); // an empty-hand click on the block
        assertTrue(run("screen").contains("screen.villager_vehicle.panel.sound.interval"));
        run("screen close");
        assertEquals(120, be.getSoundIntervalSeconds());
    }

    @Test
    void aContinuousSpeakerAtANegativeXKeepsLooping() {
        var sounds = net.minecraft.client.Minecraft.getInstance().getSoundManager();
        material(-50, 50, "module_sound");
        run("goto -50 64 48");
        PacketDistributor.sendToServer(new ModPackets.SpeakerSettingsPacket(new net.minecraft.core.BlockPos(-50, 64, 50), 3, 0, "ambient"));
        run("tick 5");
        run("hold none 3"); // client ticks: the loops are kept or stopped
        // Block x -50 spans -50 to -49, so its centre is at x -49.5.
        assertTrue(sounds.playing.stream().anyMatch(sound -> sound.isLooping() && sound.getX() == -49.5));
    }

    @Test
    void aCannonBlockSeatsItsGunnerAndItsShellBreaksSoftBlocks() {
        // A lone cannon block; the stone floor at y 63 covers x 57 to 63 and z 61 to 70, 70 blocks
        // south of it.
        material(60, 60, "module_cannon");
        for (int x = 57; x <= 63; x++) {
            for (int z = 61; z <= 70; z++) run("place minecraft:stone " + x + " 63 " + z);
        }
        net.minecraft.core.BlockPos root = new net.minecraft.core.BlockPos(60, 64, 60);
        run("goto 60 64 58");
        PacketDistributor.sendToServer(new ModPackets.WeaponOperateBlockPacket(root));
        assertTrue(host.player().getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity);
        // From two blocks north, yaw 0 faces south and pitch 60 looks down, so shots land on the
        // stone.
        run("look 0 60");
        PacketDistributor.sendToServer(new ModPackets.GunFirePacket()); // no ammo yet: nothing flies
        run("tick 40");
        assertTrue(host.player().serverLevel().explosions.isEmpty());
        ((cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity) host.player().serverLevel().getBlockEntity(root))
                .setItem(0, new ItemStack(ModItems.BODY_SHELL.get(), 2));
        // Two body shells are now in slot 0 of the cannon block's entity; 30 ticks pass before the
        // next shot.
        run("tick 30");
        PacketDistributor.sendToServer(new ModPackets.GunFirePacket());
        run("tick 40");
        assertFalse(host.player().serverLevel().explosions.isEmpty());
        // Counts the 70 stone positions that became air; one broken block is enough.
        long broken = java.util.stream.IntStream.rangeClosed(57, 63).boxed()
                .flatMap(x -> java.util.stream.IntStream.rangeClosed(61, 70).mapToObj(z -> run("block " + x + " 63 " + z)))
                .filter(line -> line.contains("minecraft:air")).count();
        assertTrue(broken > 0);
    }
}
