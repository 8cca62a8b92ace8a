/*
 * Drives one shared host through scenarios of the boss part: altars and eggs raising bosses, the
 * Moon Rainbow warden's phase change and phase-2 skills, the Legendary Wither's skills, the
 * Nailong beast's card draws, the swords, armour, wings and charm, and added loot and trades. Most
 * tests join their own named player and work at far-apart coordinates, because the level is
 * shared. purge removes everything but players after each test. Helpers hatch a boss from its egg,
 * rewrite its saved NBT to force a phase or a single ready skill, then step ticks and the ai
 * command until a predicate holds.
 */
package cn.ixvemex.generated.bossboss1pngbossbos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoonRainbowTest {
    /**
     * Shared by every test and helper, and started once in start.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    /** All tests share one level: what a test raised (bosses refuse a plain discard) goes, the way the purple sword purges. */
    @AfterEach
    void purge() {
        // The entity list is copied first, because forceRemove takes entities out of the level
        // while the loop runs.
        for (net.minecraft.world.entity.Entity e : List.copyOf(host.player().level().getAllEntities())) {
            // Players are kept so the host's current player stays usable. Every other entity is
            // removed with the host player passed to forceRemove.
            if (!(e instanceof net.minecraft.world.entity.player.Player)) {
                cn.ixvemex.generated.bossboss1pngbossbos.item.PurpleSwordItem.forceRemove(e, host.player());
            }
        }
    }

    static void sturdy() {
        // The base maximum is raised before setHealth because setHealth clamps to the current
        // maximum. In the other order the player would stay at 20. Tests later compare against
        // 100000 as untouched health.
        host.player().getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(100000.0);
        host.player().setHealth(100000.0F);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static MoonRainbowWarden lastWarden() {
        // Searches 200 blocks around the player and returns the last match, or null when there is
        // none. Callers use it right after an egg use and treat the last entry as the warden just
        // hatched.
        List<MoonRainbowWarden> all = host.player().level().getEntitiesOfClass(MoonRainbowWarden.class,
            host.player().getBoundingBox().inflate(200));
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    void tabListsFifteenItemsEggsFirst() {
        // The tab must open with the three spawn eggs in this order.
        String tab = run("tab boss_boss_1_png_boss_bos:moon_rainbow");
        assertTrue(tab.startsWith("Tab boss_boss_1_png_boss_bos:moon_rainbow: boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg, "
            + "boss_boss_1_png_boss_bos:legendary_wither_spawn_egg, boss_boss_1_png_boss_bos:nailong_huhushi_spawn_egg, "), tab);
        // Splitting on ", " leaves the header joined to the first item, so the 15 pieces are 15
        // items.
        assertEquals(15, tab.split(", ").length);
    }

    @Test
    void wardenAltarRaisesTheBoss() {
        // Messages to a joined player come back prefixed with its name, such as "[Alt actionbar]",
        // which the assertions match.
        run("join Alt");
        // A 3 by 3 crying-obsidian floor at y 5, with x and z each running from 29 to 31 around
        // the centre 30 30.
        for (int x = 29; x <= 31; x++) {
            for (int z = 29; z <= 31; z++) {
                run("place minecraft:crying_obsidian " + x + " 5 " + z);
            }
        }
        // A step of 2 puts skulls only on the four corners, at 29 or 31 each way.
        for (int x = 29; x <= 31; x += 2) {
            for (int z = 29; z <= 31; z += 2) {
                run("place minecraft:wither_skeleton_skull " + x + " 6 " + z);
            }
        }
        // The catalyst takes the centre, and the shrieker placed on top of it completes the altar;
        // its reply carries the awaken actionbar.
        run("place minecraft:sculk_catalyst 30 6 30");
        assertTrue(run("place minecraft:sculk_shrieker 30 7 30").contains("[Alt actionbar] boss.boss_boss_1_png_boss_bos.altar.awaken"));
        // Silence for 99 ticks and the emerge message on the 100th: the boss rises exactly 100
        // ticks after the shrieker is placed.
        assertTrue(run("tick 99").isEmpty());
        assertTrue(run("tick 1").contains("[Alt] boss.boss_boss_1_png_boss_bos.altar.emerge"));
        // The shrieker block is gone once the boss emerges.
        assertEquals("Block at 30 7 30: minecraft:air", run("block 30 7 30"));
        MoonRainbowWarden boss = lastWarden();
        // The boss stands at the column centre 30.5, at y 6, the catalyst's level.
        assertEquals(30.5, boss.getX());
        assertEquals(6.0, boss.getY());
        boss.discard();
    }

    @Test
    void lethalHitTransformsIntoPhaseTwo() {
        run("join Egg");
        run("give boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg");
        run("use block -20 -1 3");
        MoonRainbowWarden boss = lastWarden();
        // A warden fresh from the egg has 1000 health, 50 armour and no effects.
        assertEquals("boss_boss_1_png_boss_bos:moon_rainbow_warden: health 1000.0/1000.0, armor 50, effects []",
            run("inspect boss_boss_1_png_boss_bos:moon_rainbow_warden"));
        // 5000 is far beyond its 1000, yet the boss survives and starts the transition with the
        // full TRANSITION_TICKS count.
        boss.hurt(host.player().damageSources().playerAttack(host.player()), 5000.0F);
        assertTrue(boss.isAlive());
        assertEquals(MoonRainbowWarden.TRANSITION_TICKS, boss.getTransitionTicks());
        // After 180 ticks the transition is over: phase 2, with the maximum doubled from 1000 to
        // 2000.
        run("tick 180");
        assertEquals(2, boss.getPhase());
        assertEquals(2000.0F, boss.getMaxHealth());
        // phase 2: a hit takes at most 3 % of the maximum health
        float before = boss.getHealth();
        boss.hurt(host.player().damageSources().playerAttack(host.player()), 500.0F);
        // 3 % of the 2000 maximum is 60, so a 500 hit takes exactly 60.
        assertEquals(before - 60.0F, boss.getHealth(), 0.001F);
        boss.discard();
    }

    @Test
    void witherAndNailongEggsSpawnTheirBosses() {
        run("join Eve");
        run("give boss_boss_1_png_boss_bos:legendary_wither_spawn_egg");
        run("use block 60 -1 5");
        // The egg's wither has 888 health and 25 armour. The Nailong, 30 blocks further along x,
        // has 2000 health, 111 armour and a regeneration effect whose duration prints as -1.
        assertEquals("boss_boss_1_png_boss_bos:legendary_wither: health 888.0/888.0, armor 25, effects []",
            run("inspect boss_boss_1_png_boss_bos:legendary_wither"));
        run("give boss_boss_1_png_boss_bos:nailong_huhushi_spawn_egg");
        run("use block 90 -1 5");
        assertEquals("boss_boss_1_png_boss_bos:nailong_huhushi: health 2000.0/2000.0, armor 111, effects [effect.minecraft.regeneration x 1, Duration: -1]",
            run("inspect boss_boss_1_png_boss_bos:nailong_huhushi"));
    }

    @Test
    void witherAltarRaisesAnInvulnerableWither() {
        run("join Wit");
        // Netherrack, soul sand and quartz in a row at y 5, with skulls above. The third skull,
        // the middle one, completes the shape, and only its reply is checked for the altar
        // message.
        run("place minecraft:netherrack 9 5 -30");
        run("place minecraft:quartz_block 11 5 -30");
        run("place minecraft:soul_sand 10 5 -30");
        run("place minecraft:wither_skeleton_skull 9 6 -30");
        run("place minecraft:wither_skeleton_skull 11 6 -30");
        assertTrue(run("place minecraft:wither_skeleton_skull 10 6 -30").contains("boss.boss_boss_1_png_boss_bos.altar.wither"));
        // The wither appears within 100 ticks, and the soul sand under the middle skull is then
        // air.
        assertTrue(run("tick 100").contains("[Wit] boss.boss_boss_1_png_boss_bos.altar.wither_emerge"));
        assertEquals("Block at 10 5 -30: minecraft:air", run("block 10 5 -30"));
        var wither = host.player().level().getEntitiesOfClass(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.class,
            new net.minecraft.world.phys.AABB(5, 0, -35, 15, 12, -25));
        assertEquals(1, wither.size());
        // More than 200 invulnerable ticks are still left after the 100-tick wait.
        assertTrue(wither.get(0).getInvulnerableTicks() > 200);
        wither.get(0).discard();
    }

    @Test
    void naturalSurfaceSpawnsAddTheWardenButNeverTheNailong() {
        run("join Nat");
        run("place minecraft:grass_block 120 10 120");
        // Up to 80 spawn attempts on one grass block at y 10. Any attempt that lists the Nailong
        // fails the test at once, and the loop stops at the first warden.
        boolean warden = false;
        for (int i = 0; i < 80 && !warden; i++) {
            String out = run("spawnat 120 11 120");
            assertTrue(!out.contains("nailong_huhushi"), out);
            warden = out.contains("boss_boss_1_png_boss_bos:moon_rainbow_warden");
        }
        assertTrue(warden);
        // On peaceful, 40 more attempts must never produce a warden.
        run("/difficulty peaceful");
        for (int i = 0; i < 40; i++) {
            assertTrue(!run("spawnat 120 11 120").contains("moon_rainbow_warden"));
        }
        // Difficulty is a level-wide setting that later tests see. Every mob around the spot is
        // discarded as well.
        run("/difficulty easy");
        host.player().level().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, new net.minecraft.world.phys.AABB(100, 0, 100, 140, 30, 140))
            .forEach(net.minecraft.world.entity.Entity::discard);
    }

    @Test
    void chiyouSwordHitDealsItsOwnDamageAndWears() {
        run("join Sw");
        run("/summon minecraft:zombie 2 0 0");
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        // 20 ticks let the attack cooldown refill, so the hit lands at full strength.
        run("tick 20");
        run("attack minecraft:zombie");
        // One hit takes the zombie from 20 to 0.
        assertTrue(run("inspect minecraft:zombie").startsWith("minecraft:zombie: health 0.0/20.0"));
        // That single hit costs the sword exactly one point of durability.
        assertEquals(1, host.player().getMainHandItem().getDamageValue());
    }

    /**
     * Prefix of the host command that sends a network message; the nested message class name
     * follows the $.
     */
    static final String NET = "message cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network$";

    @Test
    void chiyouSkillRequestsOverTheChannel() {
        run("join Ch");
        run("goto -60 0 -60");
        // Without the sword in hand the shadowless request is refused with an actionbar message.
        // The laser request, without the head worn, is refused with its own translation key.
        assertTrue(run(NET + "RequestShadowless").contains("[Ch actionbar] 无影遁形要把蚩尤剑拿在手里"));
        assertTrue(run(NET + "RequestLaser").contains("[Ch actionbar] key.boss_boss_1_png_boss_bos.laser.not_wearing"));
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        // the dimension slash: grounded on a block, 180 to every target within 10 after the 88-tick lock
        run("place minecraft:stone -60 -1 -60");
        run("fall 0");
        // The zombie is 4 blocks east of the player, inside the slash's reach of 10.
        run("/summon minecraft:zombie -56 0 -60");
        var zombie = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.zombie.Zombie.class,
            new net.minecraft.world.phys.AABB(-57, 0, -61, -55, 2, -59)).get(0);
        run(NET + "RequestDimensionSlash");
        // 100 ticks outlast the slash's lock, so the hit has landed by the assertion.
        run("tick 100");
        assertTrue(zombie.isDeadOrDying());
        // The first request opens an 11-second window, and a second request while it runs is
        // refused.
        assertTrue(run(NET + "RequestShadowless").contains("无影遁形 · 11 秒内无视地形"));
        assertTrue(run(NET + "RequestShadowless").contains("[Ch actionbar] 已经在无影遁形里了"));
        // 230 ticks pass the 220-tick (11 s) window, so it has ended before the next test.
        run("tick 230");
    }

    @Test
    void shadowlessRunsOutOfTheWallItEndsIn() {
        run("join Sw");
        run("goto 6900 0 0");
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        // The request succeeds because the sword is in hand.
        assertTrue(run(NET + "RequestShadowless").contains("无影遁形 · 11 秒内无视地形"));
        // it ends inside stone, the sword put away: the player is put on top of the stone
        run("give minecraft:stick");
        run("place minecraft:stone 6900 0 0");
        run("place minecraft:stone 6900 1 0");
        // 225 ticks pass the 220-tick window. The player, inside stone at y 0 and 1, is put on top
        // of the column at y 2.
        run("tick 225");
        assertEquals(2.0, host.player().getY());
        // it ran out while the player was away, and the player comes back (at the spawn) in stone
        host.player().getPersistentData().putLong("ChiyouEscapeLeft", 100L);
        host.player().getPersistentData().putLong("ChiyouEscapeDeadlineMs", 1L);
        // Stone at the spawn column, 0 0 0 and 0 1 0, so the rejoin lands inside it.
        run("place minecraft:stone 0 0 0");
        run("place minecraft:stone 0 1 0");
        run("leave");
        run("join Sw");
        // On rejoin the player is lifted to y 2 again.
        assertEquals(2.0, host.player().getY());
        // The spawn column is cleared so later joins do not land in stone.
        run("place minecraft:air 0 0 0");
        run("place minecraft:air 0 1 0");
    }

    @Test
    void purpleSwordUsePurgesAround() {
        run("join Pu");
        run("goto 400 0 400");
        run("/summon minecraft:zombie 410 0 400");
        var zombie = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.zombie.Zombie.class,
            new net.minecraft.world.phys.AABB(405, 0, 395, 415, 3, 405)).get(0);
        run("give boss_boss_1_png_boss_bos:purple_sword");
        // One use removes a zombie 10 blocks away, and the check is for removal, not death.
        run("use item");
        assertTrue(zombie.isRemoved());
    }

    @Test
    void voidGuardLiftsASwordCarrierToGround() {
        run("join Vo");
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        run("place minecraft:stone -300 0 300");
        // The player is put 200 blocks below a stone at y 0, holding the sword.
        run("goto -290 -200 300");
        assertTrue(run("tick 1").contains("[Vo actionbar] 虚空守护"));
        // One tick lifts them to y 1, on top of that stone.
        assertEquals(1.0, host.player().getY());
    }

    @Test
    void witherVortexHurtsWhatIsInside() {
        run("join Vx");
        run("/summon minecraft:zombie 500 0 -500");
        run("/summon boss_boss_1_png_boss_bos:wither_vortex 500 0 -500");
        // 25 ticks inside a vortex summoned at the same spot cost the zombie part of its 20
        // health.
        run("tick 25");
        var zombie = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.zombie.Zombie.class,
            new net.minecraft.world.phys.AABB(495, 0, -505, 505, 3, -495)).get(0);
        assertTrue(zombie.getHealth() < 20.0F);
    }

    @Test
    void phaseTwoTimeStopIsRolledWhenReady() {
        run("join Ts");
        run("goto -500 0 -500");
        run("give boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg");
        run("use block -492 -1 -500");
        MoonRainbowWarden boss = lastWarden();
        // The boss's save data is edited and loaded back: phase 2 and 14 cooldown slots, all
        // 100000 except slot 3 at 0, so slot 3 is the only ready skill.
        var tag = boss.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        int[] cooldowns = new int[14];
        java.util.Arrays.fill(cooldowns, 100000);
        cooldowns[3] = 0;
        tag.putInt("MoonRainbowPhase", 2);
        tag.putIntArray("Phase2Cooldowns", cooldowns);
        boss.load(tag);
        run("ai boss_boss_1_png_boss_bos:moon_rainbow_warden");
        var level = host.player().level();
        // Up to 100 steps of 20 ticks, stopping as soon as TimeStopManager reports the level
        // active.
        for (int i = 0; i < 100 && !cn.ixvemex.generated.bossboss1pngbossbos.entity.TimeStopManager.active(level); i++) {
            run("tick 20");
        }
        assertTrue(cn.ixvemex.generated.bossboss1pngbossbos.entity.TimeStopManager.frozen(host.player()));
        run("tick 120");
        boss.forcePurge();
    }
    @Test
    void nailongHitBackDrawsItsSkillCards() {
        run("join Nl");
        run("goto 700 0 700");
        run("give boss_boss_1_png_boss_bos:nailong_huhushi_spawn_egg");
        run("use block 712 -1 700");
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        run("tick 20");
        // sturdy comes after the spawn and sword, so the beast's attacks cannot kill the player
        // while the loop waits.
        sturdy();
        // the cards are random; the 40th draw is always gold, which casts the shield, breath and quake at once
        var beast = host.player().level().getEntitiesOfClass(cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast.class,
            new net.minecraft.world.phys.AABB(680, -10, 680, 740, 40, 720)).get(0);
        // A count of 39 makes the next draw the 40th.
        loadNbt(beast, t -> t.putInt("NailongDrawCount", 39));
        run("attack boss_boss_1_png_boss_bos:nailong_huhushi");
        java.util.List<net.minecraft.world.entity.Entity> skills = java.util.List.of();
        // Steps up to 300 ticks until some entity in the box has a type starting with nailong_
        // other than the beast itself (huhushi).
        for (int i = 0; i < 300 && skills.isEmpty(); i++) {
            run("tick 1");
            skills = host.player().level().getEntities((net.minecraft.world.entity.Entity) null, new net.minecraft.world.phys.AABB(680, -10, 680, 740, 40, 720),
                e -> String.valueOf(e.getType()).startsWith("boss_boss_1_png_boss_bos:nailong_") && !String.valueOf(e.getType()).endsWith("huhushi"));
        }
        assertTrue(!skills.isEmpty());
    }
    @Test
    void demonWingsDashAlongTheLook() {
        run("join Wi");
        run("goto -1000 100 0");
        run("wear chest boss_boss_1_png_boss_bos:demon_wings");
        run("glide 0 1");
        run(NET + "RequestWingDash");
        run("tick 16");
        // After 16 ticks the player must be more than 40 blocks along +z from the start at z 0.
        assertTrue(host.player().getZ() > 40.0, String.valueOf(host.player().position()));
        run("glide off");
    }

    @Test
    void palmManualRisesAndSlamsWithAnEmptyHand() {
        run("join Pa");
        run("goto 1000 0 1000");
        run("curio charm boss_boss_1_png_boss_bos:tathagata_palm_manual");
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        // The palm needs an empty main hand, so holding the sword gives the failure actionbar.
        assertTrue(run(NET + "RequestPalm").contains("[Pa actionbar] 如来神掌发动失败：主手必须空手"));
        // Giving air empties the main hand.
        run("give minecraft:air");
        run(NET + "RequestPalm");
        // The rise: after 100 ticks the player is above y 30.
        run("tick 100");
        assertTrue(host.player().getY() > 30.0);
        run("tick 200");
        // After 200 more ticks the slam has brought the player back down to y 0.
        assertEquals(0.0, host.player().getY());
    }

    @Test
    void fullBloodSetTakesSeventyPercent() {
        run("join Bl");
        for (String piece : new String[] {"head helmet", "chest chestplate", "legs leggings", "feet boots"}) {
            run("wear " + piece.replace(" ", " boss_boss_1_png_boss_bos:blood_"));
        }
        host.player().hurt(host.player().damageSources().generic(), 10.0F);
        // 70 % of a 10 generic hit is 7, so 20 health drops to 13.
        assertEquals(13.0F, host.player().getHealth());
    }
    @Test
    void legendaryWitherStartsItsSkills() {
        run("join Lw");
        run("goto -1500 0 -1500");
        sturdy();
        run("give boss_boss_1_png_boss_bos:legendary_wither_spawn_egg");
        run("use block -1490 -1 -1500");
        var wither = host.player().level().getEntitiesOfClass(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.class,
            host.player().getBoundingBox().inflate(30)).get(0);
        // its goals and skills roll at random: step it until it holds the player and a skill has started
        java.util.function.BooleanSupplier started = () -> wither.getTarget() == host.player() && java.util.Arrays.stream(
            wither.saveWithoutId(new net.minecraft.nbt.CompoundTag()).getIntArray("LegendarySkillCooldowns")).anyMatch(t -> t > 0);
        // Up to 1000 single ticks, each followed by the ai command for the wither.
        for (int i = 0; i < 1000 && !started.getAsBoolean(); i++) {
            run("tick 1");
            run("ai boss_boss_1_png_boss_bos:legendary_wither");
        }
        assertTrue(wither.getTarget() == host.player());
        assertTrue(java.util.Arrays.stream(wither.saveWithoutId(new net.minecraft.nbt.CompoundTag()).getIntArray("LegendarySkillCooldowns")).anyMatch(t -> t > 0));
    }
    @Test
    void moonHeadLaserAndExterminationHitWhatIsAhead() {
        run("join Mh");
        run("goto 2000 0 2000");
        run("/summon minecraft:zombie 2000 0 2006");
        var zombie = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.zombie.Zombie.class,
            new net.minecraft.world.phys.AABB(1995, -1, 2001, 2005, 3, 2011)).get(0);
        run("wear head boss_boss_1_png_boss_bos:moon_rainbow_head");
        // the cooldown counts from game time 0 when the key was never used
        run("tick 180");
        // After the wait, one laser request kills the zombie 6 blocks ahead along +z.
        run(NET + "RequestLaser");
        assertTrue(zombie.isDeadOrDying());
        run("/summon minecraft:husk 2000 0 2006");
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        // With the sword in hand, the extermination kills a husk at the same spot within 200
        // ticks.
        run(NET + "RequestExtermination");
        run("tick 200");
        assertTrue(run("inspect minecraft:husk").startsWith("minecraft:husk: health 0.0/"));
    }
    @Test
    void ancientCityChestsGainCoreAndTemplatePools() {
        // Two pools are added, each a single roll of one weight-1 entry: the core at chance 0.5
        // and the template at 0.45.
        assertEquals("Loot table minecraft:chests/ancient_city: pool magic_sword_core_ancient_city rolls 1.0 when [chance 0.5]: "
            + "boss_boss_1_png_boss_bos:magic_sword_core weight 1; pool blood_template_ancient_city rolls 1.0 when [chance 0.45]: "
            + "boss_boss_1_png_boss_bos:blood_armor_smithing_template weight 1", run("loot minecraft:chests/ancient_city"));
    }
    /**
     * Moves the player to x 0 z and hatches a Nailong 12 blocks east, returning the first beast
     * within 30 blocks.
     */
    static cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast nailongAt(int x, int z) {
        run("goto " + x + " 0 " + z);
        run("give boss_boss_1_png_boss_bos:nailong_huhushi_spawn_egg");
        run("use block " + (x + 12) + " -1 " + z);
        return host.player().level().getEntitiesOfClass(cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast.class,
            host.player().getBoundingBox().inflate(30)).get(0);
    }

    /**
     * Saves the entity, lets edit change the tag, and loads it back, so fields reachable only
     * through NBT can be set.
     */
    static void loadNbt(net.minecraft.world.entity.Entity e, java.util.function.Consumer<net.minecraft.nbt.CompoundTag> edit) {
        var tag = e.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        edit.accept(tag);
        e.load(tag);
    }

    @Test
    void nailongDropsTheWatchAtHalfAndItsLootAtDeath() {
        run("join Nd");
        var beast = nailongAt(3000, 3000);
        var hit = host.player().damageSources().playerAttack(host.player());
        // Health 1010 is set through the beast's own NBT key. A 500 hit takes it across 1000, half
        // of its 2000, and the watch drops.
        loadNbt(beast, t -> t.putFloat("NailongHealth", 1010.0F));
        beast.hurt(hit, 500.0F);
        // Lists the stacks at the beast's position 3012.5 0 3000.5 as "count item", sorted so the
        // order is fixed.
        java.util.function.Supplier<List<String>> dropped = () -> host.run("items").stream().filter(l -> l.contains(" at (3012.5, 0.0, 3000.5)"))
            .map(l -> l.substring(0, l.indexOf(" at "))).sorted().toList();
        assertEquals(List.of("1 boss_boss_1_png_boss_bos:freedom_watch"), dropped.get());
        // At 1 health the second hit kills it: a second watch plus the blocks.
        loadNbt(beast, t -> t.putFloat("NailongHealth", 1.0F));
        beast.hurt(hit, 500.0F);
        assertEquals(List.of("1 boss_boss_1_png_boss_bos:freedom_watch", "1 boss_boss_1_png_boss_bos:freedom_watch", "3 minecraft:emerald_block",
            "3 minecraft:lapis_block", "5 minecraft:diamond_block"), dropped.get());
    }

    @Test
    void nailongGoldCardCastsAllItsSkills() {
        run("join Gd");
        var beast = nailongAt(3000, 3100);
        sturdy();
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        run("tick 20");
        run("attack boss_boss_1_png_boss_bos:nailong_huhushi");
        // every 40th draw is gold: the next draw, one tick away
        loadNbt(beast, t -> { t.putInt("NailongDrawCount", 39); t.putInt("NailongDrawTimer", 1); t.putFloat("NailongHealth", 1500.0F); });
        run("tick 1");
        // Counts entities within 40 blocks of the beast whose type id equals the given name.
        java.util.function.Function<String, Integer> count = id -> host.player().level().getEntities((net.minecraft.world.entity.Entity) null,
            beast.getBoundingBox().inflate(40), e -> String.valueOf(e.getType()).equals("boss_boss_1_png_boss_bos:" + id)).size();
        // The gold card brings one shield, three breaths, one quake and one roar at once.
        assertEquals(List.of(1, 3, 1, 1), List.of(count.apply("nailong_shield"), count.apply("nailong_breath"), count.apply("nailong_quake"), count.apply("nailong_roar")));
        float health = beast.getHealth();
        run("tick 20");
        // 20 ticks later the player has Weakness at amplifier 1, that is level II.
        assertEquals(1, host.player().getEffect(net.minecraft.world.effect.MobEffects.WEAKNESS).getAmplifier());
        run("attack boss_boss_1_png_boss_bos:nailong_huhushi");
        // The shield takes the player's hit whole, so the beast's health is unchanged.
        assertEquals(health, beast.getHealth());
        run("tick 100");
        // 100 ticks later a single orb exists, aimed back at the player.
        var orbs = host.player().level().getEntitiesOfClass(cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongOrbEntity.class, beast.getBoundingBox().inflate(40));
        assertEquals(1, orbs.size());
        assertEquals(host.player().getId(), orbs.get(0).targetId());
        // 45 through armour (x0.2), the melee resistance (x0.6) and the cast (x0.8), carried back doubled
        var orb = orbs.get(0).saveWithoutId(new net.minecraft.nbt.CompoundTag());
        // 45 × 0.2 = 9, × 0.6 = 5.4, × 0.8 = 4.32 is stored packed under the strike key. Mul holds
        // the doubling, 2.
        assertEquals(4.32F, orb.getCompound("Packed").getFloat("boss_boss_1_png_boss_bos:chiyou_sword_strike"), 0.001F);
        assertEquals(2.0F, orb.getFloat("Mul"));
        // the queued cards follow in order: the roar's wrath, the palm, then the golden dragon, which heals the beast 300 on its return
        boolean wrath = false;
        boolean palm = false;
        net.minecraft.world.entity.Entity dragon = null;
        float before = 0.0F;
        // Up to 2000 ticks. wrath latches once seen, palm only after wrath, and the dragon is
        // looked for only after a palm. The loop ends when the dragon is removed, and the beast's
        // health is noted when the dragon first appears.
        for (int i = 0; i < 2000 && (dragon == null || !dragon.isRemoved()); i++) {
            run("tick 1");
            wrath |= beast.isWrathBuffed();
            palm |= wrath && count.apply("nailong_palm") > 0;
            if (dragon == null && palm && count.apply("golden_dragon") > 0) {
                dragon = host.player().level().getEntitiesOfClass(cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.GoldenDragonEntity.class,
                    beast.getBoundingBox().inflate(150)).get(0);
                before = beast.getHealth();
            }
        }
        assertTrue(dragon.isRemoved());
        // The dragon's return healed at least 300 over the health noted at its appearance.
        assertTrue(beast.getHealth() >= before + 300.0F, before + " -> " + beast.getHealth());
    }

    @Test
    void freedomWatchLetsHitsLandOnTimeStoppedTargets() {
        run("join Fw");
        run("goto 3000 0 3200");
        run("give boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg");
        run("use block 3030 -1 3200");
        run("/summon minecraft:zombie 3002 0 3200");
        run("curio charm boss_boss_1_png_boss_bos:freedom_watch");
        run("give minecraft:air");
        // The warden starts a 100-length time stop. With the watch worn as a charm and an empty
        // hand, the player's punches still land.
        cn.ixvemex.generated.bossboss1pngbossbos.entity.TimeStopManager.start((net.minecraft.server.level.ServerLevel) host.player().level(), lastWarden(), 100);
        run("attack minecraft:zombie");
        run("attack minecraft:zombie");
        // Two bare-hand punches of 1 each take the zombie from 20 to 18.
        assertTrue(run("inspect minecraft:zombie").startsWith("minecraft:zombie: health 18.0/20.0"));
        cn.ixvemex.generated.bossboss1pngbossbos.entity.TimeStopManager.release(lastWarden());
    }
    /** A Legendary Wither beside the player with only {@code skill} ready, stepped until an entity of {@code type} is out. */
    static net.minecraft.world.entity.Entity witherCasts(int skill, int x, int z, String type) {
        // out collects entities of the type near the wither on each step. The predicate holds once
        // anything is in out, so stepping stops at the first cast and the first match is returned.
        List<net.minecraft.world.entity.Entity> out = new java.util.ArrayList<>();
        witherCasts(skill, x, z, w -> out.addAll(host.player().level().getEntities((net.minecraft.world.entity.Entity) null, w.getBoundingBox().inflate(30),
            e -> String.valueOf(e.getType()).equals("boss_boss_1_png_boss_bos:" + type))) || !out.isEmpty());
        return out.get(0);
    }

    /**
     * Spawns a Legendary Wither 6 blocks east, with its 7 saved cooldowns at 100000 except the
     * chosen slot at 0. It steps a tick plus the ai command up to 1000 times until until holds,
     * and returns the wither even if until never held.
     */
    static cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither witherCasts(int skill, int x, int z,
            java.util.function.Predicate<cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither> until) {
        run("goto " + x + " 0 " + z);
        sturdy();
        run("give boss_boss_1_png_boss_bos:legendary_wither_spawn_egg");
        run("use block " + (x + 6) + " -1 " + z);
        var wither = host.player().level().getEntitiesOfClass(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.class,
            host.player().getBoundingBox().inflate(20)).get(0);
        int[] cooldowns = new int[7];
        java.util.Arrays.fill(cooldowns, 100000);
        cooldowns[skill] = 0;
        loadNbt(wither, t -> t.putIntArray("LegendarySkillCooldowns", cooldowns));
        for (int i = 0; i < 1000 && !until.test(wither); i++) {
            run("tick 1");
            run("ai boss_boss_1_png_boss_bos:legendary_wither");
        }
        return wither;
    }

    @Test
    void witherErosionStripsBuffsAndHalvesFood() {
        run("join Er");
        // Speed is given first, so the field has a buff to strip.
        run("effect minecraft:speed");
        witherCasts(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.SK_EROSION, 3300, 0, "void_erosion_field");
        run("tick 1");
        // One tick after the field, the player shows no armour and no effects.
        assertEquals("Er: armor 0; effects: none", run("status"));
        // Food level 10 before the bread, so the taken-back half shows in the result.
        host.player().getFoodData().setFoodLevel(10);
        run("give minecraft:bread");
        run("use item");
        run("tick 40");
        // bread gives 5; half of it (2, rounded down) is taken back, and half of its saturation
        // (5 x 0.6 x 2 = 6 on top of 5): 11 - 3
        assertTrue(run("food").startsWith("food 13, saturation 8.0,"), run("food"));
    }

    @Test
    void witherBarrierDoublesDamageInside() {
        run("join Ba");
        witherCasts(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.SK_BARRIER, 3300, 300, "bombing_barrier");
        // Inside the barrier damage doubles: a 10 hit costs 20.
        float before = host.player().getHealth();
        host.player().hurt(host.player().damageSources().generic(), 10.0F);
        assertEquals(before - 20.0F, host.player().getHealth());
        // its walls (x 3296.5 to 3316.5 round the wither) hold a zombie running out and cancel a teleport out
        run("/summon minecraft:zombie 3310 0 300");
        run("tick 2");
        var zombie = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.zombie.Zombie.class,
            new net.minecraft.world.phys.AABB(3309, -1, 299, 3311, 3, 301)).get(0);
        // Two pushes west, 6 then 10 blocks a tick, with a tick after each.
        for (double dx : new double[] {-6.0, -10.0}) {
            zombie.setDeltaMovement(dx, 0.0, 0.0);
            run("tick 1");
        }
        // The zombie ends at x 3304, held inside the walls.
        assertEquals(3304.0, zombie.getX());
        // Operator level 4 lets the player run /tp to 3280, outside the walls. The teleport is
        // cancelled, so x stays at 3300.
        run("op 4");
        run("/tp 3280 0 300");
        assertEquals(3300.0, host.player().getX());
    }
    /** What lies on the ground at {@code at} ("x, y, z" as the item's position prints), by count and item, sorted. */
    static List<String> droppedAt(String at) {
        return host.run("items").stream().filter(l -> l.contains(" at (" + at + ")")).map(l -> l.substring(0, l.indexOf(" at "))).sorted().toList();
    }

    @Test
    void phaseTwoWardenKilledWithTheChiyouSwordDropsWingsAndHead() {
        run("join Wk");
        run("goto 3600 0 0");
        run("give boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg");
        run("use block 3602 -1 0");
        // phase 2 with both revives spent, one health left
        loadNbt(lastWarden(), t -> { t.putInt("MoonRainbowPhase", 2); t.putBoolean("Phase2Counterflow1000", true);
            t.putBoolean("Phase2Counterflow300", true); });
        lastWarden().setHealth(1.0F);
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        run("tick 20");
        run("attack boss_boss_1_png_boss_bos:moon_rainbow_warden");
        // The wings drop at full durability, 864 of 864, together with the head, at the warden's
        // block centre.
        assertEquals(List.of("1 boss_boss_1_png_boss_bos:demon_wings (durability 864/864)", "1 boss_boss_1_png_boss_bos:moon_rainbow_head"), droppedAt("3602.5, 0.0, 0.5"));
    }

    @Test
    void legendaryWitherKilledByAPlayerDropsTemplatesStarsAndCrystals() {
        run("join Wd");
        run("goto 3600 0 300");
        run("give boss_boss_1_png_boss_bos:legendary_wither_spawn_egg");
        run("use block 3602 -1 300");
        var wither = host.player().level().getEntitiesOfClass(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.class,
            host.player().getBoundingBox().inflate(20)).get(0);
        // At 1 health a 100-point player attack counts as a kill by the player.
        wither.setHealth(1.0F);
        wither.hurt(host.player().damageSources().playerAttack(host.player()), 100.0F);
        // Two templates, two end crystals and three nether stars, listed at the wither's block
        // centre.
        assertEquals(List.of("1 boss_boss_1_png_boss_bos:blood_armor_smithing_template", "1 boss_boss_1_png_boss_bos:blood_armor_smithing_template",
            "2 minecraft:end_crystal", "3 minecraft:nether_star"), droppedAt("3602.5, 0.0, 300.5"));
    }
    /** A phase-2 warden 4 blocks east of the player with only {@code skill} ready, stepped a second at a time until {@code until}. */
    static MoonRainbowWarden wardenCasts(int skill, int x, int z, java.util.function.Predicate<MoonRainbowWarden> until) {
        // Works like witherCasts, with differences: 14 phase-2 cooldowns, the phase forced to 2,
        // the ai command run once, and steps of 20 ticks, up to 100 of them, until until holds.
        run("goto " + x + " 0 " + z);
        sturdy();
        run("give boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg");
        run("use block " + (x + 4) + " -1 " + z);
        MoonRainbowWarden boss = lastWarden();
        int[] cooldowns = new int[14];
        java.util.Arrays.fill(cooldowns, 100000);
        cooldowns[skill] = 0;
        loadNbt(boss, t -> { t.putInt("MoonRainbowPhase", 2); t.putIntArray("Phase2Cooldowns", cooldowns); });
        run("ai boss_boss_1_png_boss_bos:moon_rainbow_warden");
        for (int i = 0; i < 100 && !until.test(boss); i++) {
            run("tick 20");
        }
        return boss;
    }

    @Test
    void phaseTwoNovaLaysItsPlatformAndHitsAround() {
        run("join Nv");
        run("/summon minecraft:zombie 3906 0 2");
        var zombie = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.zombie.Zombie.class,
            new net.minecraft.world.phys.AABB(3900, -1, -3, 3910, 3, 7)).get(0);
        // Waits until getPhase2Cast reports 4, with only slot 10 ready.
        MoonRainbowWarden boss = wardenCasts(10, 3900, 0, b -> b.getPhase2Cast() == 4);
        // The block under the boss, 4 east of the player, is crying obsidian.
        assertEquals("Block at 3904 -1 0: minecraft:crying_obsidian", run("block 3904 -1 0"));
        run("tick 20");
        // 20 ticks later the zombie 6 east and 2 south of the player is dead.
        assertTrue(zombie.isDeadOrDying());
        boss.forcePurge();
    }

    @Test
    void phaseTwoAvatarHeals() {
        run("join Av");
        MoonRainbowWarden boss = wardenCasts(4, 3900, 300, b -> b.getPhase2Cast() == 3);
        // 1500 of 2000 leaves room, so 20 ticks add exactly 100.
        boss.setHealth(1500.0F);
        float before = boss.getHealth();
        run("tick 20");
        assertEquals(before + 100.0F, boss.getHealth());
        boss.forcePurge();
    }

    @Test
    void phaseTwoBloodFireSetsSoulFireOnSoulSoil() {
        run("join Bf");
        run("place minecraft:stone 3906 -1 600");
        // Steps until the block above the stone is no longer air, then purges the boss.
        wardenCasts(0, 3900, 600, b -> !run("block 3906 0 600").endsWith("air")).forcePurge();
        assertEquals("Block at 3906 -1 600: minecraft:soul_soil", run("block 3906 -1 600"));
        assertEquals("Block at 3906 0 600: minecraft:soul_fire", run("block 3906 0 600"));
    }
    @Test
    void chiyouSwordStealsLifeAndGainsAnEdgeEverySeventhHit() {
        run("join Ed");
        run("goto 4200 0 0");
        run("/summon minecraft:zombie 4202 0 0");
        var zombie = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.zombie.Zombie.class,
            new net.minecraft.world.phys.AABB(4200, -1, -2, 4205, 3, 2)).get(0);
        // 100000 health keeps the zombie alive through all seven hits.
        zombie.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(100000.0);
        zombie.setHealth(100000.0F);
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        run("tick 20");
        host.player().setHealth(10.0F);
        run("attack minecraft:zombie");
        // Life steal is 15 % of the damage dealt: a 20-point hit would heal 3, from 10 to 13.
        assertEquals(10.0F + 0.15F * (100000.0F - zombie.getHealth()), host.player().getHealth(), 0.01F);
        String out = "";
        // Six more hits, each after a 20-tick recharge, make seven; the seventh reports layer 1.
        for (int i = 0; i < 6; i++) {
            run("tick 20");
            out = run("attack minecraft:zombie");
        }
        assertTrue(out.contains("[Ed actionbar] ⚔ 强锋在手 · 第 1 层（+6%）"), out);
        // idle, an edge falls every 60 ticks; past 200 all fall to the floor
        host.player().getPersistentData().putInt("ChiyouMarks", 5);
        assertTrue(run("tick 60").contains("[Ed actionbar] 强锋消退 · 现余 4/15 层"));
        // 141 more ticks make 201 idle ticks, past 200, and all layers are cleared.
        assertTrue(run("tick 141").contains("[Ed actionbar] 强锋散去 · 连击中断，层数清零"));
    }
    @Test
    void chiyouSwordUseSendsAWeakeningRingWave() {
        run("join Cw");
        run("goto 4400 0 0");
        run("/summon minecraft:zombie 4404 0 0");
        var zombie = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.zombie.Zombie.class,
            new net.minecraft.world.phys.AABB(4402, -1, -2, 4406, 3, 2)).get(0);
        zombie.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(1000.0);
        zombie.setHealth(1000.0F);
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        // Using the sword sends a wave that within 16 ticks reaches a zombie 4 blocks away,
        // hurting it and giving Weakness at amplifier 1.
        run("use item");
        run("tick 16");
        assertTrue(zombie.getHealth() < 1000.0F);
        // The wave's Weakness carries amplifier 1, checked on the zombie.
        assertEquals(1, zombie.getEffect(net.minecraft.world.effect.MobEffects.WEAKNESS).getAmplifier());
    }

    @Test
    void witherSkullChargesFliesAndBlastsTerrainThenWhatIsNear() {
        run("join Sk");
        // A 4-high stone column at x 4497, y 0 to 3, three blocks west of the player.
        for (int y = 0; y < 4; y++) {
            run("place minecraft:stone 4497 " + y + " 0");
        }
        var skull = witherCasts(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.SK_SKULL, 4500, 0, "annihilation_skull");
        // Steps until the skull is removed, up to 100 ticks.
        for (int i = 0; i < 100 && !skull.isRemoved(); i++) {
            run("tick 1");
        }
        // The blast has cleared the stone at y 1, and the player, near the skull, has lost health.
        assertEquals("Block at 4497 1 0: minecraft:air", run("block 4497 1 0"));
        assertTrue(host.player().getHealth() < 100000.0F);
    }

    @Test
    void witherDashStrikesAndThrowsUp() {
        run("join Da");
        witherCasts(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.SK_DASH, 4500, 300, w -> host.player().getHealth() < 100000.0F);
        // The dash hits for exactly 19 and sets an upward velocity of 2.
        assertEquals(100000.0F - 19.0F, host.player().getHealth());
        assertEquals(2.0, host.player().getDeltaMovement().y, 0.001);
    }

    @Test
    void witherCrystalFieldHurtsOnTouch() {
        run("join Cf");
        // A 3 by 3 stone floor at y -1 around the player gives the clusters ground to grow on.
        for (int x = 4499; x <= 4501; x++) {
            for (int z = 599; z <= 601; z++) {
                run("place minecraft:stone " + x + " -1 " + z);
            }
        }
        witherCasts(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.SK_CRYSTAL, 4500, 600, "void_crystal_field");
        // clusters grow at random on the floor: step onto one
        for (int x = 4499; x <= 4501; x++) {
            for (int z = 599; z <= 601; z++) {
                if (run("block " + x + " 0 " + z).contains("amethyst")) {
                    run("goto " + (x + 0.5) + " 0 " + (z + 0.5));
                }
            }
        }
        run("tick 1");
        // One tick on a cluster costs exactly 5.
        assertEquals(100000.0F - 5.0F, host.player().getHealth());
    }

    @Test
    void witherBlackHoleCollapsesOnTheGround() {
        run("join Bh");
        var hole = witherCasts(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.SK_BLACKHOLE, 4500, 900, "collapse_black_hole");
        // After 119 ticks no damage has been taken yet.
        run("tick 119");
        assertEquals(100000.0F, host.player().getHealth());
        // Within at most 5 more ticks the hole collapses and is removed, costing the player at
        // least 25.
        for (int i = 0; i < 5 && !hole.isRemoved(); i++) {
            run("tick 1");
        }
        assertTrue(host.player().getHealth() <= 100000.0F - 25.0F, String.valueOf(host.player().getHealth()));
    }

    static float health() {
        return host.player().getHealth();
    }

    @Test
    void phaseTwoClonesFireSonicBooms() {
        run("join Cl");
        // Stepping stops at cast 1, and the boss is purged before the health is read.
        wardenCasts(1, 4800, 0, b -> b.getPhase2Cast() == 1).forcePurge();
        float hit = health();
        assertTrue(hit < 100000.0F);
        // its true damage leaves a severe wound: healing is refused until milk cures it
        host.player().heal(10.0F);
        assertEquals(hit, health());
        run("give minecraft:milk_bucket");
        // Drinking milk, given 40 ticks to finish, cures the wound, and the next heal of 10 adds
        // exactly 10.
        run("use item");
        run("tick 40");
        host.player().heal(10.0F);
        assertEquals(hit + 10.0F, health());
    }

    @Test
    void phaseTwoLaserHitsOnlyInItsLastFortyTicks() {
        run("join La");
        MoonRainbowWarden boss = wardenCasts(2, 4800, 300, b -> b.getPhase2Cast() == 2);
        // Health is still full at the start of cast 2.
        assertEquals(100000.0F, health());
        run("tick 100");
        // Within 100 more ticks the laser's last forty ticks have hit.
        assertTrue(health() < 100000.0F);
        boss.forcePurge();
    }

    @Test
    void phaseTwoDomainRestrictsBreaking() {
        run("join Do");
        run("place minecraft:stone 4801 0 600");
        // The player's Weakness is the sign the boss waits for; after it, breaking the stone next
        // to the player fails.
        MoonRainbowWarden boss = wardenCasts(5, 4800, 600, b -> host.player().hasEffect(net.minecraft.world.effect.MobEffects.WEAKNESS));
        assertTrue(run("break 4801 0 600").contains("could not break"));
        boss.forcePurge();
    }

    @Test
    void phaseTwoDrainHealsHalfTheDamage() {
        run("join Dr");
        // Waits for Weakness on the player before measuring the drain.
        MoonRainbowWarden boss = wardenCasts(8, 4800, 900, b -> host.player().hasEffect(net.minecraft.world.effect.MobEffects.WEAKNESS));
        float before = health();
        // not full: loaded into phase 2 with phase 1's 1000, its first revive healed it to 1500
        float bossBefore = boss.getHealth();
        run("tick 20");
        // The boss gains half of what the player lost over those 20 ticks: a 40 loss would heal it
        // 20.
        assertEquals(bossBefore + (before - health()) / 2.0F, boss.getHealth(), 0.01F);
        boss.forcePurge();
    }

    @Test
    void phaseTwoPurpleLightClearsBlocksAndHits() {
        run("join Pl");
        run("place minecraft:stone 4802 1 1200");
        // Waits until isPurpleCharging; no damage has landed yet at that point.
        MoonRainbowWarden boss = wardenCasts(11, 4800, 1200, MoonRainbowWarden::isPurpleCharging);
        assertEquals(100000.0F, health());
        // 170 ticks later the stone at 4802 1 1200 is air and the player has been hit.
        run("tick 170");
        assertEquals("Block at 4802 1 1200: minecraft:air", run("block 4802 1 1200"));
        assertTrue(health() < 100000.0F);
        boss.forcePurge();
    }

    @Test
    void phaseTwoJudgmentRisesTenBlocks() {
        run("join Ju");
        // Waits until getPhase2Cast reports 6.
        MoonRainbowWarden boss = wardenCasts(12, 4800, 1500, b -> b.getPhase2Cast() == 6);
        run("tick 60");
        // 60 ticks later the boss stands at y 10, ten above its start at y 0.
        assertEquals(10.0, boss.getY(), 0.001);
        boss.forcePurge();
    }

    @Test
    void phaseTwoDimensionSlashHitsWithinTen() {
        run("join Ds");
        // Waits until getPhase2Cast reports 13, then 104 more ticks.
        MoonRainbowWarden boss = wardenCasts(13, 4800, 1800, b -> b.getPhase2Cast() == 13);
        run("tick 104");
        // The player has lost at least 180 by then.
        assertTrue(health() <= 100000.0F - 180.0F, String.valueOf(health()));
        boss.forcePurge();
    }

    @Test
    void phaseTwoBlinksBesideAFarTarget() {
        run("join Bk");
        // no skill ready: slot 7 is the blink's cooldown
        MoonRainbowWarden boss = wardenCasts(7, 4800, 2100, b -> b.getX() < 4802.0);
        assertEquals("(4800.0, 0.0, 2103.0)", boss.position().toString());
        boss.forcePurge();
    }

    @Test
    void legendaryWitherSkullDamageIsAlwaysTwentyFive() {
        run("join Wz");
        run("goto 4500 0 1200");
        sturdy();
        run("give boss_boss_1_png_boss_bos:legendary_wither_spawn_egg");
        run("use block 4506 -1 1200");
        var wither = host.player().level().getEntitiesOfClass(cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither.class,
            host.player().getBoundingBox().inflate(20)).get(0);
        // An 8-point wither-skull hit sourced from the wither costs exactly 25.
        host.player().hurt(host.player().damageSources().source(net.minecraft.world.damagesource.DamageTypes.WITHER_SKULL, wither), 8.0F);
        assertEquals(100000.0F - 25.0F, health());
    }

    @Test
    void moonHeadCalmsVanillaWardensUntilOneIsHit() {
        run("join Wc");
        run("goto 5000 0 0");
        sturdy();
        run("wear head boss_boss_1_png_boss_bos:moon_rainbow_head");
        run("/summon minecraft:warden 5003 0 0");
        var warden = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.warden.Warden.class,
            host.player().getBoundingBox().inflate(10)).get(0);
        // With the head worn, a target set on the warden is dropped at once.
        warden.setTarget(host.player());
        assertEquals(null, warden.getTarget());
        // After the player hits the warden, the same setTarget call holds.
        run("attack minecraft:warden");
        warden.setTarget(host.player());
        assertEquals(host.player(), warden.getTarget());
    }

    @Test
    void purpleSwordHitKills() {
        run("join Ps");
        run("goto 5400 0 0");
        run("/summon minecraft:zombie 5402 0 0");
        run("give boss_boss_1_png_boss_bos:purple_sword");
        run("tick 20");
        run("attack minecraft:zombie");
        assertTrue(run("inspect minecraft:zombie").startsWith("minecraft:zombie: health 0.0/20.0"));
    }

    @Test
    void droppedChiyouSwordIsPickedUpByRightClickingItsColumn() {
        run("join Sd");
        run("goto 5600 0 0");
        run("place minecraft:stone 5600 -1 0");
        run("give boss_boss_1_png_boss_bos:chiyou_sword");
        // The sword is tossed and lands during the 20 ticks that follow.
        run("toss");
        run("tick 20");
        // Looking straight down, pitch 90, aims the use at the stone under the dropped sword.
        run("look 0 90");
        run("use block 5600 -1 0");
        assertEquals("boss_boss_1_png_boss_bos:chiyou_sword", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(host.player().getMainHandItem().getItem())));
        // No item line shows the sword at x 5600 any more.
        assertTrue(run("items").lines().noneMatch(l -> l.contains("chiyou_sword at (5600")));
    }

    @Test
    void phaseOneShieldSoaksAndBurstShockGlares() {
        run("join Po");
        run("goto 5800 0 0");
        sturdy();
        run("give boss_boss_1_png_boss_bos:moon_rainbow_warden_spawn_egg");
        run("use block 5804 -1 0");
        MoonRainbowWarden boss = lastWarden();
        run("ai boss_boss_1_png_boss_bos:moon_rainbow_warden");
        var glare = cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod.STARLIGHT_GLARE.get();
        // Steps up to 300 ticks until the glare effect appears on the player.
        for (int i = 0; i < 300 && !host.player().hasEffect(glare); i++) {
            run("tick 1");
        }
        // The glare lasts 60.
        assertEquals(60, host.player().getEffect(glare).getDuration());
        // the opening shield (200) takes the first hits whole
        boss.hurt(host.player().damageSources().playerAttack(host.player()), 20.0F);
        assertEquals(1000.0F, boss.getHealth());
        assertTrue(boss.getShieldRatio() > 0.0F && boss.getShieldRatio() < 1.0F, String.valueOf(boss.getShieldRatio()));
        boss.forcePurge();
    }

    @Test
    void librarianTouchedOffersThePalmManualForTenEmeralds() {
        run("join Li");
        run("goto 6000 0 0");
        run("/summon minecraft:villager 6001 0 0");
        var villager = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.npc.Villager.class, host.player().getBoundingBox().inflate(5)).get(0);
        // The profession is changed on an existing villager, then an empty-hand use triggers the
        // trade.
        villager.setVillagerData(villager.getVillagerData().setProfession(net.minecraft.world.entity.npc.VillagerProfession.LIBRARIAN));
        run("give minecraft:air");
        run("use entity minecraft:villager");
        // The last offer in the list is the added one.
        var offer = villager.getOffers().get(villager.getOffers().size() - 1);
        assertEquals("10 minecraft:emerald -> 1 boss_boss_1_png_boss_bos:tathagata_palm_manual", offer.getBaseCostA().getCount() + " "
            + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(offer.getBaseCostA().getItem()) + " -> " + offer.getResult().getCount() + " "
            + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(offer.getResult().getItem()));
    }

    @Test
    void otherChestsAndAPlayerKilledWardenGiveCoreAndTemplates() {
        run("join Lt");
        // End city: core and template at 0.4 each; bastion treasure: template at 0.5; bastion
        // other: template at 0.35.
        assertEquals("Loot table minecraft:chests/end_city_treasure: pool magic_sword_core_end_city rolls 1.0 when [chance 0.4]: "
            + "boss_boss_1_png_boss_bos:magic_sword_core weight 1; pool blood_template_end_city rolls 1.0 when [chance 0.4]: "
            + "boss_boss_1_png_boss_bos:blood_armor_smithing_template weight 1", run("loot minecraft:chests/end_city_treasure"));
        assertEquals("Loot table minecraft:chests/bastion_treasure: pool blood_template_bastion_treasure rolls 1.0 when [chance 0.5]: "
            + "boss_boss_1_png_boss_bos:blood_armor_smithing_template weight 1", run("loot minecraft:chests/bastion_treasure"));
        assertEquals("Loot table minecraft:chests/bastion_other: pool blood_template_bastion_other rolls 1.0 when [chance 0.35]: "
            + "boss_boss_1_png_boss_bos:blood_armor_smithing_template weight 1", run("loot minecraft:chests/bastion_other"));
        run("goto 6200 0 0");
        run("/summon minecraft:warden 6202 0 0");
        var warden = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.warden.Warden.class,
            host.player().getBoundingBox().inflate(5)).get(0);
        // A warden at 1 health killed by a 100-point player attack drops one core at its exact
        // position, 6202.0 0.0 0.0.
        warden.setHealth(1.0F);
        warden.hurt(host.player().damageSources().playerAttack(host.player()), 100.0F);
        assertEquals(List.of("1 boss_boss_1_png_boss_bos:magic_sword_core"), droppedAt("6202.0, 0.0, 0.0"));
    }

    @Test
    void demonWingsGlideOnAskAndCrashIntoAZombie() {
        run("join Gl");
        run("goto 6400 100 0");
        run("wear chest boss_boss_1_png_boss_bos:demon_wings");
        run("jump");
        run(NET + "RequestWingGlide");
        assertTrue(host.player().isFallFlying());
        run("/summon minecraft:zombie 6402 100 0");
        var zombie = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
            host.player().getBoundingBox().inflate(5)).get(0);
        // flying at it, a block a tick
        run("glide 1 0");
        run("tick 1");
        // the client reports the crash: 12 a unit of speed, 5 durability off the wings, the glide ends
        net.minecraftforge.network.simple.SimpleChannel.receiveFromClient(new cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network.WingImpact(
            cn.ixvemex.generated.bossboss1pngbossbos.item.DemonWingsEvents.IMPACT_ENTITY, zombie.getId(), 1.0, new int[0]), host.player());
        assertEquals(8.0F, zombie.getHealth());
        // 12 × 1.0 = 12 takes the zombie from 20 to 8, and the wings lose 5 durability.
        assertEquals(5, host.player().getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST).getDamageValue());
        assertTrue(!host.player().isFallFlying());
    }

    @Test
    void fullBloodSetTurnsDesperateAndHoldsALastStand() {
        run("join Dp");
        for (String piece : new String[] {"head helmet", "chest chestplate", "legs leggings", "feet boots"}) {
            run("wear " + piece.replace(" ", " boss_boss_1_png_boss_bos:blood_"));
        }
        run("tick 1"); // putting on the chestplate heals once, at the next tick
        // At 5 health, two ticks later the player has Strength at amplifier 2.
        host.player().setHealth(5.0F);
        run("tick 2");
        assertEquals(2, host.player().getEffect(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST).getAmplifier());
        // a lethal hit leaves 1 and opens the 10 s lock: nothing lands, then a full heal
        host.player().setHealth(1.5F);
        host.player().hurt(host.player().damageSources().generic(), 100.0F);
        assertEquals(1.0F, host.player().getHealth());
        // A second 100 hit during the lock also leaves 1.
        host.player().hurt(host.player().damageSources().generic(), 100.0F);
        assertEquals(1.0F, host.player().getHealth());
        // 200 ticks, the 10-second lock, end in a full heal to maximum health.
        run("tick 200");
        assertEquals(host.player().getMaxHealth(), host.player().getHealth());
    }

    @Test
    void nailongSingleCardCastsOneSkillWithItsWindUp() {
        run("join Sc");
        // Maps each card's wind-up length to the entity it casts, so the wind-up read after a draw
        // names the type expected.
        var windUps = java.util.Map.of(120, "nailong_shield", 100, "nailong_breath", 66, "nailong_quake", 240, "nailong_palm", 289, "nailong_roar", 580, "golden_dragon");
        // gold is a card of the draw too (it casts four at once): a new beast draws again, up to 20 times
        List<String> out = List.of();
        int windUp = 0;
        // Up to 20 fresh beasts, 100 blocks apart on x, with a purge before each, until exactly
        // one distinct skill type is out.
        for (int i = 0; i < 20 && out.size() != 1; i++) {
            purge();
            var beast = nailongAt(3000 + 100 * i, 3300);
            sturdy();
            run("give boss_boss_1_png_boss_bos:chiyou_sword");
            run("tick 20");
            run("attack boss_boss_1_png_boss_bos:nailong_huhushi");
            // Count 0, timer 1 and casting 0: the draw happens on the next tick, from no earlier
            // wind-up.
            loadNbt(beast, t -> { t.putInt("NailongDrawCount", 0); t.putInt("NailongDrawTimer", 1); t.putInt("NailongCastingTicks", 0); });
            run("tick 1");
            // The wind-up the draw started, read back from the beast's NBT.
            windUp = beast.saveWithoutId(new net.minecraft.nbt.CompoundTag()).getInt("NailongCastingTicks");
            out = host.player().level().getEntities((net.minecraft.world.entity.Entity) null, beast.getBoundingBox().inflate(150),
                e -> windUps.containsValue(String.valueOf(e.getType()).replace("boss_boss_1_png_boss_bos:", ""))).stream()
                .map(e -> String.valueOf(e.getType()).replace("boss_boss_1_png_boss_bos:", "")).distinct().toList();
        }
        // The single type out must be the one its wind-up maps to: 66 gives nailong_quake.
        assertEquals(List.of(windUps.get(windUp)), out);
    }

    /** Nothing in the part calls {@code stun} yet (its hits only restrict): called here as the skills call {@code restrict}. */
    @Test
    void stunnedPlayersCannotAttackAndStunnedMobsStayPinned() {
        run("join St");
        run("goto 6600 0 0");
        run("/summon minecraft:zombie 6602 0 0");
        var zombie = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
            host.player().getBoundingBox().inflate(5)).get(0);
        // Both are stunned until 40 ticks past the current game time.
        long until = host.player().level().getGameTime() + 40;
        cn.ixvemex.generated.bossboss1pngbossbos.entity.Phase2WorldEvents.stun(host.player(), until);
        cn.ixvemex.generated.bossboss1pngbossbos.entity.Phase2WorldEvents.stun(zombie, until);
        // The stunned player's attack leaves the zombie at its full 20.
        run("attack minecraft:zombie");
        assertEquals(20.0F, zombie.getHealth());
        // Moved 3 blocks east by hand; one tick later it is back at 6602.
        zombie.setPos(6605.0, 0.0, 0.0);
        run("tick 1");
        assertEquals(6602.0, zombie.getX());
    }
}
