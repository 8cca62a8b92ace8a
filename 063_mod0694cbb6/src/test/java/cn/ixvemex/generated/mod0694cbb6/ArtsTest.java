/*
 * Exercises the mod's slash arts against one Host, started once in a JUnit temporary directory, so
 * players, entities and blocks left by one test stay in the world for the next. Most tests join a
 * player of their own, set up a target and then call cast, which gives a wood blade, binds the art
 * with /naodao sa, queues it as a successful art through GameEvents.queueArt and runs a single
 * tick. Two tests instead charge the blade with "use item" and let go with "release". Tuning
 * values and addon data that a test changes are put back in finally blocks, and spawned entities
 * are often discarded so they cannot disturb later tests.
 */
package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The slash arts (063-b), bound with /naodao sa and run by the queued dispatch. */
class ArtsTest {
    /**
     * Shared by every test in the class and set once in start.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    /**
     * Returns the lines the host printed during the one tick after queueing, joined with newlines,
     * so callers can search them for action-bar messages. The player must already have joined;
     * cast switches to it and gives a fresh blade, which is the main-hand item that later calls
     * read.
     */
    static String cast(String player, ResourceLocation art) {
        host.run("as " + player);
        host.run("give slashblade:slashblade_wood");
        host.run("/naodao sa " + art.getPath());
        // Queueing alone does not run the art; the following tick does, which is why the output of
        // that tick is returned.
        GameEvents.queueArt((ServerPlayer) host.player(), art, SlashArts.ArtsType.Success);
        return String.join("\n", host.run("tick"));
    }

    @Test
    void hatredMirrorDrawsANearbyZombie() {
        host.run("join Mirror");
        host.run("as Mirror");
        // The zombie stands 4 blocks east of the player, and the assertion expects its target to
        // become the mirror entity.
        var zombie = EntityType.ZOMBIE.create(host.player().level());
        zombie.setPos(host.player().getX() + 4, host.player().getY(), host.player().getZ());
        host.player().level().addFreshEntity(zombie);
        cast("Mirror", GeneratedMod.HATRED_MIRROR);
        assertInstanceOf(HatredMirrorEntity.class, zombie.getTarget());
    }

    @Test
    void spiritTravelMakesTheSpiritAndTellsThePlayer() {
        host.run("join Spirit");
        String out = cast("Spirit", GeneratedMod.SPIRIT_TRAVEL);
        assertTrue(out.contains("[Spirit actionbar] message.slashblade_brainhole_sa_se.spirit_travel_start"), out);
        assertTrue(SpiritTravelService.isActive(host.player()) && host.player().noPhysics);
    }

    @Test
    void celestialAvatarStartsAndItsBladeStrikesTenfold() {
        host.run("join Giant");
        String out = cast("Giant", GeneratedMod.CELESTIAL_AVATAR);
        assertTrue(out.contains("celestial_avatar_start"), out);
        assertTrue(CelestialAvatarService.isActive(host.player()));
        // a press of the blade locked on a pig: SlashBlade's melee damage x10
        var pig = EntityType.PIG.create(host.player().level());
        pig.setPos(host.player().getX() + 2, host.player().getY(), host.player().getZ());
        host.player().level().addFreshEntity(pig);
        // Raising max health to 1000 first lets setHealth(1000) take effect, so a tenfold hit
        // cannot kill the pig and the loss stays measurable.
        pig.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(1000);
        pig.setHealth(1000);
        // Locking the blade onto the pig is what makes the following "use item" strike it.
        BladeCompat.state(host.player().getMainHandItem()).orElseThrow().setTargetEntityId(pig);
        host.run("use item");
        // Discarding removes the pig from the world, but its health field still holds the value
        // read below.
        pig.discard();
        assertTrue(pig.getHealth() < 1000);
        // Worked case: with an attack damage of 1, the pig must lose exactly 10 health and end at
        // 990, within 0.01.
        assertEquals(10 * host.player().getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE), 1000 - pig.getHealth(), 0.01);
    }

    @Test
    void kunpengCarriesThePlayer() {
        host.run("join Rider");
        cast("Rider", GeneratedMod.KUNPENG);
        assertInstanceOf(KunpengEntity.class, host.player().getVehicle());
    }

    /**
     * Spawns a zombie 4 blocks east of the current player and returns it; callers may move it
     * afterwards.
     */
    static net.minecraft.world.entity.LivingEntity zombie() {
        var zombie = EntityType.ZOMBIE.create(host.player().level());
        zombie.setPos(host.player().getX() + 4, host.player().getY(), host.player().getZ());
        host.player().level().addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void sevenArrowsRingsTheNearestTargetWithSevenSwords() {
        host.run("join Archer");
        host.run("as Archer");
        // A point 4 blocks along the look direction, so the zombie stands in front of the player
        // where the art can find it as the nearest target.
        var ahead = host.player().position().add(host.player().getLookAngle().scale(4));
        zombie().setPos(ahead.x, host.player().getY(), ahead.z);
        String out = cast("Archer", GeneratedMod.SEVEN_ARROWS);
        assertTrue(out.contains("[Archer actionbar] message.slashblade_brainhole_sa_se.seven_arrows_start"), out);
        // Counts the sword entities within 16 blocks of the player; exactly 7 must exist after the
        // single tick.
        assertEquals(7, host.player().level().getEntitiesOfClass(SevenArrowsSwordEntity.class,
            host.player().getBoundingBox().inflate(16)).size());
    }

    @Test
    void chunkDeconstructionEmptiesThePlayersChunk() {
        host.run("join Breaker");
        host.run("as Breaker");
        var level = host.player().level();
        // A stone block 5 above the player lies in the player's chunk; after 60 more ticks it must
        // be air, while the bedrock at the lowest build height in that column must remain.
        var inChunk = host.player().blockPosition().offset(0, 5, 0);
        level.setBlockAndUpdate(inChunk, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        cast("Breaker", GeneratedMod.CHUNK_DECONSTRUCTION);
        host.run("tick 60");
        assertTrue(level.getBlockState(inChunk).isAir());
        assertTrue(level.getBlockState(new net.minecraft.core.BlockPos(inChunk.getX(), level.getMinBuildHeight(), inChunk.getZ())).is(net.minecraft.world.level.block.Blocks.BEDROCK));
    }

    @Test
    void hongmengRefiningPullsTheLivingToItsCentre() {
        host.run("join Refiner");
        host.run("as Refiner");
        var zombie = zombie();
        cast("Refiner", GeneratedMod.HONGMENG_REFINING);
        host.run("tick");
        // The zombie must end within 0.01 blocks of the player's position, the point the test
        // treats as the art's centre.
        assertTrue(zombie.position().distanceTo(host.player().position()) < 0.01, zombie.position().toString());
    }

    @Test
    void chunkOreStructureMinesOnlyTheOres() {
        host.run("join Miner");
        host.run("as Miner");
        var level = host.player().level();
        var ore = host.player().blockPosition().offset(0, 6, 0);
        // Iron ore with stone directly above it: the ore must be mined and an iron item must reach
        // the inventory, while the stone stays.
        level.setBlockAndUpdate(ore, net.minecraft.world.level.block.Blocks.IRON_ORE.defaultBlockState());
        level.setBlockAndUpdate(ore.above(), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        cast("Miner", GeneratedMod.CHUNK_ORE_STRUCTURE);
        host.run("tick 60");
        assertTrue(level.getBlockState(ore).isAir());
        assertTrue(level.getBlockState(ore.above()).is(net.minecraft.world.level.block.Blocks.STONE));
        assertTrue(host.player().getInventory().items.stream().anyMatch(stack -> stack.getItem().toString().contains("iron")));
    }

    @Test
    void aChargedBladeLetGoCastsItsArt() {
        host.run("join Charger");
        host.run("as Charger");
        host.run("give slashblade:slashblade_wood");
        host.run("/naodao sa hatred_mirror");
        // Starts charging; ten ticks of holding and a release must cast the bound art without any
        // queueArt call, leaving exactly one mirror within a block of the player.
        host.run("use item");
        host.run("tick 10");
        host.run("release");
        host.run("tick");
        var mirrors = host.player().level().getEntitiesOfClass(HatredMirrorEntity.class, host.player().getBoundingBox().inflate(1));
        assertEquals(1, mirrors.size());
        mirrors.forEach(net.minecraft.world.entity.Entity::discard);
    }

    @Test
    void returnFireWhileChargingDealsAHitBackAndTurnsAnArrow() {
        host.run("join Reflector");
        host.run("as Reflector");
        host.run("give slashblade:slashblade_wood");
        host.run("/naodao sa return_fire");
        host.run("use item");
        host.run("tick");
        var zombie = zombie();
        float health = host.player().getHealth();
        // A 4-point mob hit during the charge must leave the player's health unchanged and take 4
        // from the zombie instead.
        host.player().hurt(host.player().damageSources().mobAttack(zombie), 4);
        assertEquals(health, host.player().getHealth(), 0.01);
        assertEquals(zombie.getMaxHealth() - 4, zombie.getHealth(), 0.01);
        var arrow = EntityType.ARROW.create(host.player().level());
        arrow.setOwner(zombie);
        arrow.setPos(host.player().getX() + 3, host.player().getEyeY(), host.player().getZ());
        // The arrow starts 3 blocks east at eye height and moves west at 1.5 blocks per tick, so
        // it reaches the player within the next tick; its owner must then be the player.
        arrow.setDeltaMovement(-1.5, 0, 0);
        host.player().level().addFreshEntity(arrow);
        host.run("tick");
        assertEquals(host.player(), arrow.getOwner());
        arrow.discard();
        zombie.discard();
        host.run("release");
    }

    @Test
    void worldCleavingCutsWhatLiesAhead() {
        host.run("join Cleaver");
        host.run("as Cleaver");
        host.run("goto -400 " + host.player().getY() + " 0"); // away from Hongmeng Refining's domain
        // A yaw of -90 faces the player east, toward the zombie spawned 4 blocks along +X.
        host.player().setYRot(-90);
        var zombie = zombie();
        cast("Cleaver", GeneratedMod.WORLD_CLEAVING);
        // Ticks at most 200 times and stops at the first tick in which the zombie has lost any
        // health.
        for (int tick = 0; tick < 200 && zombie.getHealth() == zombie.getMaxHealth(); tick++) host.run("tick");
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        zombie.discard();
    }

    @Test
    void chaosBladeArtPerformsAnotherModsArtAndKeepsItsOwn() {
        var users = new java.util.ArrayList<Object>();
        // Registers an extra art under "other:echo" that records each user it runs for and returns
        // the no-combo result.
        net.minecraft.core.Registry.register(net.minecraft.core.MappedRegistry.byKey(SlashArts.REGISTRY_KEY), new ResourceLocation("other", "echo"),
            new SlashArts(user -> { users.add(user); return mods.flammpfeil.slashblade.registry.SlashArtsRegistry.NONE_COMBO; }));
        // Snapshots every tuning value by ordinal so the finally block can restore them all.
        double[] saved = java.util.Arrays.stream(AbilityTuning.values()).mapToDouble(AbilityTuning::get).toArray();
        double[] values = saved.clone();
        // With the chaos art's own weight at zero, the test expects the echo art to run exactly
        // once, for the player, while the blade keeps the chaos art as its bound key.
        values[AbilityTuning.CHAOS_OWN_WEIGHT.ordinal()] = 0;
        AbilityTuning.loadLocal(values);
        try {
            host.run("join Chaos");
            cast("Chaos", GeneratedMod.CHAOS_BLADE_ART);
        } finally {
            AbilityTuning.loadLocal(saved);
        }
        assertEquals(java.util.List.of(host.player()), users);
        assertEquals(GeneratedMod.CHAOS_BLADE_ART, BladeCompat.state(host.player().getMainHandItem()).orElseThrow().getSlashArtsKey());
    }

    @Test
    void kunpengWithWingsFliesFreelyAtItsFlightSpeedAndGivesTheFlightBack() {
        host.run("join Winged");
        host.run("as Winged");
        host.run("give slashblade:slashblade_wood");
        // Adds the wings effect before binding, so the kunpeng spawned by the queued art has
        // wings.
        BladeCompat.state(host.player().getMainHandItem()).orElseThrow().addSpecialEffect(GeneratedMod.KUNPENG_WINGS);
        // A pitch of -90 looks straight up.
        host.player().setXRot(-90);
        host.run("/naodao sa kunpeng");
        GameEvents.queueArt((ServerPlayer) host.player(), GeneratedMod.KUNPENG, SlashArts.ArtsType.Success);
        host.run("tick");
        var kunpeng = assertInstanceOf(KunpengEntity.class, host.player().getVehicle());
        double y = kunpeng.getY();
        host.run("tick");
        assertTrue(kunpeng.hasWings() && host.player().getAbilities().flying);
        // Worked number: one tick of flight while looking up must raise the kunpeng by 2.8 blocks
        // above the height recorded after the first tick.
        assertEquals(y + 2.8, kunpeng.getY(), 0.01);
        // Ending the ride must also take away the player's permission to fly.
        KunpengEntity.endFor((ServerPlayer) host.player());
        assertTrue(!host.player().getAbilities().mayfly);
    }

    @Test
    void aDuplicateArtEntryIsRejectedAndAnArtWithoutAnEntryNeverFires() {
        var entries = new java.util.HashMap<ResourceLocation, com.google.gson.JsonElement>();
        entries.put(new ResourceLocation("test", "a"), com.google.gson.JsonParser.parseString(
            "{\"type\":\"sa\",\"id\":\"slashblade_brainhole_sa_se:hatred_mirror\",\"damage\":1}"));
        entries.put(new ResourceLocation("test", "b"), com.google.gson.JsonParser.parseString(
            "{\"type\":\"sa\",\"id\":\"slashblade_brainhole_sa_se:hatred_mirror\",\"damage\":2}"));
        // Both entries name the same art, and the assertion expects the one with damage 1 to be
        // kept. The applied set has no entry for kunpeng, so casting it must leave the player with
        // no vehicle.
        AddonData.INSTANCE.apply(entries, null, null);
        try {
            assertEquals(1, AddonData.skill(GeneratedMod.HATRED_MIRROR).damage(), 0.01);
            host.run("join Unlisted");
            cast("Unlisted", GeneratedMod.KUNPENG);
            assertEquals(null, host.player().getVehicle());
        } finally {
            // Reloading from a new resource manager replaces the test entries, so later tests see
            // the normal data.
            AddonData.INSTANCE.onReload(new net.minecraft.server.packs.resources.ResourceManager(),
                net.minecraft.util.profiling.ProfilerFiller.EMPTY);
        }
    }
}
