/*
 * Tests each special effect by adding it to a wooden blade held by a newly joined player on one
 * shared host, then setting it off the way play would: server ticks, direct hurt calls, or
 * SlashBlade hit and slash events posted on the Forge bus. hold and zombie build the holder and a
 * target three blocks east of it; finalDamage, bladeHit and strikesAlone wrap the triggers many
 * tests share. Because the world is shared, tests discard their zombies and clear inventories, and
 * some move the holder 300 blocks further out so effects don't reach other tests' entities.
 * Chance-based effects are retried in capped loops until the outcome shows.
 */
package cn.ixvemex.generated.mod0694cbb6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The special effects (063-c) and the earthly arts and flowers (063-d), put on a held blade's state. */
class EffectsTest {
    /**
     * One host for the whole class: players, entities, positions and blocks set by one test stay
     * for the next.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    /**
     * Each test passes its own player name, so the holder is a fresh player and effects from
     * earlier tests' blades don't stack on it.
     */
    static ServerPlayer hold(String player, ResourceLocation effect) {
        host.run("join " + player);
        host.run("as " + player);
        host.run("give slashblade:slashblade_wood");
        // The effect goes on the blade state of the stack just given, so the blade must be in the
        // main hand when give returns.
        BladeCompat.state(host.player().getMainHandItem()).orElseThrow().addSpecialEffect(effect);
        return (ServerPlayer) host.player();
    }

    /**
     * A zombie 3 blocks along +x from the current player at the same height; callers discard it
     * when done, since the world is shared.
     */
    static LivingEntity zombie() {
        var zombie = EntityType.ZOMBIE.create(host.player().level());
        zombie.setPos(host.player().getX() + 3, host.player().getY(), host.player().getZ());
        host.player().level().addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void fpsPowerScalesAHitBySixtyFps() {
        var player = hold("Gamer", GeneratedMod.FPS_POWER);
        var zombie = zombie();
        // With 60 reported, a hit of 10 must cost the zombie 16 health.
        FpsPowerService.update(player, 60);
        zombie.hurt(player.damageSources().playerAttack(player), 10);
        assertEquals(zombie.getMaxHealth() - 16, zombie.getHealth(), 0.01);
    }

    @Test
    void disintegrationSavesALowPlayerOnce() {
        var player = hold("Low", GeneratedMod.DISINTEGRATION);
        // Health 1 counts as low; one tick must set max health to 30 and take the effect off the
        // blade, so it can fire only once.
        player.setHealth(1);
        host.run("tick");
        assertEquals(30, player.getMaxHealth(), 0.01);
        assertFalse(BladeCompat.state(player.getMainHandItem()).orElseThrow().hasSpecialEffect(GeneratedMod.DISINTEGRATION));
    }

    @Test
    void chaosReleaseWithersEnemiesNearby() {
        hold("Chaos", GeneratedMod.CHAOS_RELEASE);
        var zombie = zombie();
        // Five ticks are enough for the wither to reach a zombie 3 blocks away.
        host.run("tick 5");
        assertTrue(zombie.hasEffect(MobEffects.WITHER));
    }

    @Test
    void evolutionEchoGrowsTheBladeOnAKill() {
        var player = hold("Killer", GeneratedMod.EVOLUTION_ECHO);
        // 1000 kills the zombie at once; after that one kill the blade's base attack modifier must
        // read 1.
        zombie().hurt(player.damageSources().playerAttack(player), 1000);
        assertEquals(1, BladeCompat.state(player.getMainHandItem()).orElseThrow().getBaseAttackModifier(), 0.01);
    }

    @Test
    void uprightShadowHidesTheHolder() {
        var player = hold("Shadow", GeneratedMod.UPRIGHT_SHADOW);
        host.run("tick");
        assertTrue(player.isInvisible());
    }

    @Test
    void earthlyFastingKeepsThePlayerFed() {
        var player = hold("Fast", GeneratedMod.EARTHLY_FASTING);
        // Food 3 with added exhaustion; one tick must leave the exhaustion at 0.
        player.getFoodData().setFoodLevel(3);
        player.causeFoodExhaustion(3);
        host.run("tick");
        assertEquals(0, player.getFoodData().getExhaustionLevel(), 0.01);
    }

    @Test
    void deathGazeWithersWhatThePlayerLooksAt() {
        var player = hold("Gaze", GeneratedMod.DEATH_GAZE);
        // A yaw of -90 faces the player toward +x, where zombie() puts the target.
        player.setYRot(-90);
        var zombie = zombie();
        host.run("tick 10");
        assertTrue(zombie.hasEffect(MobEffects.WITHER));
    }

    @Test
    void threeFlowersInTheInventoryAnnouncesItself() {
        hold("Flower", GeneratedMod.THREE_FLOWERS);
        // The output of the tick is captured, and the announcement must appear in it.
        String out = String.join("\n", host.run("tick"));
        assertTrue(out.contains("三花归一：本模组SE/SA无冷却"), out);
    }

    @Test
    void earthlyFirePutsTheHolderOut() {
        var player = hold("Ember", GeneratedMod.EARTHLY_FIRE);
        // Five seconds of fire; one tick with the effect must put it out.
        player.setSecondsOnFire(5);
        host.run("tick");
        assertFalse(player.isOnFire());
    }

    @Test
    void myriadThunderBoltsStrikeEnemies() {
        hold("Storm", GeneratedMod.MYRIAD_THUNDER);
        // bolts pick 3 of the enemies within 64 blocks at random: earlier tests' zombies go first
        host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
                host.player().getBoundingBox().inflate(64)).forEach(net.minecraft.world.entity.Entity::discard);
        // Made after the clearing, so it is the only zombie the bolts can choose within 64 blocks.
        var zombie = zombie();
        // Forty ticks give the bolts time to fall at least once.
        host.run("tick 40");
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
    }

    /** A hit of 2 from the holder of the effect, through the hurt path's final damage: what the zombie lost. */
    static float finalDamage(ServerPlayer player) {
        // Discarding after the hit leaves the zombie object readable, so its lost health is still
        // returned.
        var zombie = zombie();
        zombie.hurt(player.damageSources().playerAttack(player), 2);
        zombie.discard();
        return zombie.getMaxHealth() - zombie.getHealth();
    }

    @Test
    void finalDamageIsScaledByThreeFlowersDaoAndBloodSea() {
        // Under Three Flowers a hit of 2 costs 6, three times the hit.
        assertEquals(6, finalDamage(hold("Bloom", GeneratedMod.THREE_FLOWERS)), 0.01);
        var dao = hold("Sage", GeneratedMod.HONGMENG_DAO);
        dao.experienceLevel = 100;
        // At level 100 the Dao holder's hit of 2 costs 4; each holder is a new player, so no
        // earlier effect adds to it.
        assertEquals(4, finalDamage(dao), 0.01);
        var sea = hold("Sea", GeneratedMod.BLOOD_SEA);
        sea.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(2000);
        sea.setHealth(2000);
        // With 2000 max health and full health, the blood sea holder's hit of 2 also costs 4.
        assertEquals(4, finalDamage(sea), 0.01);
    }

    @Test
    void xuanweiSharesAHitWithTheOtherEnemiesNearby() {
        var player = hold("Xuanwei", GeneratedMod.ZHIMIAO_XUANWEI);
        var other = zombie();
        // finalDamage hits its own new zombie at the same spot; the earlier zombie must lose the
        // same 2 without being struck.
        finalDamage(player);
        assertEquals(other.getMaxHealth() - 2, other.getHealth(), 0.01);
        other.discard();
    }

    /** SlashBlade posts its hit event when a blade strikes: the hook chance effects hang on. */
    static void bladeHit(ServerPlayer player, LivingEntity target) {
        // Posting the event makes no attack, so any change seen on the target comes from the
        // handlers that listen for it.
        var blade = player.getMainHandItem();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new mods.flammpfeil.slashblade.event.SlashBladeEvent.HitEvent(
                blade, BladeCompat.state(blade).orElseThrow(), target, player));
    }

    @Test
    void chaosStrippingDropsTheTargetsHeldItem() {
        var player = hold("Stripper", GeneratedMod.CHAOS_STRIPPING);
        var zombie = zombie();
        zombie.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_SWORD));
        bladeHit(player, zombie);
        // The drops are gathered within 2 blocks before cleanup, so the sword can still be checked
        // after they are discarded.
        var drops = zombie.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, zombie.getBoundingBox().inflate(2));
        zombie.discard();
        drops.forEach(net.minecraft.world.entity.Entity::discard);
        assertTrue(zombie.getMainHandItem().isEmpty());
        assertTrue(drops.stream().anyMatch(item -> item.getItem().is(net.minecraft.world.item.Items.IRON_SWORD)));
    }

    @Test
    void bladeHitsSilenceAndSeverTheTargetWithinABound() {
        var player = hold("Binder", GeneratedMod.QI_BAN);
        BladeCompat.state(player.getMainHandItem()).orElseThrow().addSpecialEffect(GeneratedMod.EARTHLY_SEVERANCE);
        var zombie = zombie();
        // Both outcomes come by chance, so hits repeat, up to 500, until the target is silenced
        // and its healing blocked.
        for (int n = 0; n < 500 && !(QiBanService.isSilenced(zombie) && SeveranceService.blocksHealing(zombie)); n++) bladeHit(player, zombie);
        // The hit of 5 followed by a heal of 5 must leave the zombie 5 down, showing the heal was
        // blocked.
        zombie.hurt(player.damageSources().playerAttack(player), 5);
        zombie.heal(5);
        zombie.discard();
        // Cast to Mob because isNoAi is declared there; no AI is how the silence shows.
        assertTrue(((net.minecraft.world.entity.Mob) zombie).isNoAi());
        assertEquals(zombie.getMaxHealth() - 5, zombie.getHealth(), 0.01);
    }

    @Test
    void allGrowthRaisesABabyAnimal() {
        hold("Farmer", GeneratedMod.ALL_GROWTH);
        var cow = EntityType.COW.create(host.player().level());
        // An age of -24000 is a baby with a full day of growth left; within 20 ticks near the
        // holder it must be grown.
        cow.setAge(-24000);
        cow.setPos(host.player().getX() + 2, host.player().getY(), host.player().getZ());
        host.player().level().addFreshEntity(cow);
        host.run("tick 20");
        cow.discard();
        assertFalse(cow.isBaby());
    }

    @Test
    void swordSpiritStrikesAHostileNearby() {
        assertTrue(strikesAlone("Spirit", GeneratedMod.SWORD_SPIRIT));
    }

    @Test
    void phaseSlideKeepsAGroundedPlayersMomentum() {
        var player = hold("Slider", GeneratedMod.PHASE_SLIDE);
        player.setOnGround(true);
        // Grounded with 0.3 along x; after one tick x must be 0.3 times 0.996, that is 0.2988.
        player.setDeltaMovement(0.3, 0, 0);
        host.run("tick");
        double x = player.getDeltaMovement().x;
        // Momentum is zeroed before asserting, so the player does not drift into later tests.
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        assertEquals(0.3 * 0.996, x, 1e-6);
    }

    @Test
    void absoluteHitMarksTheContactedTargetAsHurtByTheHolder() {
        var player = hold("Marker", GeneratedMod.ABSOLUTE_HIT);
        var zombie = zombie();
        bladeHit(player, zombie);
        zombie.discard();
        assertEquals(player, zombie.getLastHurtByMob());
        // The hit event alone must mark the player as the attacker and set hurtTime to 10.
        assertEquals(10, zombie.hurtTime);
    }

    @Test
    void earthlyRootHoldsAHitTargetOnItsSpotWithinABound() {
        var player = hold("Rooter", GeneratedMod.EARTHLY_ROOT);
        var zombie = zombie();
        var anchor = zombie.position();
        boolean rooted = false;
        // Each round puts the zombie on its spot, hits it, then moves it 2 blocks away; it counts
        // as rooted when after the tick it is back within 0.01 of the spot. Up to 200 rounds,
        // since rooting is by chance.
        for (int n = 0; n < 200 && !rooted; n++) {
            zombie.setPos(anchor);
            bladeHit(player, zombie);
            zombie.setPos(anchor.add(2, 0, 0));
            host.run("tick");
            rooted = zombie.position().distanceTo(anchor) < 0.01;
        }
        zombie.discard();
        assertTrue(rooted);
    }

    /**
     * Counter shared by tests that move the holder; each use moves 300 blocks further along x at z
     * 300, for example 300, 600, 900, so each starts far from the others' zombies.
     */
    static int spot;

    /** The held effect's holder, on a spot of its own, strikes a zombie nearby within the bound of ticks. */
    static boolean strikesAlone(String player, ResourceLocation effect) {
        hold(player, effect);
        host.run("goto " + (300 * ++spot) + " " + host.player().getY() + " 300");
        var zombie = zombie();
        // Ticks until the zombie first loses health, for up to 100 ticks; health is read again
        // after the discard.
        for (int t = 0; t < 100 && zombie.getHealth() == zombie.getMaxHealth(); t++) host.run("tick");
        zombie.discard();
        // Clears the blade so its effect stops acting for this player in later tests.
        host.player().getInventory().clearContent();
        return zombie.getHealth() < zombie.getMaxHealth();
    }

    @Test
    void swordSpiritTechniqueChainsTheBladesOtherEffectsOnASpiritHit() {
        hold("Technician", GeneratedMod.SWORD_SPIRIT);
        var state = BladeCompat.state(host.player().getMainHandItem()).orElseThrow();
        state.addSpecialEffect(GeneratedMod.SWORD_SPIRIT_TECHNIQUE);
        // Stripping is added so a spirit hit that chains the blade's other effects shows as the
        // zombie losing its sword.
        state.addSpecialEffect(GeneratedMod.CHAOS_STRIPPING);
        host.run("goto " + (300 * ++spot) + " " + host.player().getY() + " 300");
        var zombie = zombie();
        zombie.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_SWORD));
        // Ticks until the sword is gone, for up to 100 ticks.
        for (int t = 0; t < 100 && !zombie.getMainHandItem().isEmpty(); t++) host.run("tick");
        // Removes items dropped within 4 blocks, so the dropped sword does not stay in the shared
        // world.
        zombie.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, zombie.getBoundingBox().inflate(4)).forEach(net.minecraft.world.entity.Entity::discard);
        zombie.discard();
        host.player().getInventory().clearContent();
        assertTrue(zombie.getMainHandItem().isEmpty());
    }

    @Test
    void swordSpiritShurikenStrikesAHostileNearby() {
        assertTrue(strikesAlone("Thrower", GeneratedMod.SWORD_SPIRIT_SHURIKEN));
    }

    @Test
    void swordSpiritSawCutsAHostileNearby() {
        assertTrue(strikesAlone("Sawyer", GeneratedMod.SWORD_SPIRIT_SAW));
    }

    @Test
    void buffRecursionRaisesTheAttackersStrengthWithinABound() {
        var player = hold("Recurser", GeneratedMod.BUFF_RECURSION);
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 0));
        var zombie = zombie();
        for (int n = 0; n < 200 && player.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier() == 0; n++) {
            // Resetting the invulnerable time lets every tiny hit land instead of being ignored
            // during the hurt cooldown.
            zombie.invulnerableTime = 0;
            // A hit of 0.001 barely hurts, so the loop can run up to 200 times until the Strength
            // level rises by chance.
            zombie.hurt(player.damageSources().playerAttack(player), 0.001f);
        }
        zombie.discard();
        assertEquals(1, player.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        // The raised effect must keep its 600 ticks, within one tick.
        assertEquals(600, player.getEffect(MobEffects.DAMAGE_BOOST).getDuration(), 1);
    }

    @Test
    void burningRedLotusStopsAnEnemyHealingNearby() {
        var player = hold("Lotus", GeneratedMod.BURNING_RED_LOTUS);
        var zombie = zombie();
        // At 10 health and one tick near the holder, a heal of 5 must leave it at 10.
        zombie.setHealth(10);
        host.run("tick");
        zombie.heal(5);
        zombie.discard();
        player.getInventory().clearContent();
        assertEquals(10, zombie.getHealth(), 0.01);
    }

    @Test
    void hunyuanWujiCursesEnemiesNearby() {
        var player = hold("Wuji", GeneratedMod.HUNYUAN_WUJI);
        var zombie = zombie();
        host.run("tick 20");
        zombie.discard();
        player.getInventory().clearContent();
        assertTrue(zombie.hasEffect(MobEffects.WEAKNESS) && zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    @Test
    void absoluteRetentionBringsADisarmedBladeBack() {
        var player = hold("Keeper", GeneratedMod.ABSOLUTE_RETENTION);
        host.run("tick");
        // Emptying the selected slot disarms the player; the next tick must put a blade with the
        // effect back in the main hand.
        player.getInventory().setItem(player.getInventory().selected, net.minecraft.world.item.ItemStack.EMPTY);
        host.run("tick");
        assertTrue(BladeCompat.state(player.getMainHandItem()).map(state -> state.hasSpecialEffect(GeneratedMod.ABSOLUTE_RETENTION)).orElse(false));
        player.getInventory().clearContent();
    }

    @Test
    void hongmengLietianStrikesEnemiesNearbyOnASwing() {
        var player = hold("Lietian", GeneratedMod.HONGMENG_LIETIAN);
        var zombie = zombie();
        var blade = player.getMainHandItem();
        // The slash event stands for a swing; the zombie 3 blocks away must lose 12 from it.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new mods.flammpfeil.slashblade.event.SlashBladeEvent.DoSlashEvent(
                blade, BladeCompat.state(blade).orElseThrow(), player));
        zombie.discard();
        player.getInventory().clearContent();
        assertEquals(zombie.getMaxHealth() - 12, zombie.getHealth(), 0.01);
    }

    @Test
    void absoluteDamageGoesPastTheTargetsAbsorption() {
        var player = hold("Absolute", GeneratedMod.HONGMENG_LIETIAN);
        BladeCompat.state(player.getMainHandItem()).orElseThrow().addSpecialEffect(GeneratedMod.ABSOLUTE_DAMAGE);
        var zombie = zombie();
        // 100 absorption would soak an ordinary hit; after the slash the zombie must lose 12
        // health and keep all 100.
        zombie.setAbsorptionAmount(100);
        var blade = player.getMainHandItem();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new mods.flammpfeil.slashblade.event.SlashBladeEvent.DoSlashEvent(
                blade, BladeCompat.state(blade).orElseThrow(), player));
        zombie.discard();
        player.getInventory().clearContent();
        assertEquals(zombie.getMaxHealth() - 12, zombie.getHealth(), 0.01);
        assertEquals(100, zombie.getAbsorptionAmount(), 0.01);
    }

    @Test
    void earthlyWaterKeepsTheAirAndGivesFlightUnderWater() {
        var player = hold("Diver", GeneratedMod.EARTHLY_WATER);
        // A fresh spot, so the water placed below touches no other test's blocks.
        host.run("goto " + (300 * ++spot) + " " + player.getY() + " 300");
        var feet = player.blockPosition();
        var water = net.minecraft.world.level.block.Blocks.WATER.defaultBlockState();
        player.level().setBlockAndUpdate(feet, water);
        // Water at the feet and the block above puts the player under water; air starts at 10.
        player.level().setBlockAndUpdate(feet.above(), water);
        player.setAirSupply(10);
        host.run("tick");
        int air = player.getAirSupply();
        boolean flight = player.getAbilities().mayfly;
        // The water is removed and one more tick runs, after which flight must be taken away
        // again.
        player.level().setBlockAndUpdate(feet, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        player.level().setBlockAndUpdate(feet.above(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        host.run("tick");
        player.getInventory().clearContent();
        assertEquals(player.getMaxAirSupply(), air);
        assertTrue(flight);
        assertFalse(player.getAbilities().mayfly);
    }

    @Test
    void thePermanentHealthBonusOutlivesDeath() {
        host.run("join Reborn");
        host.run("as Reborn");
        // The bonus is given straight to the player with no blade, so only the stored bonus can
        // carry through death.
        PermanentHealthService.addDisintegrationBonus(host.player());
        host.run("die");
        host.run("respawn");
        assertEquals(30, host.player().getMaxHealth(), 0.01);
    }

    @Test
    void threeFlowersRevivesItsHolderAtDeathWithFullHealth() {
        var player = hold("Undying", GeneratedMod.THREE_FLOWERS);
        host.run("tick");
        player.setHealth(1);
        // The output of the death must name the rescue, and the player must then be alive at full
        // health.
        String out = String.join("\n", host.run("die"));
        player.getInventory().clearContent();
        host.run("tick");
        assertTrue(out.contains("three_flowers_rescue"), out);
        assertTrue(player.isAlive());
        assertEquals(player.getMaxHealth(), player.getHealth(), 0.01);
    }

    @Test
    void bloodSeaGrowsTheHoldersMaxHealthByATenthOfTheHealthTakenUntilDeath() {
        var sea = hold("Leech", GeneratedMod.BLOOD_SEA);
        host.run("join Prey");
        host.run("as Prey");
        var prey = host.player();
        prey.hurt(sea.damageSources().playerAttack(sea), 4);
        // What the prey really lost from the hit of 4, which the holder's gain is measured
        // against; the heal then restores the prey.
        float taken = prey.getMaxHealth() - prey.getHealth();
        prey.heal(20);
        assertTrue(taken > 0);
        // Max health must be 20 plus a tenth of what was taken: if 4 was taken, 20.4.
        assertEquals(20 + taken * 0.1, sea.getMaxHealth(), 0.01);
        host.run("as Leech");
        host.run("die");
        host.run("respawn");
        // After the holder dies and respawns, the growth is gone and max health is back to 20.
        assertEquals(20, host.player().getMaxHealth(), 0.01);
    }
}
