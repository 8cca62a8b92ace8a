package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Areas b and c: war mobs and gear, realm gates, visitors, the nightmare and the story commands. */
class RealmsAndStoryTest {
    /**
     * One host for the whole class: tests share a world and players, so each one removes what it
     * summoned or built and ends as Dev.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // the story keeps its state under user.home (Documents/Netsha): pointed at the game folder, as ./run does
        System.setProperty("user.home", dir.toString());
        host = Host.start(dir, false);
        // the stand-in's world is empty: a stone floor for what stands on the ground
        for (int x = -24; x <= 24; x++) for (int z = -24; z <= 24; z++)
            host.player().serverLevel().setBlock(new net.minecraft.core.BlockPos(x, 63, z), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /** The last living entity of the class. */
    static <T extends Entity> T last(Class<T> type) {
        T found = null;
        // Iteration order decides which entity is last; with one fresh summon it is that one.
        for (Entity e : host.player().serverLevel().getAllEntities()) if (type.isInstance(e) && e.isAlive()) found = type.cast(e);
        return found;
    }

    /** Whether the player has earned the advancement `nightmare/<name>`. */
    static boolean awarded(String name) {
        return host.player().getAdvancements().isDone(host.player().server.getAdvancements().getAdvancement(new net.minecraft.resources.ResourceLocation("netsha_floral_boss", "nightmare/" + name)));
    }

    @Test
    void warMobsTakeTheirKindsStatsAndFactions() {
        run("/summon netsha_floral_boss:imperial_knight 10 64 10");
        WarMob knight = last(WarMob.class);
        run("/summon netsha_floral_boss:oak_ent 12 64 10");
        WarMob ent = last(WarMob.class);
        run("/summon netsha_floral_boss:thorn_knight 14 64 10");
        WarMob thorn = last(WarMob.class);
        // Imperial knight: 40 health, 6 attack, 4 armor.
        assertEquals(40, knight.getMaxHealth());
        assertEquals(6, knight.getAttributeValue(Attributes.ATTACK_DAMAGE));
        assertEquals(4, knight.getAttributeValue(Attributes.ARMOR));
        // Oak ent: 110 health and 0.8 knockback resistance.
        assertEquals(110, ent.getMaxHealth());
        assertEquals(0.8, ent.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
        // imperial and thorn are enemies, the forest sides with both
        assertFalse(WarFactions.allies(knight, thorn));
        assertTrue(WarFactions.allies(knight, ent));
        assertTrue(WarFactions.allies(thorn, ent));
        // no friendly fire between allies; the thorn knight's blow on the imperial knight lands
        knight.hurt(knight.damageSources().mobAttack(ent), 5);
        // An ally's 5 damage is ignored: health stays at 40.
        assertEquals(40, knight.getHealth());
        knight.hurt(knight.damageSources().mobAttack(thorn), 5);
        assertTrue(knight.getHealth() < 40);
        knight.discard(); ent.discard(); thorn.discard();
    }

    @Test
    void thornHalberdHurtsAndThornsEnemiesNearby() {
        run("goto 0 64 0");
        run("/summon minecraft:zombie 2 64 0");
        LivingEntity zombie = last(net.minecraft.world.entity.monster.Zombie.class);
        run("give netsha_floral_boss:thorn_halberd");
        run("use item");
        // The halberd's use deals 7 to the zombie two blocks away.
        assertEquals(zombie.getMaxHealth() - 7, zombie.getHealth(), 0.01);
        assertNotNull(zombie.getEffect(GeneratedMod.THORN_EFFECT.get()));
        // The cooldown is on the item in the main hand.
        assertTrue(host.player().getCooldowns().isOnCooldown(host.player().getMainHandItem().getItem()));
        zombie.discard();
    }

    @Test
    void oathGreatswordCoolsDownAllThreeGreatswords() {
        run("goto 0 64 0");
        run("give netsha_floral_boss:oath_greatsword");
        run("use item");
        var cooldowns = host.player().getCooldowns();
        assertTrue(cooldowns.isOnCooldown(WarEquipment.OATH_BLADE.get()));
        assertTrue(cooldowns.isOnCooldown(GeneratedMod.GREATSWORD.get()));
        assertTrue(cooldowns.isOnCooldown(GeneratedMod.TWISTED_GREATSWORD.get()));
    }

    @Test
    void fullOathSetAddsHealthAndKeepsThornOff() {
        run("goto 0 64 0");
        for (String slot : new String[] {"head:helmet", "chest:chestplate", "legs:leggings", "feet:boots"})
            run("wear " + slot.split(":")[0] + " netsha_floral_boss:verdant_oath_" + slot.split(":")[1]);
        // One tick for the full set to be checked.
        run("tick 1");
        // 20 base health plus 20 from the full set.
        assertEquals(40, host.player().getMaxHealth());
        run("/summon netsha_floral_boss:netsha 30 64 0");
        // A boss 30 blocks off is the source of a 120-tick infection.
        ThornEffect.infect(host.player(), last(NetshaEntity.class), 120);
        assertEquals(null, host.player().getEffect(GeneratedMod.THORN_EFFECT.get()));
        last(NetshaEntity.class).discard();
        // Removing one piece drops health back to 20: the bonus needs all four.
        run("wear feet minecraft:air");
        run("tick 1");
        assertEquals(20, host.player().getMaxHealth());
    }

    /** How often in 2000 natural tries the registered spawn rule lets the kind stand at (40, 65, 40) of the realm. */
    static int naturalSpawns(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> realm, WarContent.Kind kind) {
        var level = host.player().server.getLevel(realm);
        // Stone at y 64, so the spot at y 65 stands on a solid block.
        level.setBlock(new net.minecraft.core.BlockPos(40, 64, 40), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        // A fixed seed of 7 keeps the counts the same on every run.
        var random = net.minecraft.util.RandomSource.create(7);
        int passed = 0;
        for (int i = 0; i < 2000; i++) if (net.minecraft.world.entity.SpawnPlacements.checkSpawnRules(WarContent.MOBS.get(kind).get(), level,
            net.minecraft.world.entity.MobSpawnType.NATURAL, new net.minecraft.core.BlockPos(40, 65, 40), random)) passed++;
        return passed;
    }

    @Test
    void naturalSpawnsKeepEachKindToItsRealmRarelyAndCapped() {
        // forest kinds only in the forest, the others only on the battlefield, about 1 try in 40 (the ancient ent 1 in 96)
        assertEquals(0, naturalSpawns(RealmTravel.BATTLE, WarContent.Kind.OAK_ENT));
        assertEquals(0, naturalSpawns(RealmTravel.FOREST, WarContent.Kind.THORN_KNIGHT));
        int knights = naturalSpawns(RealmTravel.BATTLE, WarContent.Kind.THORN_KNIGHT), ancients = naturalSpawns(RealmTravel.FOREST, WarContent.Kind.ANCIENT_ENT);
        // 1 in 40 of 2000 tries is about 50, within 25 to 80; 1 in 96 is about 21, above 5 and
        // below the knights.
        assertTrue(knights > 25 && knights < 80 && ancients > 5 && ancients < knights, knights + " / " + ancients);
        // five live war mobs in the 128-block column stop natural spawns there
        var battle = host.player().server.getLevel(RealmTravel.BATTLE);
        java.util.List<WarMob> mobs = new java.util.ArrayList<>();
        for (int i = 0; i < 5; i++) {
            WarMob mob = WarContent.MOBS.get(WarContent.Kind.IMPERIAL_KNIGHT).get().create(battle);
            // At x 60 to 64, z 90, inside the 128-block column around (40, 40).
            mob.moveTo(60 + i, 65, 90, 0, 0);
            battle.addFreshEntity(mob);
            mobs.add(mob);
        }
        assertEquals(0, naturalSpawns(RealmTravel.BATTLE, WarContent.Kind.THORN_KNIGHT));
        mobs.forEach(Entity::discard);
    }

    @Test
    void realmGateRefusesWithoutKeyOrFrame() {
        run("goto 0 64 0");
        run("place netsha_floral_boss:battlefield_frame 3 64 0");
        host.player().getInventory().clearContent();
        // Without the key the gate refuses before it looks at the frame; the inventory was just
        // emptied.
        assertTrue(run("use block 3 64 0").contains("需要界门钥"));
        run("give netsha_floral_boss:realm_key");
        // With the key, a lone frame block is refused as incomplete.
        assertTrue(run("use block 3 64 0").contains("门框尚未完整"));
    }

    @Test
    void realmGateTakesThePlayerToTheBattlefieldAndBack() {
        // the spot the way back returns to, cleared of what a visitor of another test may have built on it
        for (int y = 64; y <= 66; y++) host.player().serverLevel().removeBlock(new BlockPos(18, y, 18), false);
        run("goto 18 64 18");
        // Lets any earlier gate cooldown run out.
        run("tick 61");
        RealmTravel.frame(host.player().serverLevel(), new net.minecraft.core.BlockPos(20, 64, 20), 0);
        run("give netsha_floral_boss:realm_key");
        run("use block 20 64 20");
        // the arrival platform at y 65 with its return frame; the way back after the 60-tick cooldown
        assertEquals(RealmTravel.BATTLE, host.player().level().dimension());
        assertEquals("(0.5, 66.0, 3.5)", host.player().position().toString());
        run("tick 61");
        run("use block -2 66 0");
        assertEquals(net.minecraft.world.level.Level.OVERWORLD, host.player().level().dimension());
        // Home is the exact position the player left from.
        assertEquals("(18.0, 64.0, 18.0)", host.player().position().toString());
    }

    @Test
    void citadelIsBuiltAfterTheFirstTryAndHoldsTheBoss() {
        run("goto 18 64 18");
        RealmTravel.frame(host.player().serverLevel(), new net.minecraft.core.BlockPos(20, 64, 20), 0);
        run("give netsha_floral_boss:realm_key");
        run("tick 61");
        run("use block 20 64 20");
        run("tick 61");
        // from the battlefield: the first try starts the build, one z-slice a tick (224), then the upgrade to 256
        // (unless the story's test built it before)
        RealmTravel.frame(host.player().serverLevel(), new net.minecraft.core.BlockPos(-2, 66, 6), 2);
        // citadelSlice below 256 means the build has not finished.
        if (RealmTravel.data(host.player().server.getLevel(RealmTravel.BOSS)).citadelSlice < 256) {
            assertTrue(run("use block -2 66 6").contains("高墙正在显现"));
            run("tick 490");
        }
        run("use block -2 66 6");
        assertEquals(RealmTravel.BOSS, host.player().level().dimension());
        assertEquals("(0.5, 161.0, 8.5)", host.player().position().toString());
        // an eligible player near the arena brings the boss to its centre
        run("goto 0.5 161 150");
        run("tick 40");
        NetshaEntity boss = last(NetshaEntity.class);
        // The arena centre is (0.5, 161, 201.5).
        assertEquals("(0.5, 161.0, 201.5)", boss.position().toString());
        boss.discard();
        // back through the citadel's return frame to the battlefield, then home
        run("tick 61");
        // The citadel's return frame leads to the battlefield, not home.
        run("use block -2 161 3");
        assertEquals(RealmTravel.BATTLE, host.player().level().dimension());
        run("tick 61");
        run("use block -2 66 0");
        assertEquals(net.minecraft.world.level.Level.OVERWORLD, host.player().level().dimension());
    }

    @Test
    void citadelStoryAdvancesNearingTheArenaEndsTheCurseOnItsStoneAndTwistsTheBossOnReturn() {
        run("join Sto");
        run("op 2");
        try {
            run("goto -18 64 18");
            RealmTravel.frame(host.player().serverLevel(), new BlockPos(-20, 64, 20), 0);
            run("give netsha_floral_boss:realm_key");
            run("use block -20 64 20");
            run("tick 61");
            RealmTravel.frame(host.player().serverLevel(), new BlockPos(-2, 66, 6), 2);
            // the citadel may stand already (built by the first try of any player)
            String told = run("use block -2 66 6");
            if (told.contains("高墙正在显现")) {
                run("tick 490");
                told = run("use block -2 66 6");
            }
            assertEquals(RealmTravel.BOSS, host.player().level().dimension());
            // the story: one stage each time the player is near enough and its wait is over, 7 in all
            run("goto 0.5 161 180");
            var story = host.player().getPersistentData().getCompound("NetshaNightmare");
            // Up to 100 × 20 = 2000 ticks; all the output is gathered so that its messages can be
            // checked below.
            for (int i = 0; i < 100 && story.getInt("DistanceStoryStage") < 7; i++) told += run("tick 20");
            assertEquals(7, story.getInt("DistanceStoryStage"));
            // standing on the citadel's stone (its floor too, as the code reads it) ended the curse
            assertTrue(told.contains("诅咒已永久解除") && NightmareEvents.curseEnded(host.player()), told);
            assertTrue(awarded("curse_released"));
            // out through the return frame and back: the boss is twisted, the story told again from its start
            run("goto 0.5 161 8.5");
            run("tick 61");
            assertTrue(run("use block -2 161 3").contains("你已离开高墙"));
            assertTrue(awarded("ending_leave"));
            run("tick 61");
            assertTrue(run("use block -2 66 6").contains("你再度踏入高墙"));
            assertTrue(RealmTravel.data(host.player().serverLevel()).twisted);
            // The story starts again from stage 0.
            assertEquals(0, story.getInt("DistanceStoryStage"));
        } finally {
            // Removes every boss in the citadel level so later tests find none left there.
            for (Entity e : host.player().server.getLevel(RealmTravel.BOSS).getAllEntities()) if (e instanceof NetshaEntity) e.discard();
            run("leave Sto");
            run("as Dev");
        }
    }

    @Test
    void visitorCommandSpawnsRevealsAndClears() {
        run("goto 0 64 0");
        // With no visitor near, reveal_vanish is refused.
        assertEquals("[Dev] 附近没有可转变的假玩家，请先生成或找到一个。", run("/netsha_visitor reveal_vanish"));
        run("/netsha_visitor wander");
        NetshaVisitor visitor = last(NetshaVisitor.class);
        assertNotNull(visitor);
        // A wandering visitor has form 1 and 20 health.
        assertEquals(1, visitor.form());
        assertEquals(20, visitor.getMaxHealth());
        run("/netsha_visitor clear");
        // One tick for the removal to take effect.
        run("tick 1");
        assertFalse(visitor.isAlive());
    }

    @Test
    void visitorsStandInTheTabListAsNetsha() {
        run("goto 0 64 0");
        var sent = host.player().connection.sent;
        // Cleared so that only packets sent for this visitor are looked at.
        sent.clear();
        run("/netsha_visitor wander");
        var added = sent.stream().filter(p -> p instanceof net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket)
            .map(p -> ((net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket) p).entries().get(0)).findFirst().orElseThrow();
        assertEquals("Netsha", added.profile().getName());
        assertTrue(added.listed() && added.profile().getProperties().containsKey("netsha_visitor"));
        // gone from the list once the visitor is cleared
        run("/netsha_visitor clear");
        run("tick 20");
        assertTrue(sent.stream().anyMatch(p -> p instanceof net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket));
    }

    /** A tick, with the visitor's AI step (which the stand-in's tick leaves out); what the players are told. */
    static String visitorTick() {
        // The tick's output and the AI step's output are joined, so both can be searched.
        return run("tick 1") + run("ai netsha_floral_boss:netsha_visitor");
    }

    @Test
    void thiefEmptiesTheChestByTheBedFleesAndGivesTheLootBackWhenHit() {
        run("join Tib");
        run("op 2");
        var level = host.player().serverLevel();
        BlockPos bed = new BlockPos(-14, 64, 14), chest = new BlockPos(-12, 64, 14);
        try {
            level.setBlock(bed, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD), 3);
            // The bed is set as respawn point, so the thief goes to the chest beside it.
            host.player().setRespawnPosition(level.dimension(), bed, 0, true, false);
            run("place minecraft:chest -12 64 14");
            ((ChestBlockEntity) level.getBlockEntity(chest)).setItem(0, new ItemStack(Items.DIAMOND, 5));
            host.player().getInventory().clearContent();
            run("/netsha_visitor thief");
            String told = "";
            // Up to 1200 visitor ticks until the thief speaks.
            for (int i = 0; i < 1200 && !told.contains("借我这些"); i++) told = visitorTick();
            assertTrue(told.contains("[Tib] <Netsha> 借我这些。想拿回来，就追上我。"), told);
            assertTrue(((ChestBlockEntity) level.getBlockEntity(chest)).isEmpty());
            assertTrue(run("attack netsha_floral_boss:netsha_visitor").contains("[Tib] <Netsha> 好吧，还给你……下次可要关好门。"));
            // All five diamonds come back.
            assertEquals(5, host.player().getInventory().countItem(Items.DIAMOND));
        } finally {
            run("/netsha_visitor clear");
            level.removeBlock(bed, false);
            level.removeBlock(chest, false);
            run("leave Tib");
            run("as Dev");
        }
    }

    @Test
    void builderBuildsItsHouseOverTime() {
        run("goto 10 64 -12");
        run("/netsha_visitor builder");
        NetshaVisitor builder = last(NetshaVisitor.class);
        // out of the way above: a site over the player's spot never got the block the player stands in
        run("goto 10 80 -12");
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        try {
            // a site on the floor, then the plan block by block: floor, walls, the furniture (76 steps) before the roof
            for (int i = 0; i < 20000 && data.getInt("BuildStep") < 76; i++) {
                visitorTick();
                // Save data is written each tick to read BuildStep and BuildOrigin.
                builder.addAdditionalSaveData(data);
            }
            BlockPos origin = BlockPos.of(data.getLong("BuildOrigin"));
            var level = host.player().serverLevel();
            // The bed at (2, 1, 3) from the origin shows the furniture stage.
            assertTrue(level.getBlockState(origin.offset(2, 1, 3)).getBlock() instanceof BedBlock, "step " + data.getInt("BuildStep"));
            assertEquals(Blocks.OAK_PLANKS, level.getBlockState(origin.offset(1, 3, 2)).getBlock());
        } finally {
            run("/netsha_visitor clear");
            // the house taken down (its site was empty: the builder takes no other): at random it stood in the way
            // of later tests (the spots behind the watcher's player, the miner's ore, the beam's path)
            if (data.contains("BuildOrigin")) {
                BlockPos origin = BlockPos.of(data.getLong("BuildOrigin"));
                // Clears the 7 by 6 by 7 box from the origin.
                for (BlockPos p : BlockPos.betweenClosed(origin, origin.offset(6, 5, 6))) host.player().serverLevel().removeBlock(p, false);
            }
        }
    }

    @Test
    void minerMinesTheOreBesideIt() {
        run("goto 12 64 12");
        run("/netsha_visitor miner");
        NetshaVisitor miner = last(NetshaVisitor.class);
        // Two blocks east of the miner.
        BlockPos ore = miner.blockPosition().offset(2, 0, 0);
        host.player().serverLevel().setBlock(ore, Blocks.COAL_ORE.defaultBlockState(), 3);
        // Up to 600 visitor ticks for the ore to be mined.
        for (int i = 0; i < 600 && !host.player().serverLevel().getBlockState(ore).isAir(); i++) visitorTick();
        run("/netsha_visitor clear");
        assertTrue(host.player().serverLevel().getBlockState(ore).isAir());
    }

    @Test
    void residentSleepsInABedAtNightAndTrades() {
        run("join Res");
        run("op 2");
        var level = host.player().serverLevel();
        // The day time is kept and restored at the end, so that night does not carry into later
        // tests.
        long time = level.getDayTime();
        BlockPos bed = null;
        try {
            run("goto -10 64 -10");
            run("/netsha_visitor resident");
            NetshaVisitor resident = last(NetshaVisitor.class);
            assertEquals(5, resident.form());
            // Three blocks toward x 0 from the resident, which keeps the bed on the floor.
            bed = resident.blockPosition().offset(resident.getX() > 0 ? -3 : 3, 0, 0);
            level.setBlock(bed, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD), 3);
            run("/time set night");
            for (int i = 0; i < 600 && !resident.isSleeping(); i++) visitorTick();
            assertTrue(resident.isSleeping());
            // used, it wakes and opens its trades
            run("use entity netsha_floral_boss:netsha_visitor");
            assertFalse(resident.isSleeping());
            // Twelve trade offers.
            assertEquals(12, ((net.minecraft.world.inventory.MerchantMenu) host.player().containerMenu).getOffers().size());
        } finally {
            run("/time set " + time);
            run("/netsha_visitor clear");
            if (bed != null) level.removeBlock(bed, false);
            run("leave Res");
            run("as Dev");
        }
    }

    @Test
    void nightmareCommandSendsAWatcherBehind() {
        // clear of a watcher an earlier timed event left (one at a time)
        run("goto 0 64 16");
        NightmareEntity figure = null;
        // its spot is a random pick behind the player, and a timed event may send its own first: tried again within a bound
        for (int i = 0; i < 10 && (figure == null || figure.distanceTo(host.player()) > 6.5); i++) {
            run("/netsha_nightmare clear");
            // One tick for the clear to take effect before another figure is sent.
            run("tick 1");
            run("/netsha_nightmare behind");
            figure = last(NightmareEntity.class);
        }
        assertNotNull(figure);
        double d = figure.distanceTo(host.player());
        // Behind the player, 2.5 to 6.5 blocks away.
        assertTrue(d >= 2.5 && d <= 6.5, "distance " + d);
        run("/netsha_nightmare clear");
        run("tick 1");
        assertFalse(figure.isAlive());
    }

    @Test
    void nightmareRollsItsFirstEventTwoHundredTicksAfterLoginThenWaits900To3300() {
        run("join Noc");
        run("op 2");
        try {
            run("goto 0 64 0");
            // 220 ticks, 20 past the first event's 200.
            run("tick 220");
            var state = host.player().getPersistentData().getCompound("NetshaNightmare");
            long now = host.player().server.overworld().getGameTime();
            assertTrue(state.contains("LastEvent"));
            long wait = state.getLong("Next") - now;
            // The event may have been rolled up to 20 ticks before now, so the lower bound allows
            // 40 ticks of slack below 900.
            assertTrue(wait > 900 - 40 && wait <= 3300, "wait " + wait);
            assertTrue(awarded("curse"));
        } finally {
            run("/netsha_nightmare clear");
            run("leave Noc");
            run("as Dev");
        }
    }

    @Test
    void awakeningValueIsSetReportedAndKeptInTheUserStore() throws java.io.IOException {
        assertEquals("[Dev] command.netsha.awakening[5]", run("/netsha_state awakening set 5"));
        assertTrue(run("/netsha_state status").startsWith("[Dev] command.netsha.status[5,"));
        // the world was bound to the store's current cycle at start; the value lives in Documents/Netsha/state.txt
        java.util.Properties state = new java.util.Properties();
        try (var in = java.nio.file.Files.newBufferedReader(Path.of(System.getProperty("user.home"), "Documents", "Netsha", "state.txt"))) {
            state.load(in);
        }
        assertEquals("5", state.getProperty("awakening"));
        assertNotNull(state.getProperty("store.id"));
        // Back to 0 so that later tests start unawakened.
        run("/netsha_state awakening set 0");
    }

    @Test
    void bindConfirmBindsThePlayerToTheVoid() {
        run("join Vex");
        run("op 2");
        assertTrue(run("/netsha_state bind confirm").endsWith("[Vex] command.netsha.bound"));
        assertTrue(VoidEnding.bound(host.player()));
        assertEquals(VoidEnding.DIMENSION, host.player().level().dimension());
        // no creatures in the void; death brings the player back there
        run("/summon minecraft:zombie 2 64 2");
        // A zombie summoned in the void is refused.
        assertEquals(null, last(net.minecraft.world.entity.monster.Zombie.class));
        run("die");
        run("respawn");
        assertEquals(VoidEnding.DIMENSION, host.player().level().dimension());
        // a bound player is refused the hidden route
        assertEquals("[Vex] command.netsha.blocked", run("/netsha_state hidden"));
        run("as Dev");
    }

    @Test
    void keepsakeOfALiberatedPlayerVisitsTheVoidAndCallsTheCompanion() {
        run("join Lia");
        run("op 2");
        try {
            run("/netsha_state fragments complete confirm");
            assertTrue(run("/netsha_state liberate confirm").endsWith("command.netsha.liberated"));
            host.player().getInventory().clearContent();
            // released and sent home; the keepsake is given once a second after, named by the player's number
            run("tick 20");
            var keepsake = host.player().getMainHandItem();
            assertEquals(LiberatedLife.KEEPSAKE.get(), keepsake.getItem());
            // The keepsake's name is the player's number.
            assertEquals(FinaleMemory.identity(host.player()), keepsake.getItem().getName(keepsake).getString());
            // to the void and back to the nearest safe spot
            run("goto -20 64 -20");
            run("use item");
            assertEquals(VoidEnding.DIMENSION, host.player().level().dimension());
            run("tick 40");
            run("use item");
            // (-19.5, 64, -19.5) is the centre of the block the player left from.
            assertEquals("(-19.5, 64.0, -19.5)", host.player().position().toString());
            run("tick 40");
            run("sneak");
            run("use item");
            NetshaEntity companion = last(NetshaEntity.class);
            assertTrue(companion.friendly() && LiberatedCompanion.owned(companion, host.player()));
            // Companions are removed from every level, not only the current one.
            for (var level : host.player().server.getAllLevels())
                for (Entity e : level.getAllEntities()) if (e instanceof NetshaEntity) e.discard();
        } finally {
            run("sneak off");
            run("leave Lia");
            run("as Dev");
        }
    }

    @Test
    void keepsakeRecipeCraftsOnlyForALiberatedPlayerBoundToThem() {
        run("join Kip");
        try {
            host.player().getInventory().clearContent();
            run("place minecraft:crafting_table 7 64 7");
            run("use block 7 64 7");
            run("give minecraft:paper");
            // Picks up the paper from menu slot 10 and puts it into grid slot 1; menu slot 0 is
            // the result.
            run("slot 10");
            run("slot 1");
            var result = host.player().containerMenu.slots.get(0);
            // not liberated: the paper in the grid makes nothing
            assertTrue(result.getItem().isEmpty());
            run("op 2");
            run("/netsha_state fragments complete confirm");
            run("/netsha_state liberate confirm");
            // the grid is looked at again once the permission changes: the keepsake, bound to Kip and Kip's number
            run("tick 1");
            var keepsake = result.getItem();
            assertEquals(LiberatedLife.KEEPSAKE.get(), keepsake.getItem());
            assertEquals(host.player().getUUID(), keepsake.getTag().getUUID("Owner"));
            assertEquals(FinaleMemory.identity(host.player()), keepsake.getTag().getString("Number"));
        } finally {
            run("leave Kip");
            run("as Dev");
        }
    }

    @Test
    void dialogueItemGivesTheKnightJournal() {
        host.player().getInventory().clearContent();
        assertEquals("[Dev] 对话手记已交给你。", run("/netsha_state dialogue_item"));
        assertTrue(host.player().getInventory().contains(new net.minecraft.world.item.ItemStack(GeneratedMod.KNIGHT_JOURNAL.get())));
    }

    @Test
    void metaBattleIsRefusedToACreativePlayerAndClearedAfter() {
        run("goto 0 64 0");
        run("/gamemode creative");
        assertEquals("[Dev] command.netsha.meta_battle_blocked", run("/netsha_state meta_battle summon"));
        run("/gamemode survival");
        assertEquals("[Dev] command.netsha.meta_battle_spawned", run("/netsha_state meta_battle summon"));
        NetshaEntity boss = last(NetshaEntity.class);
        assertTrue(boss.combatOnlyMeta());
        run("/netsha_state meta_battle clear");
        assertFalse(boss.isAlive());
    }

    @Test
    void aBoundPlayersHutChestInTheVoidRevealsTwoOrThreeDigitsOfItsNumber() {
        run("join Mem");
        run("op 2");
        try {
            run("/netsha_state bind confirm");
            run("tick 20");
            run("goto 48 64 -61");
            run("use block 48 65 -64");
            // the book of this world's pages: each revealed position with its digit of the player's ten
            var book = host.player().containerMenu.getSlot(13).getItem();
            // The first page, read as chat component JSON.
            String page = net.minecraft.network.chat.Component.Serializer.fromJson(book.getTag().getList("pages", 8).getString(0)).getString();
            int mask = FinaleMemory.player(host.player()).getInt("Mask");
            // Two or three of the ten digits are revealed.
            assertTrue(Integer.bitCount(mask) == 2 || Integer.bitCount(mask) == 3, page);
            String number = FinaleMemory.identity(host.player());
            for (int i = 0; i < 10; i++)
                assertEquals((mask & 1 << i) != 0, page.contains("第 " + (i + 1) + " 位 = " + number.charAt(i)), page);
        } finally {
            run("leave Mem");
            run("as Dev");
        }
    }

    @Test
    void aBoundPlayerWhoEscapedIsChasedByAPossessedMobThatCannotBeHurt() {
        run("join Pos");
        run("op 2");
        LivingEntity zombie = null;
        try {
            run("/netsha_state bind confirm");
            run("tick 20");
            // the twisted stone at the end of the void's path lets the player out to the overworld's spawn
            BlockPos exit = VoidSanctuary.exit(host.player().serverLevel());
            // The exit stone sends the player out, with its own message.
            assertTrue(run("use block " + exit.getX() + " " + exit.getY() + " " + exit.getZ()).contains("扭曲方块撕开了回程的缝隙"));
            assertTrue(VoidEnding.escaped(host.player()));
            run("goto -6 64 22");
            run("/summon minecraft:zombie 6 64 22");
            zombie = last(net.minecraft.world.entity.monster.Zombie.class);
            // a chase is rolled every 1200 ticks of the player's at 8 %: the player's count is set to the roll's tick
            for (int i = 0; i < 300 && !VoidPossession.possessed(zombie); i++) {
                // 1199, so that the next tick lands on the 1200-tick roll.
                host.player().tickCount = 1199;
                run("tick 1");
            }
            assertTrue(VoidPossession.possessed(zombie));
            run("attack minecraft:zombie");
            // The possessed zombie takes no damage.
            assertEquals(zombie.getMaxHealth(), zombie.getHealth());
            double before = zombie.distanceTo(host.player());
            run("tick 10");
            // It closes in by more than a block in 10 ticks.
            assertTrue(zombie.distanceTo(host.player()) < before - 1, "distance " + zombie.distanceTo(host.player()));
        } finally {
            if (zombie != null) zombie.discard();
            run("leave Pos");
            run("as Dev");
        }
    }

    @Test
    void awakeningSetKeepsResistanceAndRegenerationUpAndItsGreatswordsBeamStrikes() {
        run("join Awk");
        try {
            host.player().getInventory().clearContent();
            for (String slot : new String[] {"head:helmet", "chest:chestplate", "legs:leggings", "feet:boots"})
                run("wear " + slot.split(":")[0] + " netsha_floral_boss:awakening_" + slot.split(":")[1]);
            run("give netsha_floral_boss:awakening_greatsword");
            run("tick 20");
            // the full set: 34 armor, Resistance IV and Regeneration III; the carried sword's sharpness raised to 100
            assertEquals(34, host.player().getArmorValue());
            assertEquals(3, host.player().getEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE).getAmplifier());
            assertEquals(2, host.player().getEffect(net.minecraft.world.effect.MobEffects.REGENERATION).getAmplifier());
            assertEquals(100, net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(net.minecraft.world.item.enchantment.Enchantments.SHARPNESS$1_20, host.player().getMainHandItem()));
            // the beam to the first block within 26 strikes the zombie in its way for 180
            // (westward, clear of the other tests' players: it strikes players too)
            run("goto -16 64 10");
            // Eight blocks west of the player, inside the beam's reach of 26.
            run("/summon minecraft:zombie -24 64 10");
            LivingEntity zombie = last(net.minecraft.world.entity.monster.Zombie.class);
            // Yaw 90 faces west, toward the zombie.
            run("look 90 0");
            run("use item");
            assertFalse(zombie.isAlive());
            assertTrue(host.player().getCooldowns().isOnCooldown(AwakeningEquipment.SWORD.get()));
        } finally {
            run("leave Awk");
            run("as Dev");
        }
    }

    @Test
    void aVisitorComesOnItsOwnForASurvivalPlayerInTheOverworld() {
        run("join Vis");
        run("op 2");
        try {
            run("goto -8 64 8");
            run("/netsha_visitor clear");
            run("tick 1");
            // a roll is booked 12000-24000 ticks ahead and wins at 30 %: the booking is set back here to roll again
            NetshaVisitor visitor = null;
            // At 30 % a roll, 200 rolls all missing is vanishingly unlikely.
            for (int i = 0; i < 200 && visitor == null; i++) {
                // 0 makes the next roll due at once.
                host.player().getPersistentData().putLong("NetshaVisitorNext", 0);
                run("tick 20");
                visitor = last(NetshaVisitor.class);
            }
            assertEquals(host.player().getUUID(), visitor.ownerId());
            // The visitor arrives within 24 blocks of its owner.
            assertTrue(visitor.distanceTo(host.player()) <= 24, "distance " + visitor.distanceTo(host.player()));
        } finally {
            run("/netsha_visitor clear");
            run("tick 1");
            run("leave Vis");
            run("as Dev");
        }
    }

    @Test
    void theWatcherTurnedToAChaseHuntsThePlayerDown() {
        run("join Chs");
        run("op 2");
        try {
            run("goto -12 64 -4");
            run("/netsha_nightmare behind");
            run("/netsha_nightmare chase");
            NightmareEntity figure = last(NightmareEntity.class);
            // it stands 60 ticks, then comes on: a sword array within 12 blocks, a slash within 2
            for (int i = 0; i < 300 && !(host.player().getLastDamageSource() != null && host.player().getLastDamageSource().getEntity() == figure); i++) {
                run("tick 1");
                host.player().setHealth(host.player().getMaxHealth());
            }
            assertEquals(figure, host.player().getLastDamageSource().getEntity());
        } finally {
            run("/netsha_nightmare clear");
            run("tick 1");
            run("leave Chs");
            run("as Dev");
        }
    }

    @Test
    void theCitadelsBossKilledByAPlayerLeavesTheOathSeedAndMarksTheVictor() {
        run("join Vic");
        run("op 2");
        try {
            run("goto 18 64 -30");
            RealmTravel.frame(host.player().serverLevel(), new BlockPos(20, 64, -28), 0);
            run("give netsha_floral_boss:realm_key");
            run("use block 20 64 -28");
            run("tick 61");
            RealmTravel.frame(host.player().serverLevel(), new BlockPos(-2, 66, 6), 2);
            // the citadel may stand already (built by the first try of any player)
            if (run("use block -2 66 6").contains("高墙正在显现")) {
                run("tick 490");
                run("use block -2 66 6");
            }
            // the story first (the player is spared until its last line has had its pause)
            run("goto 0.5 161 180");
            var story = host.player().getPersistentData().getCompound("NetshaNightmare");
            // Up to 150 × 20 = 3000 ticks for the story to finish.
            for (int i = 0; i < 150 && !NightmareEvents.storyCompleteForAwakening(host.player()); i++) run("tick 20");
            NetshaEntity boss = last(NetshaEntity.class);
            int awakening = ProgressCycle.awakening(host.player().server);
            run("give minecraft:netherite_sword");
            run("attack netsha_floral_boss:netsha");
            run("tick 60");
            boss.setHealth(501);
            run("attack netsha_floral_boss:netsha");
            run("tick 45");
            // her last health, through her armour and the halving: a hit may be dodged (25 %, then 60 ticks before the next dodge)
            boss.setHealth(1);
            for (int i = 0; i < 20 && boss.isAlive(); i++) {
                host.player().setHealth(host.player().getMaxHealth());
                run("attack netsha_floral_boss:netsha");
                run("tick 20");
            }
            assertFalse(boss.isAlive());
            assertTrue(host.player().getPersistentData().getCompound("NetshaNightmare").getBoolean("BossDefeated"));
            assertTrue(awarded("ending_slain"));
            // the oath seed, unless she was twisted
            boolean seed = host.player().serverLevel().getAllEntities().stream().anyMatch(e -> e instanceof net.minecraft.world.entity.item.ItemEntity item && item.getItem().is(GeneratedMod.OATH_SEED.get()));
            assertEquals(!boss.twisted(), seed);
            // the world's one judgement: 1 to the awakening, 2 for a twisted boss
            assertEquals(awakening + (boss.twisted() ? 2 : 1), ProgressCycle.awakening(host.player().server));
        } finally {
            // Removes the bosses and any dropped items, the seed among them, from the citadel
            // level.
            for (Entity e : host.player().server.getLevel(RealmTravel.BOSS).getAllEntities()) if (e instanceof NetshaEntity || e instanceof net.minecraft.world.entity.item.ItemEntity) e.discard();
            run("leave Vic");
            run("as Dev");
        }
    }
}
