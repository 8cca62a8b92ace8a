/*
 * Drives the Real Knife mod through a Host harness that runs text commands for one player, Dev,
 * and returns the lines each command prints. Those commands include ticks, key presses, attacks
 * and deaths, and most checks look for a translation key in the printed lines. One Host is started
 * for the whole class and shared, so every test begins with fresh(level), which resets Dev and
 * removes every other entity. Beyond the printed lines, tests read server state directly (health,
 * effects, block states, sent packets) and client-side holders such as ReleaseState and
 * GasterState to confirm what reached the client.
 */
package cn.ixvemex.generated.mod1a6ab6ac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.mod1a6ab6ac.ability.Executions;
import cn.ixvemex.generated.mod1a6ab6ac.ability.GasterBlaster;
import cn.ixvemex.generated.mod1a6ab6ac.ability.ReleaseMode;
import cn.ixvemex.generated.mod1a6ab6ac.client.GasterState;
import cn.ixvemex.generated.mod1a6ab6ac.client.ReleaseState;
import cn.ixvemex.generated.mod1a6ab6ac.effect.KarmaEffect;
import cn.ixvemex.generated.mod1a6ab6ac.effect.ModEffects;
import cn.ixvemex.generated.mod1a6ab6ac.entity.GasterBlasterEntity;
import cn.ixvemex.generated.mod1a6ab6ac.event.GasterSystem;
import cn.ixvemex.generated.mod1a6ab6ac.item.RealKnifeItem;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Real Knife's jobs, run as the start runs them (client side too), on the player Dev at 0 0 0 looking along +z. */
class RealKnifeTest {
    /**
     * Prefix of an action-bar line shown to Dev; a test appends a key such as "locked" and looks
     * for that exact line.
     */
    static final String MSG = "[Dev actionbar] message.mod_1a6ab6ac.";
    /**
     * Shared by all tests, so anything one test changes and fresh does not reset carries into the
     * next.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /** Dev as new: empty hands and slots, full health, no effects or Gaster experience, at that level; cooldowns run out. */
    static ServerPlayer fresh(int level) {
        // The wait runs before the reset, so nothing those 130 ticks do can disturb the fresh
        // state that follows.
        host.run("tick 130");
        ServerPlayer p = host.player();
        p.getInventory().clearContent();
        host.run("wear chest minecraft:air");
        p.removeAllEffects();
        p.setHealth(p.getMaxHealth());
        p.setAbsorptionAmount(0);
        p.experienceLevel = level;
        // Gaster experience and mode go back to 0 and the per-player blaster record is dropped by
        // UUID, so Gaster level and cast timing start from nothing.
        GasterSystem.setExp(p, 0);
        GasterSystem.setMode(p, 0);
        GasterBlaster.forget(p.getUUID());
        // Every entity but Dev is discarded, so mobs, thrown knives and blasters from earlier
        // tests can neither be hit nor counted.
        p.getServer().overworld().getAllEntities().forEach(e -> {
            if (e != p) {
                e.discard();
            }
        });
        // One more tick lets the world process the removals before the test acts.
        host.run("tick");
        return p;
    }

    /**
     * Dev stands at 0 0 0 looking along +z, so a mob at x 0 and positive z is straight ahead at
     * that distance.
     */
    static LivingEntity mob(EntityType<? extends LivingEntity> type, double x, double y, double z) {
        LivingEntity mob = type.create(host.player().serverLevel());
        mob.setPos(x, y, z);
        host.player().serverLevel().addFreshEntity(mob);
        return mob;
    }

    /** How many blocks within r (each way) of the centre pass the test. */
    static long blocks(ServerLevel level, BlockPos centre, int r, java.util.function.Predicate<net.minecraft.world.level.block.state.BlockState> test) {
        // Scans the full cube of side 2r+1; e.g. r 5 checks 11 × 11 × 11 = 1331 positions.
        long n = 0;
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    n += test.test(level.getBlockState(centre.offset(x, y, z))) ? 1 : 0;
                }
            }
        }
        return n;
    }

    /**
     * Matches the key with or without arguments, e.g. "slash" also matches
     * "slash[style.mod_1a6ab6ac.horizontal, 1]".
     */
    static boolean said(List<String> lines, String key) {
        return lines.stream().anyMatch(l -> l.contains("message.mod_1a6ab6ac." + key));
    }

    /**
     * Callers note the size of Dev's sent list before an action and pass it here, so only that
     * action's packets come back, as text.
     */
    static List<String> sent(ServerPlayer p, int from) {
        List<Packet<?>> packets = p.connection.sent;
        return packets.subList(from, packets.size()).stream().map(Object::toString).toList();
    }

    @Test
    void knifeHitNeedsLevelTwentyThenStrikesAndCleavesByTier() {
        // At level 0 the hit is refused with "locked" and neither zombie is harmed.
        ServerPlayer p = fresh(0);
        host.run("give mod_1a6ab6ac:real_knife");
        LivingEntity near = mob(EntityType.ZOMBIE, 2, 0, 2);
        LivingEntity far = mob(EntityType.ZOMBIE, 6, 0, 2);
        // target is straight ahead at 2; near is 2 blocks to its side and far 6, so the cleave
        // reaches past 2 but not to 6.
        LivingEntity target = mob(EntityType.ZOMBIE, 0, 0, 2);
        assertTrue(host.run("attack minecraft:zombie").contains(MSG + "locked"));
        assertTrue(target.isAlive() && near.isAlive());
        p.experienceLevel = 20;
        // 100 kills on the held knife give cleave tier 1, the [1] in the message.
        RealKnifeItem.addKills(p.getMainHandItem(), 100);
        assertTrue(host.run("attack minecraft:zombie").contains(MSG + "cleave[1]"));
        assertFalse(target.isAlive() || near.isAlive());
        assertTrue(far.isAlive());
    }

    @Test
    void killsCountOnAKnifeAnywhereAndGiveGasterExpByVictim() {
        // The knife sits in slot 5, not in the hand, yet still counts the kills.
        ServerPlayer p = fresh(20);
        p.getInventory().setItem(5, new ItemStack(RealKnifeMod.REAL_KNIFE.get()));
        ServerLevel level = p.serverLevel();
        for (EntityType<? extends LivingEntity> type : List.of(EntityType.SPIDER, EntityType.ZOMBIE, EntityType.WITHER)) {
            // Float.MAX_VALUE player-attack damage kills each victim outright and credits Dev.
            mob(type, 0, 0, 3).hurt(level.damageSources().playerAttack(p), Float.MAX_VALUE);
        }
        assertEquals(3, RealKnifeItem.getKills(p.getInventory().getItem(5)));
        // Spider gives 1, zombie 3 and wither 15 Gaster experience.
        assertEquals(1 + 3 + 15, GasterSystem.expOf(p));
        p.getInventory().clearContent();
        mob(EntityType.ZOMBIE, 0, 0, 3).hurt(level.damageSources().playerAttack(p), Float.MAX_VALUE);
        // With no knife anywhere the zombie kill adds nothing, so the total stays at 19.
        assertEquals(19, GasterSystem.expOf(p));
    }

    @Test
    void slashStrikesAndClearsBlocksInTheChosenStyleAfterItsCooldown() {
        ServerPlayer p = fresh(20);
        host.run("give mod_1a6ab6ac:real_knife");
        ServerLevel level = p.serverLevel();
        // nothing in reach: the focus is 10 ahead of the eyes (0, 1.62, 10), radius 3
        BlockPos low = new BlockPos(0, 1, 10);
        // high, at y 4, still lies within the radius of 3 around the focus, so the sphere style
        // clears it; the horizontal style later leaves it.
        BlockPos high = new BlockPos(0, 4, 10);
        level.setBlock(low, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(high, Blocks.STONE.defaultBlockState(), 3);
        LivingEntity in = mob(EntityType.ZOMBIE, 0, 0, 10);
        LivingEntity out = mob(EntityType.ZOMBIE, 0, 0, 15);
        // The sphere slash kills the zombie at the focus and clears high, while the one at 15 is
        // out of reach.
        assertTrue(host.run("key key.mod_1a6ab6ac.slash").contains(MSG + "slash[style.mod_1a6ab6ac.sphere, 2]"));
        assertFalse(in.isAlive());
        assertTrue(out.isAlive() && level.getBlockState(high).isAir());
        // A second slash straight away prints no slash line because its cooldown is still running.
        assertFalse(said(host.run("key key.mod_1a6ab6ac.slash"), "slash"));
        level.setBlock(low, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(high, Blocks.STONE.defaultBlockState(), 3);
        // After 24 ticks the slash is ready again; style_up switches to horizontal, which leaves
        // high standing.
        host.run("tick 24");
        host.run("key key.mod_1a6ab6ac.style_up");
        assertTrue(host.run("key key.mod_1a6ab6ac.slash").contains(MSG + "slash[style.mod_1a6ab6ac.horizontal, 1]"));
        assertFalse(level.getBlockState(high).isAir());
        // style_down restores the default style for later tests; slot 3 holds no knife, so the
        // slash is refused with need_hand.
        host.run("key key.mod_1a6ab6ac.style_down");
        host.run("select 3");
        assertTrue(host.run("key key.mod_1a6ab6ac.slash").contains(MSG + "need_hand"));
    }

    @Test
    void absorbPullsAndHurtsMobsHealsAndGivesExperience() {
        ServerPlayer p = fresh(20);
        host.run("give mod_1a6ab6ac:real_knife");
        p.setHealth(10);
        int xp = p.totalExperience;
        LivingEntity mob = mob(EntityType.ZOMBIE, 0, 0, 14);
        assertTrue(host.run("key key.mod_1a6ab6ac.absorb").contains(MSG + "absorb[1]"));
        // Absorb takes 2 of the zombie's 20 health and moves it toward Dev (negative z motion). It
        // also heals Dev from 10 to 11 and adds 2 experience points.
        assertEquals(18, mob.getHealth());
        assertTrue(mob.getDeltaMovement().z < 0);
        assertEquals(11, p.getHealth());
        assertEquals(xp + 2, p.totalExperience);
    }

    @Test
    void chibakuSwallowsBlocksSealsThemInAShellAndBursts() {
        ServerPlayer p = fresh(20);
        host.run("give mod_1a6ab6ac:real_knife");
        ServerLevel level = p.serverLevel();
        // focus 14 ahead of the eyes (nothing on the line of sight), radius 4: the suction reaches 8
        level.setBlock(new BlockPos(2, 1, 12), Blocks.GLOWSTONE.defaultBlockState(), 3);
        LivingEntity mob = mob(EntityType.ZOMBIE, 0, 0, 11);
        host.run("key key.mod_1a6ab6ac.chibaku");
        // 71 ticks cover the suction and the forming of the shell.
        List<String> formed = host.run("tick 71");
        assertTrue(level.getBlockState(new BlockPos(2, 1, 12)).isAir());
        assertTrue(said(formed, "chibaku_form"));
        // The glowstone, pulled in from 2 blocks off the line, ends as the only glowstone within 5
        // of the focus, and the zombie 3 before the focus dies.
        long glowstone = blocks(level, new BlockPos(0, 1, 14), 5, state -> state.is(Blocks.GLOWSTONE));
        assertEquals(1, glowstone);
        assertFalse(mob.isAlive());
        // 40 more ticks bring the burst, after which the cube of 7 around the focus holds no block
        // at all.
        assertTrue(said(host.run("tick 40"), "chibaku_boom"));
        assertEquals(0, blocks(level, new BlockPos(0, 1, 14), 7, state -> !state.isAir()));
    }

    @Test
    void thrownKnifeMarksItsTargetComesBackAndExecutesTheMarkedOne() {
        ServerPlayer p = fresh(20);
        host.run("give mod_1a6ab6ac:real_knife");
        LivingEntity mob = mob(EntityType.ZOMBIE, 0, 0, 4);
        // Throwing empties the hand; within 3 ticks the knife hits and marks the zombie 4 ahead
        // and is back in hand.
        assertTrue(host.run("key key.mod_1a6ab6ac.throw").contains(MSG + "throw"));
        assertTrue(p.getMainHandItem().isEmpty());
        assertTrue(said(host.run("tick 3"), "mark_set"));
        assertTrue(Executions.isMarked(mob) && p.getMainHandItem().getItem() instanceof RealKnifeItem);
        // After 20 ticks a second throw goes for the marked zombie.
        host.run("tick 20");
        int xp = p.totalExperience;
        host.run("key key.mod_1a6ab6ac.throw");
        assertTrue(said(host.run("tick 3"), "execute"));
        // During the execution the zombie is still alive and held with gravity off; 6 ticks later
        // it is dead, unmarked, and Dev has at least 10 more experience points.
        assertTrue(mob.isAlive() && mob.isNoGravity());
        assertTrue(said(host.run("tick 6"), "execute_done"));
        assertFalse(mob.isAlive() || Executions.isMarked(mob));
        assertTrue(p.totalExperience >= xp + 10);
    }

    @Test
    void burstThrowBlastsBlocksAndMobsWhereItHits() {
        ServerPlayer p = fresh(20);
        host.run("give mod_1a6ab6ac:real_knife");
        ServerLevel level = p.serverLevel();
        level.setBlock(new BlockPos(1, 1, 6), Blocks.STONE.defaultBlockState(), 3);
        LivingEntity mob = mob(EntityType.ZOMBIE, 0, 0, 6);
        // A second zombie 1.5 to the side and the stone beside the hit point both stand inside the
        // blast.
        LivingEntity side = mob(EntityType.ZOMBIE, 1.5, 0, 6.5);
        assertTrue(host.run("key key.mod_1a6ab6ac.burst").contains(MSG + "burst_on"));
        host.run("key key.mod_1a6ab6ac.throw");
        // In burst mode the thrown knife blasts where it hits within 4 ticks.
        assertTrue(said(host.run("tick 4"), "burst_boom[1, 2]"));
        // the knife marked the one it hit, so the blast's strike executes that one
        assertFalse(side.isAlive());
        assertTrue(said(host.run("tick 7"), "execute_done"));
        assertFalse(mob.isAlive());
        assertTrue(level.getBlockState(new BlockPos(1, 1, 6)).isAir());
        // Turns burst off again, since fresh does not reset it.
        host.run("key key.mod_1a6ab6ac.burst");
    }

    @Test
    void releaseBoostsAndSyncsUntilToggledOffOrDeathAndWarnsWithoutSync() {
        ServerPlayer p = fresh(20);
        host.run("give mod_1a6ab6ac:real_knife");
        // Packet count before the toggle, so sent() shows only the title packet the toggle causes.
        int packets = p.connection.sent.size();
        assertTrue(host.run("key key.mod_1a6ab6ac.release").contains(MSG + "release_hud"));
        assertTrue(ReleaseState.isOn());
        assertTrue(sent(p, packets).contains("title message.mod_1a6ab6ac.release_title"));
        host.run("tick 40");
        // After 40 ticks release holds Speed at amplifier 1 and Resistance at amplifier 0 on Dev.
        assertEquals(1, p.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertEquals(0, p.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertTrue(host.run("key key.mod_1a6ab6ac.release").contains(MSG + "release_off"));
        assertFalse(ReleaseState.isOn());
        // Turned on again so that death can be seen clearing it on both server and client.
        host.run("key key.mod_1a6ab6ac.release");
        host.run("die");
        assertFalse(ReleaseMode.isOn(p) || ReleaseState.isOn());
        host.run("respawn");
        ServerPlayer back = host.player();
        // After respawn at level 0, release is locked, and the host's "hold none 41" prints
        // release_no_sync.
        back.experienceLevel = 0;
        host.run("give mod_1a6ab6ac:real_knife");
        assertTrue(host.run("key key.mod_1a6ab6ac.release").contains(MSG + "locked"));
        assertTrue(said(host.run("hold none 41"), "release_no_sync"));
    }

    @Test
    void releaseTurnsOffWithTheKnifePutAway() {
        ServerPlayer p = fresh(20);
        host.run("give mod_1a6ab6ac:real_knife");
        host.run("key key.mod_1a6ab6ac.release");
        // With the knife gone, the next release press only turns release off.
        p.getInventory().clearContent();
        assertTrue(host.run("key key.mod_1a6ab6ac.release").contains(MSG + "release_off"));
        assertFalse(ReleaseMode.isOn(p));
    }

    @Test
    void gasterLevelsUpByStagesCritsCorrodesAndSyncsToTheClient() {
        ServerPlayer p = fresh(20);
        host.run("give mod_1a6ab6ac:real_knife");
        // The zombie kill adds 3 experience to 13² - 3 = 166. That reaches 169, which shows level
        // 13, announces stage 2 and sends the level title.
        GasterSystem.setExp(p, 13 * 13 - 3);
        int packets = p.connection.sent.size();
        mob(EntityType.ZOMBIE, 0, 0, 3);
        List<String> up = host.run("attack minecraft:zombie");
        assertTrue(up.contains("[Dev] message.mod_1a6ab6ac.gaster_stage_up[gaster.mod_1a6ab6ac.stage.2]"), up.toString());
        assertTrue(sent(p, packets).contains("title message.mod_1a6ab6ac.gaster_lv_title[13]"));
        assertEquals(13, GasterState.lv());
        long t = p.serverLevel().getGameTime();
        // Runs to the next game time divisible by 240, where one karma stack lands on Dev; 40
        // ticks later the client holder shows it.
        host.run("tick " + (240 - t % 240));
        assertEquals(1, KarmaEffect.stacksOf(p, ModEffects.KARMA));
        host.run("tick 40");
        assertEquals(1, GasterState.karma());
        // 25² = 625 experience; hits of 2 are repeated up to 40 times until one takes 3, a
        // critical hit worth 1.5 times.
        GasterSystem.setExp(p, 25 * 25);
        LivingEntity mob = mob(EntityType.WITHER, 0, 0, 3);
        boolean crit = false;
        for (int i = 0; i < 40 && !crit; i++) {
            float before = mob.getHealth();
            mob.hurt(p.serverLevel().damageSources().playerAttack(p), 2);
            crit = before - mob.getHealth() == 3;
        }
        assertTrue(crit);
    }

    @Test
    void gasterCastNeedsLevelAndModeThenSummonsCostsAndCoolsDown() {
        ServerPlayer p = fresh(20);
        host.run("give mod_1a6ab6ac:real_knife");
        // With no Gaster experience the cast is refused as gaster_locked.
        assertTrue(host.run("key key.mod_1a6ab6ac.gaster").contains(MSG + "gaster_locked"));
        // 36 = 6² experience; mode 4 is refused as needing level 20.
        GasterSystem.setExp(p, 36);
        GasterSystem.setMode(p, 4);
        assertTrue(host.run("key key.mod_1a6ab6ac.gaster").contains(MSG + "gaster_mode_locked[20]"));
        GasterSystem.setMode(p, 0);
        // The mode key steps from 0 to 1; that cast costs Dev 1.5 health and summons one blue
        // blaster within 8 blocks.
        assertTrue(host.run("key key.mod_1a6ab6ac.gaster_mode").contains(MSG + "gaster_mode_switch[gaster.mod_1a6ab6ac.mode.1]"));
        assertTrue(host.run("key key.mod_1a6ab6ac.gaster").contains(MSG + "gaster_cast[gaster.mod_1a6ab6ac.mode.1, 1]"));
        assertEquals(20 - 1.5F, p.getHealth());
        List<GasterBlasterEntity> blasters = p.serverLevel().getEntitiesOfClass(GasterBlasterEntity.class, p.getBoundingBox().inflate(8));
        assertEquals(1, blasters.size());
        assertEquals(GasterBlasterEntity.KIND_BLUE, blasters.get(0).getKind());
        // 20 ticks later the cast reports 17 left; after 340 more it casts again, now printing
        // gaster_spend and giving Weakness at amplifier 0.
        host.run("tick 20");
        assertTrue(host.run("key key.mod_1a6ab6ac.gaster").contains(MSG + "gaster_cooldown[17]"));
        host.run("tick 340");
        List<String> again = host.run("key key.mod_1a6ab6ac.gaster");
        assertTrue(again.contains(MSG + "gaster_spend"));
        assertEquals(0, p.getEffect(MobEffects.WEAKNESS).getAmplifier());
        // Stepping the mode from 1 here leads back to mode 0.
        assertTrue(host.run("key key.mod_1a6ab6ac.gaster_mode").contains(MSG + "gaster_mode_switch[gaster.mod_1a6ab6ac.mode.0]"));
    }

    @Test
    void whiteBlasterHitsItsTargetOnceWithKarmaThatHurtsEveryTenTicks() {
        ServerPlayer p = fresh(20);
        host.run("give mod_1a6ab6ac:real_knife");
        // One experience point is enough for the mode 0 cast at the zombie 8 ahead.
        GasterSystem.setExp(p, 1);
        LivingEntity mob = mob(EntityType.ZOMBIE, 0, 0, 8);
        host.run("key key.mod_1a6ab6ac.gaster");
        int ticks = 0;
        // ticks counts the ticks run until the zombie first loses health, capped at 60.
        while (mob.getHealth() == 20 && ticks++ < 60) {
            host.run("tick");
        }
        // spawn 10 ticks, charge 30, then the beam: 6, or 9 when the owner's Gaster level lands a critical hit
        assertEquals(41, ticks);
        float health = mob.getHealth();
        assertTrue(health == 20 - 6 || health == 20 - 9, "health " + health);
        // The beam leaves one karma stack, which takes 0.75 on the next tick and again 10 ticks
        // later: 1.5 after 11 ticks.
        assertEquals(1, KarmaEffect.stacksOf(mob, ModEffects.KARMA));
        host.run("tick");
        assertEquals(health - 0.75F, mob.getHealth());
        host.run("tick 9");
        assertEquals(health - 0.75F, mob.getHealth());
        host.run("tick");
        assertEquals(health - 1.5F, mob.getHealth());
        // Dev paid 1 health for this cast.
        assertEquals(20, p.getHealth() + 1, 1e-6);
        // Adding 20 stacks stops at 10 and sets the duration to 120 ticks.
        KarmaEffect.addKarma(mob, ModEffects.KARMA, 20);
        assertEquals(10, KarmaEffect.stacksOf(mob, ModEffects.KARMA));
        assertEquals(120, mob.getEffect(ModEffects.KARMA).getDuration());
    }

    @Test
    void locketCutsDamageRefusesOneDeathWithTheKnifeAndReplacesTheDeathMessage() {
        ServerPlayer p = fresh(20);
        int packets = p.connection.sent.size();
        // On the next tick the locket sends its subtitle and sets armor to 5000, and 20 generic
        // damage then costs only 1 health.
        host.run("wear chest mod_1a6ab6ac:my_locket");
        host.run("tick");
        assertTrue(sent(p, packets).contains("subtitle message.mod_1a6ab6ac.locket_on"));
        assertEquals(5000, p.getArmorValue());
        p.hurt(p.damageSources().generic(), 20);
        assertEquals(19, p.getHealth(), 1e-4);
        // With the knife held as well, the set subtitle and Regeneration follow within 10 ticks.
        host.run("give mod_1a6ab6ac:real_knife");
        packets = p.connection.sent.size();
        host.run("tick 10");
        assertTrue(sent(p, packets).contains("subtitle message.mod_1a6ab6ac.set_on"));
        assertTrue(p.hasEffect(MobEffects.REGENERATION));
        // The first death is refused: Dev stays alive at 1 health with 8 absorption and Resistance
        // amplifier 4.
        host.run("die");
        assertTrue(p.isAlive());
        assertEquals(1, p.getHealth());
        assertEquals(8, p.getAbsorptionAmount());
        assertEquals(4, p.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        // A second death at once hits refuse_cooldown and prints the mod's death message. The
        // show-death-messages rule stays off until the next tick restores it, and the death screen
        // carries the same message.
        List<String> death = host.run("die");
        assertTrue(death.contains(MSG + "refuse_cooldown"));
        assertTrue(death.contains("[Dev] message.mod_1a6ab6ac.death_message[Dev]"));
        assertFalse(p.serverLevel().getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES));
        packets = p.connection.sent.size();
        host.run("tick");
        assertTrue(p.serverLevel().getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES));
        assertTrue(sent(p, packets).contains("death screen message.mod_1a6ab6ac.death_message[Dev]"));
        // Wearing the locket and then removing it prints locket_off on the next tick.
        host.run("respawn");
        host.run("wear chest mod_1a6ab6ac:my_locket");
        host.run("tick");
        host.run("wear chest minecraft:air");
        assertTrue(host.run("tick").contains(MSG + "locket_off"));
    }

    @Test
    void purificationWaterTakesALevelAndKarmaOrFailsWithNone() {
        ServerPlayer p = fresh(20);
        // Two bottles, so one is left after a use.
        host.run("give mod_1a6ab6ac:purification_water 2");
        // With no Gaster experience the water fails with gaster_purify_none.
        assertTrue(host.run("use item").contains(MSG + "gaster_purify_none"));
        // 50 experience is level 7 (7² = 49). Using the water drops Dev to level 6 with 36 = 6²,
        // clears karma and gives Regeneration. It also leaves a glass bottle and puts the item on
        // cooldown.
        GasterSystem.setExp(p, 50);
        KarmaEffect.addKarma(p, ModEffects.KARMA, 2);
        assertTrue(host.run("use item").contains(MSG + "gaster_purified[6]"));
        assertEquals(36, GasterSystem.expOf(p));
        assertFalse(p.hasEffect(ModEffects.KARMA));
        assertTrue(p.hasEffect(MobEffects.REGENERATION));
        assertEquals(1, p.getMainHandItem().getCount());
        assertTrue(p.getInventory().contains(new ItemStack(Items.GLASS_BOTTLE)));
        assertTrue(p.getCooldowns().isOnCooldown(p.getMainHandItem().getItem()));
    }

    @Test
    void hudShowsTheKnifeLinesWhileHeldAndRenderersAreRegistered() {
        ServerPlayer p = fresh(20);
        host.run("give mod_1a6ab6ac:real_knife");
        GasterSystem.setExp(p, 1);
        KarmaEffect.addKarma(p, ModEffects.KARMA, 1);
        host.run("tick 40");
        // One style_down from the default gives pierce in the HUD; style_up later restores the
        // default.
        host.run("key key.mod_1a6ab6ac.style_down");
        List<String> hud = host.run("hud");
        // Only the start is fixed: Gaster level 1; the rest of the line varies.
        assertTrue(hud.stream().anyMatch(l -> l.startsWith("[hud] hud.mod_1a6ab6ac.gaster[1, ")), hud.toString());
        assertTrue(hud.contains("[hud] hud.mod_1a6ab6ac.style[style.mod_1a6ab6ac.pierce]"), hud.toString());
        host.run("key key.mod_1a6ab6ac.style_up");
        // Slot 4 holds no knife, so the HUD shows no mod lines.
        host.run("select 4");
        assertTrue(host.run("hud").stream().noneMatch(l -> l.contains("mod_1a6ab6ac")));
        // Both the thrown knife and the blaster have entity renderers registered.
        assertTrue(EntityRenderersEvent.RegisterRenderers.PROVIDERS.containsKey(RealKnifeMod.THROWN_KNIFE.get()));
        assertTrue(EntityRenderersEvent.RegisterRenderers.PROVIDERS.containsKey(RealKnifeMod.GASTER_BLASTER.get()));
    }
}
