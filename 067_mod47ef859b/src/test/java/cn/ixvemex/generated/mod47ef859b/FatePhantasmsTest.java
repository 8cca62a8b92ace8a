/*
 * Drives the mod_47ef859b items and skills through one shared client-enabled host, acting mostly
 * as the player Dev, with console lines for commands, key presses, server ticks, client ticks and
 * frames. One damage listener, installed before all tests, adds to bonus whatever the watched
 * entity takes from sources other than PLAYER_ATTACK, so hit tests can tell a weapon's extra
 * damage apart from the melee hit. Before each test Dev's inventory, effects, prefixed persistent
 * keys, levels and flight grant are reset and any cinematic is cancelled. Item cooldowns and
 * static manager state are not reset there, so tests wait out, remove or forget them themselves,
 * and each test discards the mobs it summons.
 */
package cn.ixvemex.generated.mod47ef859b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of mod_47ef859b, from the console as a player drives them. */
class FatePhantasmsTest {
    /**
     * Shared by every test: the host starts once, so the world, joined players and static mod
     * state carry from one test to the next.
     */
    static Host host;
    static MinecraftServer server;
    /**
     * The temporary directory the host runs in, kept so a test can look for the config file the
     * mod writes under it.
     */
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        // The second argument starts the host with a client as well, which the key, HUD, frame and
        // camera tests need.
        host = Host.start(tmp, true);
        server = host.server();
        // what the watched entity is dealt beside the player's own attack (the stand-in's melee sum is its own)
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent event) -> {
            // Only damage to the entity a test has put in watched counts, and PLAYER_ATTACK is
            // left out so the melee hit itself is not added. What remains is the weapon's extra
            // damage, for example the 14 that Ishtar's Maanna adds on a direct hit.
            if (event.getEntity() == watched && !event.getSource().is(net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK)) {
                // Added, not replaced, because one attack can post several incoming-damage events
                // on the same entity. Each test zeroes bonus before the hit it measures.
                bonus += event.getAmount();
            }
        });
    }

    @BeforeEach
    void asDev() {
        // A test that joined another player may end acting as that player, so every test switches
        // back to Dev first and gives Dev op level 2. This also undoes a test that left Dev at op
        // 0.
        run("as Dev");
        run("op 2");
        // a cinematic of an earlier test is cancelled (Backspace)
        run("key key.mod_47ef859b.cancel_cinematic");
        host.player().getInventory().clearContent();
        host.player().removeAllEffects();
        // unlocks and toggles of an earlier test are forgotten
        host.player().getPersistentData().getAllKeys().removeIf(key -> key.startsWith("mod_47ef859b:"));
        // Subtracting the current level leaves Dev at level 0: a Dev left at level 5 is given -5.
        // The trials that take levels then start from nothing.
        host.player().giveExperienceLevels(-host.player().experienceLevel);
        // A flight grant left by an earlier weapon is taken back. The flight tests check that
        // mayfly turns true only once a weapon is held.
        host.player().getAbilities().mayfly = false;
    }

    /** An iron golem (100 health) that far ahead of Dev. */
    static IronGolem golemAhead(double distance) {
        ServerPlayer dev = host.player();
        // The vertical part of the look vector is zeroed, so the golem stands at Dev's height.
        // Only the horizontal parts are scaled, so with a level look along +Z and a distance of 12
        // the golem goes 12 blocks ahead, while a look tilted up or down gives a shorter reach.
        Vec3 at = dev.position().add(dev.getLookAngle().multiply(distance, 0, distance));
        run("/summon minecraft:iron_golem " + at.x + " " + at.y + " " + at.z);
        // The golem is found again in a box one block around the summoning point, and get(0) takes
        // the first one there. Tests discard their golems, so the box holds only the new one.
        IronGolem golem = dev.level().getEntitiesOfClass(IronGolem.class, new net.minecraft.world.phys.AABB(at, at).inflate(1)).get(0);
        // The base maximum is set before the health because setHealth is capped at the maximum.
        // Tests then read damage as 100 minus the health left.
        golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(100.0);
        golem.setHealth(100.0F);
        return golem;
    }

    static String run(String line) {
        // The host returns its replies as a list of lines. Joining them gives one string that a
        // test can search for a message.
        return String.join("\n", host.run(line));
    }

    @Test
    void startListsTheTabAndWritesTheConfig() {
        // The creative tab listing must name each of the ten items with the mod's prefix. The
        // listing itself is the failure message, so a missing id shows what was listed.
        String tab = run("tab mod_47ef859b:fate_phantasms");
        for (String id : new String[] {"ea_sword", "ea_key", "excalibur", "records_of_king_arthur", "rhongomyniad",
                "lion_king_rhongomyniad", "ishtar_maanna", "rin_pendant", "kanshou_bakuya", "emiya_black_bow"}) {
            assertTrue(tab.contains("mod_47ef859b:" + id), tab);
        }
        // The mod writes its common config when it loads, so the file must exist under the host's
        // directory.
        assertTrue(Files.exists(dir.resolve("config/mod_47ef859b-common.toml")));
    }

    @Test
    void heldWeaponsGiveTheirEffects() {
        run("give mod_47ef859b:ea_sword");
        host.player().addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.POISON, 200, 0));
        host.player().fallDistance = 10.0F;
        // One tick with the EA sword held must give Strength amplifier 2, clear the poison added
        // just before and reset a fall distance of 10 to zero.
        run("tick 1");
        assertEquals(2, host.player().getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertFalse(host.player().hasEffect(MobEffects.POISON));
        assertEquals(0.0F, host.player().fallDistance);
        // Emptied so the Excalibur given next is the held item. Its Regeneration amplifier 2 is
        // checked after five ticks.
        host.player().getInventory().clearContent();
        run("give mod_47ef859b:excalibur");
        run("tick 5");
        assertEquals(2, host.player().getEffect(MobEffects.REGENERATION).getAmplifier());
    }

    @Test
    void stageKeyReleasesRhongomyniad() {
        run("give mod_47ef859b:rhongomyniad");
        String said = run("key key.mod_47ef859b.add_stage_toggle");
        // The stage toggle key writes ADD_STAGE 1 on the held Rhongomyniad. The key's reply is the
        // failure message.
        assertEquals(1, host.player().getMainHandItem().get(ModDataComponents.ADD_STAGE.get()), said);
    }

    @Test
    void enumaElishPinsTheCasterAndStrikesAhead() {
        run("give mod_47ef859b:ea_sword");
        IronGolem golem = golemAhead(12);
        // Using the sword starts the cast. Ten ticks in, Dev counts as cinematic-casting and hangs
        // with no gravity.
        run("use item");
        run("tick 10");
        ServerPlayer dev = host.player();
        assertTrue(RhongomyniadServerHandler.isCinematicCasting(dev.getUUID()));
        assertTrue(dev.isNoGravity());
        // Running TOTAL_TICKS more ends the cast and restores gravity. The golem 12 blocks ahead
        // must be dead by then.
        run("tick " + EaCinematicState.TOTAL_TICKS);
        assertFalse(RhongomyniadServerHandler.isCinematicCasting(dev.getUUID()));
        assertFalse(golem.isAlive()); // the rift struck it
        golem.discard();
        assertFalse(dev.isNoGravity());
    }

    @Test
    void venusLiftsTheCasterAndTheCancelKeyStopsIt() {
        run("give mod_47ef859b:ishtar_maanna");
        double y = host.player().getY();
        run("use item");
        // After 40 ticks Dev is invincible and more than five blocks above the starting height.
        // The cancel key answers with its cancel message and removes the invincibility with no
        // further tick.
        run("tick 40");
        assertTrue(IshtarVenusManager.isInvincible(host.player().getUUID()));
        assertTrue(host.player().getY() > y + 5, "y " + host.player().getY());
        assertTrue(run("key key.mod_47ef859b.cancel_cinematic").contains("已取消寶具過場演出"));
        assertFalse(IshtarVenusManager.isInvincible(host.player().getUUID()));
    }

    @Test
    void eaSwordMeleeHitKillsAnUnarmouredPlayer() {
        // Joining makes Alex the acting player, so Alex is healed to full and Dev is selected
        // again to attack.
        run("join Alex");
        ServerPlayer alex = server.getPlayerList().getPlayerByName("Alex");
        alex.setHealth(alex.getMaxHealth());
        run("as Dev");
        run("give mod_47ef859b:ea_sword");
        // A tick passes with the sword held before the attack. The single hit must leave Alex at
        // exactly 0 health, and the attack's reply goes into the failure message.
        run("tick 1");
        String said = run("attack Alex");
        assertEquals(0.0F, alex.getHealth(), said + " health " + alex.getHealth());
    }

    @Test
    void gameRuleStopsCarving() {
        ServerPlayer dev = host.player();
        // The target block is 40 blocks ahead horizontally. The loop runs with the rule off and
        // then on, expecting the stone to stay and then to be gone.
        net.minecraft.core.BlockPos stone = net.minecraft.core.BlockPos.containing(dev.position().add(dev.getLookAngle().multiply(40, 0, 40)));
        for (boolean allowed : new boolean[] {false, true}) {
            run("/gamerule noblePhantasmTerrainDestruction " + allowed);
            run("place minecraft:stone " + stone.getX() + " " + stone.getY() + " " + stone.getZ());
            run("give mod_47ef859b:excalibur");
            // The cooldown left by the first round's cast is removed, so the second use casts
            // again.
            dev.getCooldowns().removeCooldown(GeneratedMod.EXCALIBUR.get());
            run("use item");
            // 900 ticks cover a whole Excalibur cast, which ends within 893 ticks in
            // excaliburCinematicStrikesAheadAndEndsFree.
            run("tick 900");
            assertEquals(allowed, dev.level().getBlockState(stone).isAir(), "carving allowed " + allowed);
        }
    }

    @Test
    void gateOfBabylonOpensAndFires() {
        run("give mod_47ef859b:ea_key");
        // The HUD shows the held key's gate line with the medium volley tier and its 15~25 range.
        assertTrue(run("hud").contains("王之財寶 · gate.volley.medium(15~25)"));
        run("key key.mod_47ef859b.gate_of_babylon");
        run("tick 6");
        // The first press opens the gate, and the second, six ticks later, fires. After 60 ticks
        // at least one projectile must still exist for /kill to report success, and that kill also
        // clears them for later tests.
        run("key key.mod_47ef859b.gate_of_babylon");
        run("tick 60");
        String killed = run("/kill @e[type=mod_47ef859b:gate_projectile]");
        assertTrue(killed.contains("commands.kill.success"), killed);
    }

    @Test
    void volleyKeysStepTheTierBothWays() {
        // Forgetting Dev's stored tier makes it start at medium. Next reaches large, two prev
        // steps reach small, and the last next returns to medium.
        GateOfBabylonAbility.forget(host.player().getUUID());
        run("give mod_47ef859b:ea_key");
        run("key key.mod_47ef859b.gate_volley_next");
        assertTrue(run("hud").contains("gate.volley.large(46~54)"));
        run("key key.mod_47ef859b.gate_volley_prev");
        run("key key.mod_47ef859b.gate_volley_prev");
        assertTrue(run("hud").contains("gate.volley.small(5~8)"));
        run("key key.mod_47ef859b.gate_volley_next"); // back to medium, on the client's HUD too
    }

    @Test
    void eaKeySummonsTheSword() {
        run("give mod_47ef859b:ea_key");
        run("use item");
        // 215 ticks after using the key, the summoning entity is used, and 158 ticks later the EA
        // sword is in the main hand.
        run("tick 215");
        run("use entity mod_47ef859b:ea_summoning");
        run("tick 158");
        assertTrue(host.player().getMainHandItem().is(GeneratedMod.EA_SWORD.get()), host.player().getMainHandItem().toString());
        // the client's finale overlay (it locks the keys) plays out on client ticks
        run("hold none 200");
    }

    /**
     * Read by a listener that stays on the bus after the test. The flag keeps that listener from
     * halving damage in every other test.
     */
    static boolean halving;

    @Test
    void skillDamageGoesThroughAHalvingHandler() {
        run("join Bea");
        ServerPlayer bea = server.getPlayerList().getPlayerByName("Bea");
        run("as Dev");
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent event) -> {
            if (halving) {
                event.setAmount(event.getAmount() / 2.0F);
            }
        });
        // Set only around the one call and reset in finally, so a failing call cannot leave the
        // halving on.
        halving = true;
        try {
            DamagePenetration.hurt(bea, host.player().damageSources().playerAttack(host.player()), 10.0F);
        } finally {
            halving = false;
        }
        // DamagePenetration.hurt must deal the full 10 to Bea even though the listener cuts the
        // event's amount to 5.
        assertEquals(bea.getMaxHealth() - 10.0F, bea.getHealth(), 0.01F);
    }

    static boolean cancelling;

    @Test
    void skillDamageUndoesACancelButSparesCreativePlayersAndPets() {
        run("join Kit");
        ServerPlayer kit = host.player();
        run("as Dev");
        ServerPlayer dev = host.player();
        // Keeps any cancel set before and adds its own while cancelling is true. The listener also
        // stays registered, so the flag is reset in finally.
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent event) -> event.setCanceled(event.isCanceled() || cancelling));
        cancelling = true;
        try {
            DamagePenetration.hurt(kit, dev.damageSources().playerAttack(dev), 10.0F);
        } finally {
            cancelling = false;
        }
        // The cancelled event still lets the full 10 through to Kit, a survival player.
        assertEquals(kit.getMaxHealth() - 10.0F, kit.getHealth(), 0.01F);
        kit.setHealth(kit.getMaxHealth());
        // Cleared so the next hurt is not blocked by the hurt cooldown left from the first one.
        kit.invulnerableTime = 0;
        kit.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        // In creative mode the call returns false. The wolf, tamed by Dev, the attacker, also
        // returns false and keeps its health.
        assertFalse(DamagePenetration.hurt(kit, dev.damageSources().playerAttack(dev), 10.0F));
        kit.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        run("/summon minecraft:wolf ~2 ~ ~");
        net.minecraft.world.entity.animal.Wolf wolf = dev.level().getEntitiesOfClass(net.minecraft.world.entity.animal.Wolf.class, dev.getBoundingBox().inflate(4)).get(0);
        wolf.tame(dev);
        float health = wolf.getHealth();
        assertFalse(DamagePenetration.hurt(wolf, dev.damageSources().playerAttack(dev), 10.0F));
        wolf.discard();
        assertEquals(health, wolf.getHealth());
    }

    @Test
    void ishtarMaannaGivesJumpBoostAndFlight() {
        run("give mod_47ef859b:ishtar_maanna");
        run("tick 1");
        // One tick holding Ishtar's Maanna gives Jump Boost amplifier 1 and the flight grant. Once
        // the inventory is emptied the grant is taken back.
        assertEquals(1, host.player().getEffect(MobEffects.JUMP).getAmplifier());
        assertTrue(host.player().getAbilities().mayfly);
        host.player().getInventory().clearContent();
        run("tick 1");
        assertFalse(host.player().getAbilities().mayfly);
        host.player().getAbilities().mayfly = true; // could fly before: kept when let go
        run("give mod_47ef859b:ishtar_maanna");
        run("tick 1");
        host.player().getInventory().clearContent();
        run("tick 1");
        // Flight that Dev had before taking up the item is kept when it is let go.
        assertTrue(host.player().getAbilities().mayfly);
    }

    @Test
    void recallKeyTurnsTheSwordBackIntoAKey() {
        run("give mod_47ef859b:ea_sword");
        run("key key.mod_47ef859b.recall_ea");
        // The recall key swaps the held EA sword for the EA key in the main hand.
        assertTrue(host.player().getMainHandItem().is(GeneratedMod.EA_KEY.get()), host.player().getMainHandItem().toString());
    }

    @Test
    void recordsOfKingArthurUnlockRemoteVictory() {
        run("/xp add @s 30 levels");
        run("give mod_47ef859b:records_of_king_arthur");
        run("use item");
        run("tick 40");
        // After the 40-tick use, Dev's 30 levels are down to 0 and Remote Victory is unlocked.
        assertEquals(0, host.player().experienceLevel);
        assertTrue(RemoteVictoryState.isUnlocked(host.player()));
    }

    @Test
    void remoteVictoryToggleKeyEnablesItAndTheHudShowsIt() {
        RemoteVictoryState.unlock(host.player());
        // The unlock is sent to Dev's client before the toggle key is pressed there.
        ModNetwork.sendSkillState(host.player());
        run("key key.mod_47ef859b.remote_victory_toggle");
        assertTrue(RemoteVictoryState.isEnabled(host.player()));
        run("give minecraft:diamond_sword");
        String hud = run("hud");
        // ON, or the cooldown of a cast in another test; the diamond sword's profile
        assertTrue(hud.contains("✦ 遙遠勝利之劍") && hud.contains("耗耐久 546"), hud);
        run("give mod_47ef859b:ea_key");
        // The HUD changes with the held item. The EA key, the Excalibur and an empty hand each
        // show their own line.
        assertTrue(run("hud").contains("不損壞"));
        run("give mod_47ef859b:excalibur");
        assertTrue(run("hud").contains("專屬寶具（使用自身技能）"));
        host.player().getInventory().clearContent();
        assertTrue(run("hud").contains("請手持任意物品右鍵解放"));
    }

    @Test
    void remoteVictoryCastCostsTheSwordDurability() {
        RemoteVictoryState.unlock(host.player());
        ModNetwork.sendSkillState(host.player());
        run("key key.mod_47ef859b.remote_victory_toggle");
        run("give minecraft:diamond_sword");
        run("use item");
        run("tick 928");
        // The diamond sword used as the medium ends the 928-tick cast with a damage value of 546.
        assertEquals(546, host.player().getMainHandItem().getDamageValue());
        run("tick 300"); // the cooldown runs out
    }

    @Test
    void excaliburCinematicStrikesAheadAndEndsFree() {
        run("give mod_47ef859b:excalibur");
        IronGolem golem = golemAhead(40);
        run("use item");
        run("tick 10");
        // Ten ticks in, Dev floats with no gravity. 883 more ticks end the cast with gravity back,
        // the cast flag off and the golem 40 blocks ahead dead.
        assertTrue(host.player().isNoGravity());
        run("tick 883");
        assertFalse(host.player().isNoGravity());
        assertFalse(RhongomyniadServerHandler.isCinematicCasting(host.player().getUUID()));
        assertFalse(golem.isAlive());
        golem.discard();
    }

    @Test
    void excaliburOnCooldownDoesNotCast() {
        run("give mod_47ef859b:excalibur");
        // The cooldown is added before the use and removed right after it. Only the use under
        // cooldown is tested, and later tests can still cast.
        host.player().getCooldowns().addCooldown(GeneratedMod.EXCALIBUR.get(), 100);
        run("use item");
        host.player().getCooldowns().removeCooldown(GeneratedMod.EXCALIBUR.get());
        assertFalse(RhongomyniadServerHandler.isCinematicCasting(host.player().getUUID()));
    }

    @Test
    void rhongomyniadCastStrikesAheadAndEndsFree() {
        run("give mod_47ef859b:rhongomyniad");
        // The stage toggle releases Rhongomyniad before the cast. Unreleased, it refuses to cast,
        // as lockedSealedAndUnlockedRefusals checks. The cast must reach the golem 60 blocks ahead
        // within 1192 ticks.
        run("key key.mod_47ef859b.add_stage_toggle");
        IronGolem golem = golemAhead(60);
        run("use item");
        run("tick 10");
        assertTrue(RhongomyniadServerHandler.isCinematicCasting(host.player().getUUID()));
        run("tick 1182");
        assertFalse(RhongomyniadServerHandler.isCinematicCasting(host.player().getUUID()));
        assertFalse(golem.isAlive());
        golem.discard();
    }

    @Test
    void lionKingCastStrikesAheadAndEndsFree() {
        run("give mod_47ef859b:lion_king_rhongomyniad");
        IronGolem golem = golemAhead(40);
        run("use item");
        run("tick 10");
        assertTrue(RhongomyniadServerHandler.isCinematicCasting(host.player().getUUID()));
        // The Lion King's cast runs under 748 ticks and kills the golem 40 blocks ahead.
        run("tick 738");
        assertFalse(RhongomyniadServerHandler.isCinematicCasting(host.player().getUUID()));
        assertFalse(golem.isAlive());
        golem.discard();
    }

    @Test
    void enkiduBindsAndTightensOnAMob() {
        run("give mod_47ef859b:ea_key");
        IronGolem golem = golemAhead(4);
        run("key key.mod_47ef859b.enkidu");
        run("tick 100");
        float lost = 100.0F - golem.getHealth();
        golem.discard();
        // After 100 ticks the bound golem has lost exactly 54 of its 100 health.
        // secondEnkiduPressReleasesTheBoundMob shows that 14 of it comes in the first 30 ticks.
        assertEquals(54.0F, lost, 0.01F);
    }

    @Test
    void enkiduLetsTheMobGoAfterTheTightening() {
        run("give mod_47ef859b:ea_key");
        IronGolem golem = golemAhead(4);
        run("key key.mod_47ef859b.enkidu");
        run("tick 150");
        // After 150 ticks the binding has ended by itself: the ability is inactive and the
        // slowness it put on the golem is gone.
        assertFalse(EnkiduAbility.isActive(host.player()));
        assertFalse(golem.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        golem.discard();
    }

    @Test
    void babylonDominionStrikesAndSetsItsCooldown() {
        run("give mod_47ef859b:ea_key");
        IronGolem golem = golemAhead(38);
        // Dev acts at op level 0 here, and the next test's setup restores level 2.
        run("op 0");
        run("key key.mod_47ef859b.gate_volley_prev");
        run("key key.mod_47ef859b.gate_volley_prev");
        // Two prev steps lower the volley tier, and that gate press casts the Dominion, which
        // kills the golem 38 blocks ahead within 360 ticks. A second press is then refused with
        // the Dominion's cooldown message.
        run("key key.mod_47ef859b.gate_of_babylon");
        run("tick 360");
        String said = run("key key.mod_47ef859b.gate_of_babylon");
        assertTrue(said.contains("萬寶全開冷卻中"), said);
        assertFalse(golem.isAlive());
        golem.discard();
    }

    @Test
    void rinPendantUnlocksEmiyaAfterTheTrial() {
        ServerPlayer dev = host.player();
        run("give mod_47ef859b:ea_sword");
        // Zombies are killed with the EA sword until Dev's mob-kill stat reaches 15. Each round
        // summons, attacks and waits 10 ticks, and the loop is capped at 40 rounds so it cannot
        // run forever.
        for (int i = 0; dev.getStats().getValue(net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.MOB_KILLS)) < 15 && i < 40; i++) {
            run("/summon minecraft:zombie ~2 ~ ~");
            run("attack minecraft:zombie");
            run("tick 10");
        }
        // Leftover zombies are removed so they neither hurt Dev nor turn up in later tests.
        run("/kill @e[type=minecraft:zombie]");
        run("/xp add @s 25 levels");
        // With the kills, 25 levels and half health set up, the pendant is used. Afterwards Emiya
        // is unlocked and every level is spent.
        dev.setHealth(dev.getMaxHealth() / 2.0F);
        // Slot 1 is selected before the pendant is given and used. Slot 0 is selected again at the
        // end, so later tests hold items in slot 0.
        run("select 1");
        run("give mod_47ef859b:rin_pendant");
        String said = run("use item");
        run("tick 60");
        assertTrue(EmiyaState.isUnlocked(dev), said);
        assertEquals(0, dev.experienceLevel);
        run("select 0");
    }

    /** Dev is unlocked, and its client hears of it. */
    static void unlockEmiya() {
        EmiyaState.unlock(host.player());
        // EmiyaState.unlock changes the server; this also sends the state to Dev's client before
        // any Emiya key is pressed.
        ModNetwork.sendEmiyaSkillState(host.player());
    }

    @Test
    void traceKeyProjectsKanshouAndBakuya() {
        unlockEmiya();
        run("key key.mod_47ef859b.emiya_trace");
        // With an empty hand, the trace key projects Kanshou and Bakuya into the main hand.
        assertTrue(host.player().getMainHandItem().is(GeneratedMod.KANSHOU_BAKOUYA.get()), host.player().getMainHandItem().toString());
    }

    @Test
    void traceKeyTurnsTheBladesIntoTheBowThenDismissesAndFillsAFreeSlot() {
        unlockEmiya();
        ServerPlayer dev = host.player();
        run("give mod_47ef859b:kanshou_bakuya");
        run("key key.mod_47ef859b.emiya_trace");
        // A second press turns the held blades into the black bow, and a third dismisses it with
        // the dismissal reply and leaves an empty hand.
        assertTrue(dev.getMainHandItem().is(GeneratedMod.EMIYA_BLACK_BOW.get()), dev.getMainHandItem().toString());
        assertTrue(run("key key.mod_47ef859b.emiya_trace").contains("已解除投影武裝"));
        assertTrue(dev.getMainHandItem().isEmpty());
        run("give minecraft:stick");
        run("key key.mod_47ef859b.emiya_trace");
        // With a stick in slot 0, the next press selects slot 1, the first free slot, and projects
        // the blades there.
        assertEquals(1, dev.getInventory().selected);
        assertTrue(dev.getMainHandItem().is(GeneratedMod.KANSHOU_BAKOUYA.get()), dev.getMainHandItem().toString());
        run("select 0");
    }

    @Test
    void ubwKeyOpensTheDomainAfterItsCutscene() {
        unlockEmiya();
        run("key key.mod_47ef859b.emiya_ubw");
        run("tick 800");
        // 800 ticks run the cast, and the domain must have ticks left on the server.
        assertTrue(UbwManager.domainRemainingTicks(host.player().getUUID()) > 0);
        // the client's cutscene (wall time) still locks the keys: the domain ends from here
        UbwManager.stopCast(host.player());
    }

    @Test
    void emiyaHudShowsTheSkills() {
        unlockEmiya();
        String hud = run("hud");
        // The HUD shows the Emiya heading and the domain skill bound to the U key.
        assertTrue(hud.contains("◆ 英靈衛宮") && hud.contains("[key.keyboard.u] 無限劍製"), hud);
    }

    @Test
    void blackBowShootsAtFullDraw() {
        unlockEmiya();
        run("give mod_47ef859b:emiya_black_bow");
        run("use item");
        // 18 ticks of draw before release count as a full draw. A projectile must be left for
        // /kill to find.
        run("tick 18");
        run("release");
        String killed = run("/kill @e[type=mod_47ef859b:emiya_projectile]");
        assertTrue(killed.contains("commands.kill.success"), killed);
    }

    @Test
    void kanshouAndBakuyaAreThrown() {
        unlockEmiya();
        run("give mod_47ef859b:kanshou_bakuya");
        IronGolem golem = golemAhead(10);
        run("use item");
        // One use throws both blades at once as two projectiles near Dev.
        assertEquals(2, host.player().level().getEntitiesOfClass(EmiyaProjectileEntity.class, host.player().getBoundingBox().inflate(8)).size());
        // Ticks until the golem 10 blocks ahead is first hurt, at most 40 ticks. Both blades must
        // still exist afterwards for the kill count of 2.
        for (int i = 0; i < 40 && golem.getHealth() == 100.0F; i++) {
            run("tick 1");
        }
        float lost = 100.0F - golem.getHealth();
        golem.discard();
        String killed = run("/kill @e[type=mod_47ef859b:emiya_projectile]");
        assertTrue(killed.contains("commands.kill.success.multiple[2]"), killed);
        // The loss must be a positive multiple of 18: 18 when one blade has hit and 36 when both
        // have.
        assertTrue(lost > 0 && lost % 18 == 0, "lost " + lost);
    }

    @Test
    void rhoAiasKeyRaisesSevenLayersAndAgainDismissesThem() {
        unlockEmiya();
        run("key key.mod_47ef859b.emiya_rho_aias");
        // The first press raises seven layers, the second lowers them, and a third is refused by
        // the cooldown. 200 ticks then let the cooldown end for later tests.
        assertEquals(7, RhoAiasManager.layersRemaining(host.player().getUUID()));
        run("key key.mod_47ef859b.emiya_rho_aias");
        assertFalse(RhoAiasManager.isActive(host.player().getUUID()));
        assertTrue(run("key key.mod_47ef859b.emiya_rho_aias").contains("熾天覆七重圓環冷卻中"));
        run("tick 200"); // its cooldown runs out
    }

    @Test
    void caladbolgKeyCastsThenCoolsDown() {
        unlockEmiya();
        IronGolem golem = golemAhead(20);
        run("key key.mod_47ef859b.emiya_caladbolg");
        run("tick 10");
        // The cast is running 10 ticks in and over after 460 more. Afterwards Dev has Resistance
        // amplifier 4 and a running cooldown, a second press is refused, and the golem 20 blocks
        // ahead is dead.
        assertTrue(CaladbolgManager.isCasting(host.player().getUUID()));
        run("tick 460");
        assertFalse(CaladbolgManager.isCasting(host.player().getUUID()));
        assertEquals(4, host.player().getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertTrue(CaladbolgManager.cooldownRemainingTicks(host.player()) > 0);
        assertTrue(run("key key.mod_47ef859b.emiya_caladbolg").contains("偽・螺旋劍＋幻想崩壞冷卻中"));
        assertFalse(golem.isAlive());
        golem.discard();
    }

    @Test
    void serverStoppingEndsTheCasts() {
        // another player casts: the client's own clock (wall time) would lock Dev's keys on
        run("join Cai");
        run("give mod_47ef859b:excalibur");
        run("use item");
        run("tick 10");
        ServerPlayer cai = host.player();
        assertTrue(RhongomyniadServerHandler.isCinematicCasting(cai.getUUID()));
        // Posting ServerStoppingEvent directly runs the mod's stop handlers while the host keeps
        // running for later tests.
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppingEvent(server));
        assertFalse(RhongomyniadServerHandler.isCinematicCasting(cai.getUUID()));
    }

    @Test
    void independentActionCancelsADeathOnce() {
        unlockEmiya();
        ServerPlayer dev = host.player();
        run("die");
        // With Emiya unlocked, the die command leaves Dev alive at 3 health. Health is refilled
        // for later tests.
        assertFalse(dev.isDeadOrDying());
        assertEquals(3.0F, dev.getHealth(), 0.01F);
        dev.setHealth(dev.getMaxHealth());
    }

    @Test
    void independentActionWaitsOutItsCooldown() {
        // Joining makes Ivy the acting player, so unlockEmiya and both deaths fall on Ivy. Respawn
        // brings Ivy back before Dev is selected again.
        run("join Ivy");
        unlockEmiya();
        run("die");
        run("die"); // within its 2400 ticks
        // The second death, within the 2400-tick cooldown of the first save, is not cancelled.
        assertTrue(host.player().isDeadOrDying());
        run("respawn");
        run("as Dev");
    }

    @Test
    void chestLootGetsTheBookAndTemplesThePendant() {
        String dungeon = run("loot minecraft:chests/simple_dungeon");
        // The simple dungeon roll must show both the records and the pendant, and the weaponsmith
        // roll the records only. Each roll's output is searched as text.
        assertTrue(dungeon.contains("records_of_king_arthur") && dungeon.contains("rin_pendant"), dungeon);
        String village = run("loot minecraft:chests/village/village_weaponsmith");
        assertTrue(village.contains("records_of_king_arthur") && !village.contains("rin_pendant"), village);
    }

    @Test
    void droppedWeaponIsInvulnerableAndKeptFromTheVoid() {
        run("give mod_47ef859b:excalibur");
        run("toss");
        run("tick 1");
        ServerPlayer dev = host.player();
        net.minecraft.world.entity.item.ItemEntity item = dev.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                dev.getBoundingBox().inflate(4)).get(0);
        // The tossed Excalibur's item entity is invulnerable.
        assertTrue(item.isInvulnerable());
        // Moved 40 blocks below the minimum build height. One tick later it must sit 8 blocks
        // above that height, within half a block.
        item.setPos(item.getX(), dev.level().getMinBuildHeight() - 40, item.getZ());
        run("tick 1");
        double y = item.getY();
        item.discard();
        assertEquals(dev.level().getMinBuildHeight() + 8, y, 0.5);
    }

    @Test
    void shiftTraceKeyTogglesOveredgeOrReinforces() {
        unlockEmiya();
        run("give mod_47ef859b:kanshou_bakuya");
        run("hold key.sneak");
        run("key key.mod_47ef859b.emiya_trace");
        // While sneak is held, the trace key sets the overedge component on the held blades.
        assertTrue(host.player().getMainHandItem().get(ModDataComponents.KANSHOU_OVEREDGE.get()));
        run("give minecraft:stick");
        run("key key.mod_47ef859b.emiya_trace");
        run("hold none");
        // With a stick held instead, the same press gives Strength amplifier 1.
        assertEquals(1, host.player().getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
    }

    @Test
    void overedgeBladesHitWithTheOveredgeSet() {
        run("give mod_47ef859b:kanshou_bakuya");
        KanshouBakuyaItem.setOveredge(host.player().getMainHandItem(), true);
        IronGolem golem = golemAhead(2);
        // Setting watched makes the shared listener collect the golem's non-melee damage into
        // bonus. That sum is subtracted, so dealt keeps only the melee part.
        watched = golem;
        bonus = 0;
        run("attack minecraft:iron_golem");
        // Cleared right away so the listener stops counting.
        watched = null;
        float dealt = 100.0F - golem.getHealth() - bonus;
        golem.discard();
        assertEquals(32.0F, dealt, 0.01F); // 1 and the overedge set's 31 (the normal set's 17 gives 18)
    }

    @Test
    void craneWingSneakUseStrikesThreeTimes() {
        unlockEmiya();
        run("give mod_47ef859b:kanshou_bakuya");
        run("sneak on");
        // The replies from the sneak-use and two 10-tick waits are joined, and together they must
        // name each of the three strikes. A use right after is refused by the cooldown.
        String said = run("use item") + run("tick 10") + run("tick 10");
        String again = run("use item");
        run("sneak off");
        assertTrue(again.contains("鶴翼三連冷卻中"), again);
        assertTrue(said.contains("一連") && said.contains("二連") && said.contains("三連"), said);
    }

    @Test
    void eyeOfMindDodgesAHitNowAndThen() {
        run("join Eve");
        run("as Dev");
        unlockEmiya();
        ServerPlayer dev = host.player();
        String said = "";
        // The dodge is left to chance, so Eve attacks Dev up to 200 times, Dev healed to full
        // before each, until a reply names the dodge.
        for (int i = 0; i < 200 && !said.contains("心眼"); i++) {
            dev.setHealth(dev.getMaxHealth());
            run("as Eve");
            said = run("attack Dev");
            run("as Dev");
        }
        assertTrue(said.contains("心眼"), said);
        // The dodged hit leaves Dev at full health.
        assertEquals(dev.getMaxHealth(), dev.getHealth());
        assertEquals(1, dev.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier()); // the counter window
    }

    @Test
    void rhoAiasTakesAFrontalHit() {
        run("join Rho");
        ServerPlayer rho = host.player();
        run("as Dev");
        unlockEmiya();
        ServerPlayer dev = host.player();
        // Rho stands two blocks ahead along Dev's horizontal look, in front of the raised shield.
        rho.setPos(dev.position().add(dev.getLookAngle().multiply(2, 0, 2)));
        run("key key.mod_47ef859b.emiya_rho_aias");
        run("as Rho");
        run("give mod_47ef859b:excalibur");
        run("tick 1");
        run("attack Dev");
        rho.getInventory().clearContent();
        run("as Dev");
        // Read before the second press lowers the shield. The frontal hit must take some layers
        // but not all seven, and Dev must keep full health.
        int layers = RhoAiasManager.layersRemaining(dev.getUUID());
        run("key key.mod_47ef859b.emiya_rho_aias");
        run("tick 200");
        assertEquals(dev.getMaxHealth(), dev.getHealth());
        assertTrue(layers > 0 && layers < 7, "layers " + layers);
    }

    @Test
    void recordsAndPendantRefuseWhatTheTrialLacks() {
        run("give mod_47ef859b:records_of_king_arthur");
        // With no levels, the records refuse with the insufficient-experience key. Without the
        // trial's conditions, the pendant refuses and Emiya stays locked.
        assertTrue(run("use item").contains("message.mod_47ef859b.insufficient_xp"));
        run("give mod_47ef859b:rin_pendant");
        String said = run("use item");
        assertTrue(said.contains("無法共鳴，尚缺條件"), said);
        assertFalse(EmiyaState.isUnlocked(host.player()));
    }

    @Test
    void remoteVictoryStopsWhenTheMediumLeavesTheHand() {
        RemoteVictoryState.unlock(host.player());
        ModNetwork.sendSkillState(host.player());
        run("key key.mod_47ef859b.remote_victory_toggle");
        run("give minecraft:diamond_sword");
        run("use item");
        run("tick 100");
        host.player().getInventory().clearContent();
        // The inventory is emptied 100 ticks into the cast, and the next tick ends the cast with
        // the medium-left-the-hand reply.
        String said = run("tick 1");
        assertTrue(said.contains("媒介已離手"), said);
        assertFalse(RhongomyniadServerHandler.isCinematicCasting(host.player().getUUID()));
    }

    @Test
    void remoteVictoryStoppedAfterTheBeamStillPays() {
        RemoteVictoryState.unlock(host.player());
        ModNetwork.sendSkillState(host.player());
        run("key key.mod_47ef859b.remote_victory_toggle");
        run("give minecraft:diamond_sword");
        run("use item");
        run("tick 680");
        run("key key.mod_47ef859b.cancel_cinematic");
        // Cancelled at 680 ticks, the cast still charges the sword its 546 damage.
        assertEquals(546, host.player().getMainHandItem().getDamageValue());
        run("tick 300"); // the cooldown runs out
    }

    @Test
    void remoteVictoryStoppedAfterTheFinalBurstStillCoolsDown() {
        RemoteVictoryState.unlock(host.player());
        ModNetwork.sendSkillState(host.player());
        run("key key.mod_47ef859b.remote_victory_toggle");
        run("give minecraft:diamond_sword");
        run("use item");
        run("tick 740"); // past the final burst (730), which pays the medium
        run("key key.mod_47ef859b.cancel_cinematic");
        assertTrue(RemoteVictoryCaster.isOnCooldown(host.player()));
        run("tick 300"); // the cooldown runs out
    }

    @Test
    void rhoAiasShattersWholeUnderAHeavyFrontalHit() {
        unlockEmiya();
        ServerPlayer dev = host.player();
        run("tick 60"); // the grace of an earlier cast runs out
        Vec3 spot = dev.position();
        IronGolem golem = golemAhead(3);
        run("key key.mod_47ef859b.emiya_rho_aias");
        dev.hurt(dev.damageSources().mobAttack(golem), 400.0F); // 60 or more cascades: past all 7 layers of 18
        golem.discard();
        assertFalse(RhoAiasManager.isActive(dev.getUUID()));
        // The shattered shield leaves Dev with Slowness amplifier 1 and a cooldown above 300
        // ticks, which the 340-tick wait then ends.
        assertEquals(1, dev.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(RhoAiasManager.cooldownRemainingTicks(dev) > 300);
        run("tick 340"); // the cooldown runs out
        dev.setHealth(dev.getMaxHealth());
        dev.setDeltaMovement(Vec3.ZERO);
        dev.setPos(spot); // the shatter pushed Dev back
    }

    @Test
    void remoteVictoryAndEmiyaFlagsSurviveDeath() {
        run("join Fay");
        RemoteVictoryState.unlock(host.player());
        RemoteVictoryState.toggle(host.player());
        EmiyaState.unlock(host.player());
        EmiyaState.setOveredge(host.player(), true);
        run("die");
        run("respawn");
        // Respawning makes a new ServerPlayer, so Fay is looked up again by name. All four flags
        // must have carried over to it.
        ServerPlayer fay = server.getPlayerList().getPlayerByName("Fay");
        assertTrue(RemoteVictoryState.isEnabled(fay));
        assertTrue(EmiyaState.isUnlocked(fay) && EmiyaState.isOveredge(fay));
    }

    @Test
    void otherWeaponsCleaveABystanderForTheirFirstHit() {
        ServerPlayer dev = host.player();
        Vec3 at = dev.position().add(dev.getLookAngle().multiply(1.5, 0, 1.5));
        run("/summon minecraft:zombie " + at.x + " " + at.y + " " + at.z);
        net.minecraft.world.entity.monster.Zombie zombie = dev.level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
                new net.minecraft.world.phys.AABB(at, at).inflate(1)).get(0);
        // The zombie takes the attack while the golem 3.5 blocks ahead takes the cleave. A
        // 1000-health zombie lives through every round, so each round strikes the same target.
        zombie.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(1000.0);
        IronGolem golem = golemAhead(3.5);
        Vec3 spot = golem.position();
        String[] weapons = {"excalibur", "lion_king_rhongomyniad", "ishtar_maanna", "kanshou_bakuya", "rhongomyniad"};
        // The expected cleave per weapon, in the order of weapons: for example
        // lion_king_rhongomyniad takes 36 of the golem's 100.
        float[] cleave = {24, 36, 34, 12, 16};
        for (int i = 0; i < weapons.length; i++) {
            dev.getInventory().clearContent();
            run("give mod_47ef859b:" + weapons[i]);
            run("key key.mod_47ef859b.add_stage_toggle"); // releases Rhongomyniad
            run("tick 60"); // a new combo, full attack strength
            golem.setPos(spot);
            golem.setHealth(100.0F);
            // The fire from Ishtar's round is put out, because only that round expects a burning
            // golem.
            golem.clearFire();
            zombie.setPos(at);
            zombie.setHealth(1000.0F);
            run("attack minecraft:zombie");
            assertEquals(cleave[i], 100.0F - golem.getHealth(), 0.01F, weapons[i]);
            assertEquals(weapons[i].equals("ishtar_maanna"), golem.isOnFire(), weapons[i]);
        }
        assertTrue(golem.hasEffect(MobEffects.WITHER)); // the released Rhongomyniad's cleave
        golem.discard();
        zombie.discard();
    }

    @Test
    void gateProjectilesHitAMobForTwentyEach() {
        ServerPlayer dev = host.player();
        GateOfBabylonAbility.close(dev.serverLevel(), dev); // a gate of an earlier test, its tier
        GateOfBabylonAbility.forget(dev.getUUID());
        run("give mod_47ef859b:ea_key");
        IronGolem golem = golemAhead(12);
        // At 2000 health the golem lives through the volley. After 60 ticks of fire its loss must
        // be a positive multiple of 20, the damage of each projectile.
        golem.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(2000.0);
        golem.setHealth(2000.0F);
        run("key key.mod_47ef859b.gate_of_babylon");
        run("tick 6");
        run("key key.mod_47ef859b.gate_of_babylon");
        // The HUD reports that a volley is firing after the second gate press.
        assertTrue(run("hud").contains("寶具齊射中"));
        run("tick 60");
        float lost = 2000.0F - golem.getHealth();
        golem.discard();
        run("/kill @e[type=mod_47ef859b:gate_projectile]");
        assertTrue(lost > 0 && lost % 20 == 0, "lost " + lost);
    }

    @Test
    void gateProjectileStopsAtAWallBeforeAMob() {
        ServerPlayer dev = host.player();
        IronGolem golem = golemAhead(12);
        Vec3 at = golem.position().add(0, 1, 0);
        net.minecraft.core.BlockPos wall = net.minecraft.core.BlockPos.containing(at.x - 2.2, at.y, at.z);
        run("place minecraft:stone " + wall.getX() + " " + wall.getY() + " " + wall.getZ());
        // One projectile flies along +X from 3.4 blocks short of a point one block above the
        // golem's feet, and the stone 2.2 blocks short lies in its path. After one tick the golem
        // must still have all 100 health.
        GateOfBabylonProjectile.fire(dev.serverLevel(), dev, 0, 1.0F, new Vec3(at.x - 3.4, at.y, at.z), new Vec3(1, 0, 0));
        run("tick 1");
        float health = golem.getHealth();
        golem.discard();
        run("/kill @e[type=mod_47ef859b:gate_projectile]");
        // Flag 3 updates neighbours and clients. Clearing the stone leaves the path open for later
        // shots.
        dev.level().setBlock(wall, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        assertEquals(100.0F, health, 0.01F);
    }

    @Test
    void venusImpactKillsAMobAtItsTarget() {
        run("give mod_47ef859b:ishtar_maanna");
        IronGolem golem = golemAhead(IshtarVenusManager.DEFAULT_TARGET_DIST);
        run("use item");
        // The golem stands at the default target distance of Venus and must be dead five ticks
        // after the impact starts.
        run("tick " + (IshtarVenusState.IMPACT_START_TICK + 5));
        assertFalse(golem.isAlive());
        golem.discard();
        run("tick 200"); // the caster comes down
    }

    @Test
    void remoteVictoryCastsFromABlockButLeavesAChestAlone() {
        ServerPlayer dev = host.player();
        RemoteVictoryState.unlock(dev);
        ModNetwork.sendSkillState(dev);
        run("key key.mod_47ef859b.remote_victory_toggle");
        run("give minecraft:diamond_sword");
        net.minecraft.core.BlockPos chest = dev.blockPosition().offset(3, 0, 0);
        net.minecraft.core.BlockPos stone = dev.blockPosition().offset(-3, 0, 0);
        run("place minecraft:chest " + chest.getX() + " " + chest.getY() + " " + chest.getZ());
        run("place minecraft:stone " + stone.getX() + " " + stone.getY() + " " + stone.getZ());
        // Using the sword on a chest opens the chest rather than casting, so no cast runs after
        // the container closes.
        run("use block " + chest.getX() + " " + chest.getY() + " " + chest.getZ());
        dev.closeContainer();
        assertFalse(RhongomyniadServerHandler.isCinematicCasting(dev.getUUID()));
        run("use block " + stone.getX() + " " + stone.getY() + " " + stone.getZ());
        run("tick 1");
        // Used on plain stone, the cast has started by the next tick and is then cancelled.
        assertTrue(RhongomyniadServerHandler.isCinematicCasting(dev.getUUID()));
        run("key key.mod_47ef859b.cancel_cinematic");
        dev.level().removeBlock(chest, false);
        dev.level().removeBlock(stone, false);
    }

    @Test
    void cinematicGuardCancelsHitsAndKeepsTheHotbarSlot() {
        run("join Gus");
        run("as Dev");
        ServerPlayer dev = host.player();
        run("give mod_47ef859b:excalibur");
        dev.getCooldowns().removeCooldown(GeneratedMod.EXCALIBUR.get());
        run("use item");
        run("tick 10");
        dev.setHealth(dev.getMaxHealth());
        run("as Gus");
        run("attack Dev");
        run("as Dev");
        // Gus's attack during Dev's Excalibur cinematic is cancelled, so Dev keeps full health.
        assertEquals(dev.getMaxHealth(), dev.getHealth());
        run("select 3");
        run("tick 1");
        // Selecting slot 3 during the cinematic is undone within one tick, and slot 0 stays
        // selected.
        assertEquals(0, dev.getInventory().selected);
    }

    /**
     * Read by the listener installed in start. A test sets watched to the entity it measures and
     * clears it when done.
     */
    static net.minecraft.world.entity.LivingEntity watched;
    /**
     * The listener adds to this, and a test zeroes it before each hit.
     */
    static float bonus;

    @Test
    void directHitsAddTheirBonus() {
        IronGolem golem = golemAhead(2);
        Vec3 spot = golem.position();
        watched = golem;
        String[] weapons = {"ishtar_maanna", "lion_king_rhongomyniad", "kanshou_bakuya", "rhongomyniad"};
        // The expected extra damage per weapon, in the order of weapons. Rhongomyniad adds 0 here,
        // but its hit leaves the 60-tick Wither checked after the loop.
        float[] added = {14, 10, 6, 0};
        for (int i = 0; i < weapons.length; i++) {
            host.player().getInventory().clearContent();
            run("give mod_47ef859b:" + weapons[i]);
            run("key key.mod_47ef859b.add_stage_toggle"); // releases Rhongomyniad
            golem.setPos(spot);
            golem.setHealth(100.0F);
            // Cleared each round so the next attack is not cut down by the hurt cooldown from the
            // previous one.
            golem.invulnerableTime = 0;
            bonus = 0;
            run("attack minecraft:iron_golem");
            assertEquals(added[i], bonus, 0.01F, weapons[i]);
        }
        watched = null;
        assertEquals(60, golem.getEffect(MobEffects.WITHER).getDuration()); // the released Rhongomyniad's hit
        golem.discard();
    }

    @Test
    void emiyaSoftensMagicAndFire() {
        unlockEmiya();
        ServerPlayer dev = host.player();
        dev.setHealth(dev.getMaxHealth());
        dev.hurt(dev.damageSources().magic(), 10.0F);
        // Emiya takes 7 of a 10-point magic hit, which is 70 percent.
        assertEquals(dev.getMaxHealth() - 7.0F, dev.getHealth(), 0.01F);
        dev.setHealth(dev.getMaxHealth());
        // Reset so the fire hit is not blocked by the hurt cooldown left from the magic hit.
        dev.invulnerableTime = 0;
        dev.hurt(dev.damageSources().onFire(), 8.0F);
        // 6 of an 8-point fire hit lands, which is 75 percent.
        assertEquals(dev.getMaxHealth() - 6.0F, dev.getHealth(), 0.01F);
        dev.setHealth(dev.getMaxHealth());
        dev.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.POISON, 80, 0));
        dev.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.WEAKNESS, 1200, 0));
        run("tick 20");
        // After 20 ticks the 80-tick poison is gone.
        assertFalse(dev.hasEffect(MobEffects.POISON));
        assertTrue(dev.hasEffect(MobEffects.WEAKNESS)); // longer than 100 ticks
    }

    @Test
    void sneakingFullDrawFansSevenArrows() {
        unlockEmiya();
        run("give mod_47ef859b:emiya_black_bow");
        run("sneak on");
        run("use item");
        run("tick 18");
        run("release");
        run("sneak off");
        String killed = run("/kill @e[type=mod_47ef859b:emiya_projectile]");
        // A sneaking release at full draw fires seven projectiles, all still there for /kill to
        // count.
        assertTrue(killed.contains("commands.kill.success.multiple[7]"), killed);
    }

    @Test
    void lockedSealedAndUnlockedRefusals() {
        run("give mod_47ef859b:rhongomyniad");
        // Refusals in turn: an unreleased Rhongomyniad, Caladbolg before Emiya is unlocked, the
        // pendant once Emiya is unlocked, and the records once Remote Victory is unlocked.
        assertTrue(run("use item").contains("還沒解開第一階段"));
        assertTrue(run("key key.mod_47ef859b.emiya_caladbolg").contains("message.mod_47ef859b.emiya_locked"));
        unlockEmiya();
        run("give mod_47ef859b:rin_pendant");
        assertTrue(run("use item").contains("message.mod_47ef859b.emiya_already_unlocked"));
        RemoteVictoryState.unlock(host.player());
        run("give mod_47ef859b:records_of_king_arthur");
        assertTrue(run("use item").contains("message.mod_47ef859b.already_unlocked"));
    }

    @Test
    void eaSlashesComboIntoAWiderThirdHit() {
        ServerPlayer dev = host.player();
        Vec3 at = dev.position().add(dev.getLookAngle().multiply(1.5, 0, 1.5));
        run("/summon minecraft:zombie " + at.x + " " + at.y + " " + at.z);
        net.minecraft.world.entity.monster.Zombie zombie = dev.level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
                new net.minecraft.world.phys.AABB(at, at).inflate(1)).get(0);
        zombie.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(1000.0);
        IronGolem golem = golemAhead(3.5);
        Vec3 spot = golem.position();
        run("give mod_47ef859b:ea_sword");
        run("tick 60"); // a new combo
        // Three attacks eight ticks apart cleave the golem behind the zombie for 36, 36 and then
        // 44.
        for (float cleave : new float[] {36, 36, 44}) {
            golem.setPos(spot);
            golem.setHealth(100.0F);
            zombie.setPos(at);
            zombie.setHealth(1000.0F);
            run("attack minecraft:zombie");
            assertEquals(cleave, 100.0F - golem.getHealth(), 0.01F);
            run("tick 8");
        }
        golem.discard();
        zombie.discard();
    }

    @Test
    void logoutEndsTheLeaversCast() {
        run("join Hal");
        ServerPlayer hal = host.player();
        run("give mod_47ef859b:excalibur");
        run("use item");
        run("tick 10");
        assertTrue(RhongomyniadServerHandler.isCinematicCasting(hal.getUUID()));
        run("leave Hal");
        run("as Dev");
        // Hal's cast was running when Hal left, and afterwards it must be over for Hal's UUID.
        assertFalse(RhongomyniadServerHandler.isCinematicCasting(hal.getUUID()));
    }

    @Test
    void remoteVictoryShattersAStickAtTheFinalBurst() {
        RemoteVictoryState.unlock(host.player());
        ModNetwork.sendSkillState(host.player());
        run("key key.mod_47ef859b.remote_victory_toggle");
        run("give minecraft:stick");
        assertTrue(run("hud").contains("施放碎裂"));
        run("use item");
        run("tick 725");
        // The stick used as the medium is still whole 725 ticks in and gone from the hand ten
        // ticks later, across the final burst.
        assertTrue(host.player().getMainHandItem().is(net.minecraft.world.item.Items.STICK));
        run("tick 10");
        assertTrue(host.player().getMainHandItem().isEmpty(), host.player().getMainHandItem().toString());
        run("tick 500"); // the cast ends, the cooldown runs out
    }

    @Test
    void undeadTakeTheHolyBonuses() {
        ServerPlayer dev = host.player();
        Vec3 at = dev.position().add(dev.getLookAngle().multiply(2, 0, 2));
        run("/summon minecraft:zombie " + at.x + " " + at.y + " " + at.z);
        net.minecraft.world.entity.monster.Zombie zombie = dev.level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
                new net.minecraft.world.phys.AABB(at, at).inflate(1)).get(0);
        zombie.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(1000.0);
        watched = zombie;
        String[] weapons = {"excalibur", "lion_king_rhongomyniad", "rhongomyniad"};
        // Bonuses on the undead zombie, in the order of weapons: 12 for Excalibur, 18 for the Lion
        // King spear and 14 for Rhongomyniad.
        float[] added = {12, 18, 14};
        for (int i = 0; i < weapons.length; i++) {
            dev.getInventory().clearContent();
            run("give mod_47ef859b:" + weapons[i]);
            run("key key.mod_47ef859b.add_stage_toggle"); // releases Rhongomyniad
            run("tick 60");
            zombie.setPos(at);
            zombie.setHealth(1000.0F);
            // The flames from Excalibur's round are put out, because only that round expects a
            // burning zombie.
            zombie.clearFire();
            bonus = 0;
            run("attack minecraft:zombie");
            assertEquals(added[i], bonus, 0.01F, weapons[i]);
            assertEquals(i == 0, zombie.isOnFire(), weapons[i]); // Excalibur burns the undead
        }
        watched = null;
        assertFalse(zombie.hasEffect(MobEffects.WITHER)); // Rhongomyniad withers only the living
        zombie.discard();
    }

    @Test
    void dimensionChangeEndsTheCast() {
        run("join Ida"); // the client's clock (wall time) would lock Dev's keys on
        ServerPlayer ida = host.player();
        run("give mod_47ef859b:excalibur");
        run("use item");
        run("tick 10");
        assertTrue(RhongomyniadServerHandler.isCinematicCasting(ida.getUUID()));
        run("dimension the_nether");
        run("dimension overworld");
        // Going to the Nether and back ends Ida's cast and restores gravity.
        assertFalse(RhongomyniadServerHandler.isCinematicCasting(ida.getUUID()));
        assertFalse(ida.isNoGravity());
    }

    @Test
    void secondEnkiduPressReleasesTheBoundMob() {
        run("give mod_47ef859b:ea_key");
        IronGolem golem = golemAhead(4);
        run("key key.mod_47ef859b.enkidu");
        run("tick 30");
        assertEquals(86.0F, golem.getHealth(), 0.01F); // bound: 14
        run("key key.mod_47ef859b.enkidu");
        run("tick 60");
        assertFalse(EnkiduAbility.isActive(host.player()));
        assertEquals(86.0F, golem.getHealth(), 0.01F); // never tightened
        assertFalse(golem.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        golem.discard();
    }

    @Test
    void ubwSwordRainStrikesTheAimAndShiftUCollapsesTheDomain() throws InterruptedException {
        unlockEmiya();
        IronGolem golem = golemAhead(10);
        run("key key.mod_47ef859b.emiya_ubw");
        run("tick 800");
        assertTrue(run("hud").contains("[key.keyboard.backspace] 取消過場")); // the cutscene's overlay
        // the client's cutscene runs on wall time (39.6 s), its clock stepped by client ticks
        for (int i = 0; i < 500 && cn.ixvemex.generated.mod47ef859b.client.ClientUbwState.isLocalPlayerInCutscene(); i++) {
            Thread.sleep(100);
            run("hold none 1");
        }
        // Healed so that any loss below 100 after the key press shows the sword rain's hits.
        golem.setHealth(100.0F);
        String said = run("key key.mod_47ef859b.emiya_ubw");
        assertTrue(said.contains("萬劍齊射"), said);
        run("tick 40");
        float health = golem.getHealth();
        golem.discard();
        assertTrue(health < 100.0F, "health " + health);
        // Sneak together with the domain key collapses the domain. After 41 ticks none remains,
        // and a cooldown above 500 ticks refuses another press.
        run("hold key.sneak");
        run("key key.mod_47ef859b.emiya_ubw");
        run("hold none");
        run("tick 41");
        assertEquals(0, UbwManager.domainRemainingTicks(host.player().getUUID()));
        assertTrue(UbwManager.cooldownRemainingTicks(host.player()) > 500);
        assertTrue(run("key key.mod_47ef859b.emiya_ubw").contains("無限劍製冷卻中"));
        UbwManager.cleanupPlayer(host.player()); // the cooldown is forgotten for the other tests
    }

    @Test
    void rhoAiasTakesTwoBlastsInFrontAndSparesTheCaster() {
        unlockEmiya();
        ServerPlayer dev = host.player();
        dev.setHealth(dev.getMaxHealth());
        run("key key.mod_47ef859b.emiya_rho_aias");
        Vec3 at = dev.position().add(dev.getLookAngle().multiply(5, 0, 5)).add(0, 4, 0);
        for (int i = 0; i < 2; i++) {
            // The blast point, five blocks ahead and four up, is floored to whole numbers for the
            // explode command, with power 4.
            run("explode " + (int) Math.floor(at.x) + " " + (int) Math.floor(at.y) + " " + (int) Math.floor(at.z) + " 4");
        }
        int layers = RhoAiasManager.layersRemaining(dev.getUUID());
        run("key key.mod_47ef859b.emiya_rho_aias");
        run("tick 400"); // the cooldown runs out
        assertEquals(6, layers); // 14 each: the first 18-point layer broke on the second
        assertEquals(dev.getMaxHealth(), dev.getHealth());
    }

    @Test
    void flightOptionOffTakesTheGrantBack() {
        run("give mod_47ef859b:ea_sword");
        run("tick 1");
        assertTrue(host.player().getAbilities().mayfly);
        // With flight turned off in the config, the next tick takes back the EA sword's grant. The
        // option is set back in finally, so later tests keep flight.
        ModConfig.EA_FLIGHT.set(false);
        try {
            run("tick 1");
        } finally {
            ModConfig.EA_FLIGHT.set(true);
        }
        assertFalse(host.player().getAbilities().mayfly);
    }

    @Test
    void forcedTrueDamageReachesAnInvulnerableMobUnlessSwitchedOff() {
        ServerPlayer dev = host.player();
        IronGolem golem = golemAhead(3);
        golem.setInvulnerable(true); // a mod's immune NPC: no hurt gets through
        DamagePenetration.hurt(golem, dev.damageSources().playerAttack(dev), 20.0F);
        float forced = golem.getHealth();
        ModConfig.FORCE_TRUE_DAMAGE.set(false);
        try {
            DamagePenetration.hurt(golem, dev.damageSources().playerAttack(dev), 20.0F);
        } finally {
            ModConfig.FORCE_TRUE_DAMAGE.set(true);
        }
        float spared = golem.getHealth();
        golem.discard();
        // The forced hit takes 20 of the invulnerable golem's 100. With forcing off the second hit
        // takes nothing more, so health stays at 80.
        assertEquals(80.0F, forced, 0.01F);
        assertEquals(80.0F, spared, 0.01F);
    }

    @Test
    void drawnBlackBowShowsItsFocusThenTheLock() {
        unlockEmiya();
        run("give mod_47ef859b:emiya_black_bow");
        run("use item");
        String drawing = run("hud");
        // While drawing, the HUD shows the focusing line. After 18 client ticks it shows the lock
        // line with +40%.
        run("hold none 18"); // the client's draw
        String full = run("hud");
        run("release"); // too soon on the server to shoot
        assertTrue(drawing.contains("千里眼 聚焦中..."), drawing);
        assertTrue(full.contains("鷹之瞳 LOCKED (+40%)"), full);
    }

    @Test
    void enumaElishClientShowsTheChantAndCancelHintThroughTheCinematicCamera() throws InterruptedException {
        run("give mod_47ef859b:ea_sword");
        run("use item");
        // One server tick starts the cast before the client's wall-time clock is stepped.
        run("tick 1");
        for (int i = 0; i < 10; i++) { // the client's clock runs on wall time, stepped by client ticks
            Thread.sleep(100);
            run("hold none 1");
        }
        String hud = run("hud");
        run("frame"); // the camera mixin takes the cinematic's camera
        Vec3 camera = net.minecraft.client.Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        run("key key.mod_47ef859b.cancel_cinematic");
        // The HUD shows the chant and the cancel hint but not the gate line. One frame later the
        // camera sits more than a block from Dev's eyes.
        assertTrue(hud.contains("「敘述原初。」") && hud.contains("[key.keyboard.backspace] 取消"), hud);
        assertFalse(hud.contains("王之財寶"), hud);
        assertTrue(camera.distanceTo(host.player().getEyePosition()) > 1.0, camera + " eyes " + host.player().getEyePosition());
    }

    @Test
    void quickRhoAiasStopsArrowsAheadAtFourEach() {
        unlockEmiya();
        ServerPlayer dev = host.player();
        Vec3 spot = dev.position();
        String said = run("key key.mod_47ef859b.emiya_rho_aias");
        Vec3 at = dev.position().add(dev.getLookAngle().multiply(2, 0, 2)).add(0, 1.25, 0);
        for (int i = 0; i < 5; i++) { // still arrows: 4 each, the fifth breaks the first 18-point layer
            run("/summon minecraft:arrow " + at.x + " " + at.y + " " + at.z);
        }
        var arrows = dev.level().getEntitiesOfClass(net.minecraft.world.entity.projectile.Arrow.class, new net.minecraft.world.phys.AABB(at, at).inflate(1));
        run("tick 1");
        int layers = RhoAiasManager.layersRemaining(dev.getUUID());
        run("key key.mod_47ef859b.emiya_rho_aias");
        run("tick 200"); // the cooldown runs out
        dev.setDeltaMovement(Vec3.ZERO);
        dev.setPos(spot); // the broken layer pushed Dev back
        assertTrue(said.contains("高速展開"), said); // B alone: the quick chant
        assertEquals(6, layers);
        // All five arrows found before the tick must be dead after it.
        assertTrue(arrows.size() == 5 && arrows.stream().noneMatch(net.minecraft.world.entity.Entity::isAlive));
    }

    @Test
    void emiyaCritsHitHarder() {
        unlockEmiya();
        EmiyaCombatHandler.forget(host.player().getUUID()); // no counter window of an earlier dodge
        IronGolem golem = golemAhead(3);
        Vec3 spot = host.player().position();
        // a critical hit, falling after a jump: the bare hand's 1 times 1.5 times 1.15
        run("jump");
        host.player().fallDistance = 1.0F;
        run("attack minecraft:iron_golem");
        host.player().fallDistance = 0.0F;
        run("fall 1");
        // Dev is moved back to the saved spot after the jump and the fall, so later tests'
        // positions start from the same place.
        run("goto " + spot.x + " " + spot.y + " " + spot.z);
        float lost = 100.0F - golem.getHealth();
        golem.discard();
        // 1 × 1.5 × 1.15 = 1.725, checked to 0.001.
        assertEquals(1.725F, lost, 0.001F);
    }

    @Test
    void reinforcementAddsAFifthToTheCastersHits() {
        unlockEmiya();
        ServerPlayer dev = host.player();
        EmiyaCombatHandler.forget(dev.getUUID()); // no counter window of an earlier dodge
        run("give minecraft:stick");
        run("hold key.sneak");
        run("key key.mod_47ef859b.emiya_trace");
        run("hold none");
        IronGolem golem = golemAhead(3);
        golem.hurt(dev.damageSources().playerAttack(dev), 10.0F);
        float lost = 100.0F - golem.getHealth();
        golem.discard();
        EmiyaCombatHandler.forget(dev.getUUID()); // its 600 ticks would raise the later tests' hits
        // The reinforcement adds a fifth to Dev's 10-point hit, so the golem loses 12.
        assertEquals(12.0F, lost, 0.01F);
    }

    /** The client's cinematic clocks run on wall time: a client tick each tenth of a second. */
    static void clientSeconds(int tenths) throws InterruptedException {
        // Each round sleeps 100 ms and then runs one client tick, so tenths 10 spans at least a
        // second of wall time.
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            run("hold none 1");
        }
    }

    @Test
    void excaliburDarkensTheSkyThroughTheLevelMixin() throws InterruptedException {
        var level = net.minecraft.client.Minecraft.getInstance().level;
        long time = server.overworld().getDayTime();
        // The sky colour at noon is read before the cast.
        run("/time set noon"); // the sky's colour holds through noon
        cn.ixvemex.generated.mod47ef859b.client.vfx.atmosphere.AnimeAtmosphereController.clearAll(); // an earlier cast's fading
        Vec3 sky = level.getSkyColor(host.player().position(), 1.0F);
        run("give mod_47ef859b:excalibur");
        run("use item");
        run("tick 1");
        // After 15 frames, each followed by a tenth of a second, the blue part of the sky must be
        // lower and the sky darken below 1. The day time is restored afterwards.
        for (int i = 0; i < 15; i++) { // the director pushes its domain on each frame
            run("frame");
            clientSeconds(1);
        }
        Vec3 dark = level.getSkyColor(host.player().position(), 1.0F);
        float darken = level.getSkyDarken(1.0F);
        run("key key.mod_47ef859b.cancel_cinematic");
        host.player().getCooldowns().removeCooldown(GeneratedMod.EXCALIBUR.get());
        server.overworld().setDayTime(time);
        assertTrue(dark.z < sky.z && darken < 1.0F, sky + " then " + dark + ", darken " + darken);
    }

    @Test
    void rhoAiasRaisesTheShieldArmThroughThePlayerModelMixin() throws InterruptedException {
        unlockEmiya();
        run("key key.mod_47ef859b.emiya_rho_aias");
        clientSeconds(5);
        run("draw Dev");
        var local = net.minecraft.client.Minecraft.getInstance().player;
        var renderer = (net.minecraft.client.renderer.entity.player.PlayerRenderer) net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(local);
        // Half a second after Rho Aias is raised, drawing Dev poses the model. The right arm's x
        // rotation must be below -1 radian.
        float arm = renderer.getModel().rightArm.xRot;
        run("key key.mod_47ef859b.emiya_rho_aias");
        run("tick 140"); // the cooldown runs out
        assertTrue(arm < -1.0F, "right arm " + arm);
    }

    @Test
    void excaliburClientShowsItsChantAndHoldsTheCasterStill() throws InterruptedException {
        run("give mod_47ef859b:excalibur");
        run("use item");
        run("tick 1");
        clientSeconds(10);
        String hud = run("hud");
        run("hold key.forward"); // the movement read from the keys is emptied
        var input = net.minecraft.client.Minecraft.getInstance().player.input;
        // The forward key is held during the cast, yet Dev's client input shows no forward impulse
        // and no up flag.
        boolean still = input.forwardImpulse == 0.0F && !input.up;
        run("hold none");
        run("key key.mod_47ef859b.cancel_cinematic");
        host.player().getCooldowns().removeCooldown(GeneratedMod.EXCALIBUR.get());
        assertTrue(hud.contains("「集結於此的吐息，化為閃耀生命之奔流。」") && hud.contains("[key.keyboard.backspace] 取消"), hud);
        assertTrue(still);
    }

    @Test
    void venusClientShowsItsCueAndCancelHintFromBehind() throws InterruptedException {
        run("give mod_47ef859b:ishtar_maanna");
        run("use item");
        run("tick 1");
        clientSeconds(10);
        String hud = run("hud");
        var camera = net.minecraft.client.Minecraft.getInstance().options.getCameraType();
        run("key key.mod_47ef859b.cancel_cinematic");
        assertTrue(hud.contains("「ゲート、オープン！」") && hud.contains("[Backspace] 中止寶具動畫 / Cancel"), hud);
        // The camera is third-person back during the Venus cast, and the cancel key brings it back
        // to first person at once.
        assertEquals(net.minecraft.client.CameraType.THIRD_PERSON_BACK, camera);
        assertEquals(net.minecraft.client.CameraType.FIRST_PERSON, net.minecraft.client.Minecraft.getInstance().options.getCameraType());
    }

    @Test
    void screenShakeTurnsTheCameraFromTheView() {
        // what an earlier cast may leave on the wall-time client clocks (under load), so only this shake turns the camera
        cn.ixvemex.generated.mod47ef859b.client.ClientExcaliburCinematicState.clearAll();
        cn.ixvemex.generated.mod47ef859b.client.ExcaliburPhotonEffects.clear();
        cn.ixvemex.generated.mod47ef859b.client.vfx.camera.AnimeCameraController.clearAll();
        cn.ixvemex.generated.mod47ef859b.client.vfx.post.AnimePostState.clearAll();
        ModNetwork.sendScreenShake(host.player(), 90); // as Enuma Elish's rift sends it
        run("hold none 3");
        String frame = run("frame");
        float turned = net.minecraft.client.Minecraft.getInstance().gameRenderer.getMainCamera().getYRot()
            - net.minecraft.client.Minecraft.getInstance().player.getYRot();
        run("hold none 60"); // the shake dies away
        assertTrue(Math.abs(turned) > 1.0F, frame); // an open gate's own sway is far less
    }

    @Test
    void gateKeyWaitsOutTheSummonFinale() {
        GateOfBabylonAbility.forget(host.player().getUUID()); // the tier of another test
        run("give mod_47ef859b:ea_key");
        run("use item");
        run("tick 215");
        run("use entity mod_47ef859b:ea_summoning");
        run("tick 1");
        run("key key.mod_47ef859b.gate_of_babylon"); // the finale's overlay locks the keys
        // One tick after the summoning, the gate key opens nothing. After 157 more ticks and 200
        // client ticks it opens, and the gate is then closed for later tests.
        boolean opened = GateOfBabylonAbility.isActive(host.player());
        run("tick 157");
        run("hold none 200");
        run("key key.mod_47ef859b.gate_of_babylon");
        boolean openedAfter = GateOfBabylonAbility.isActive(host.player());
        GateOfBabylonAbility.close(server.overworld(), host.player());
        assertFalse(opened);
        assertTrue(openedAfter);
    }

    @Test
    void caladbolgClientShowsItsCancelHintAndHidesTheHand() throws InterruptedException {
        unlockEmiya();
        // Waits out any Caladbolg cooldown left by another test, one tick past it, before casting,
        // and again after cancelling.
        run("tick " + (1 + CaladbolgManager.cooldownRemainingTicks(host.player()))); // another test's cooldown
        run("key key.mod_47ef859b.emiya_caladbolg");
        run("tick 1");
        clientSeconds(5);
        String hud = run("hud");
        String hands = run("hands");
        run("key key.mod_47ef859b.cancel_cinematic");
        run("tick " + (1 + CaladbolgManager.cooldownRemainingTicks(host.player())));
        assertTrue(hud.contains("[key.keyboard.backspace] 取消過場"), hud);
        assertTrue(hands.contains("cancel"), hands);
    }

    @Test
    void babylonDominionClientShowsItsCancelHintThroughItsCamera() throws InterruptedException {
        // The Dominion's cooldown and the stored volley tier from other tests are cleared before
        // the two prev steps and the gate press.
        BabylonDominionManager.cleanupPlayer(host.player()); // the cooldown of another test
        GateOfBabylonAbility.forget(host.player().getUUID());
        run("give mod_47ef859b:ea_key");
        run("key key.mod_47ef859b.gate_volley_prev");
        run("key key.mod_47ef859b.gate_volley_prev");
        run("key key.mod_47ef859b.gate_of_babylon");
        run("tick 1");
        clientSeconds(5);
        String hud = run("hud");
        String hands = run("hands");
        run("frame"); // the camera mixin takes the Dominion's camera
        Vec3 camera = net.minecraft.client.Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        run("key key.mod_47ef859b.cancel_cinematic");
        GateOfBabylonAbility.forget(host.player().getUUID());
        assertTrue(hud.contains("[key.keyboard.backspace] 取消過場") && hands.contains("cancel"), hud + hands);
        // The HUD and hands show the cancel hint, and after a frame the camera sits more than a
        // block from Dev's eyes.
        assertTrue(camera.distanceTo(host.player().getEyePosition()) > 1.0, camera + " eyes " + host.player().getEyePosition());
    }
}
