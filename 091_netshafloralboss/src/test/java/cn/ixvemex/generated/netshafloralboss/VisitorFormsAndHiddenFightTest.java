package cn.ixvemex.generated.netshafloralboss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The lumberjack, disguise and mimic visitors, `/netsha_state password`, and in a hidden world its login line and fight. */
class VisitorFormsAndHiddenFightTest {
    /**
     * Shared by every test here; each test joins its own player and ends with "as Dev", so the
     * next one starts as Dev again.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // Set before the host starts, so anything that reads user.home while starting already sees
        // the temporary directory.
        System.setProperty("user.home", dir.toString());
        host = Host.start(dir, false);
        // a hidden world (awakening 9) for the login line and the fight; the visitors' floor is cobblestone, so the
        // archive hut (which wants stone, dirt, sand...) never picks it
        host.run("/netsha_state awakening set 9");
        // A 61 x 61 cobblestone floor at y 63 under -90..-30, 30..90; the tests stand at y 64 on
        // it. Flag 3 updates neighbours and sends the change to clients.
        for (int x = -90; x <= -30; x++) for (int z = 30; z <= 90; z++)
            host.player().serverLevel().setBlock(new BlockPos(x, 63, z), Blocks.COBBLESTONE.defaultBlockState(), 3);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /**
     * The last living entity of that type in the level's iteration order, or null when there is
     * none.
     */
    static <T extends Entity> T last(Class<T> type) {
        T found = null;
        for (Entity e : host.player().serverLevel().getAllEntities()) if (type.isInstance(e) && e.isAlive()) found = type.cast(e);
        return found;
    }

    /** A tick with the visitor's AI step (which the stand-in's tick leaves out). */
    static void visitorTick() {
        run("tick 1");
        run("ai netsha_floral_boss:netsha_visitor");
    }

    @Test
    void lumberjackChopsTheTreeBesideIt() {
        run("join Lum");
        try {
            run("goto -60 64 60");
            run("/netsha_visitor lumberjack");
            // a log with leaves beside it above (a natural tree, not built wood)
            BlockPos log = last(NetshaVisitor.class).blockPosition().offset(2, 0, 0);
            var level = host.player().serverLevel();
            level.setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3);
            level.setBlock(log.above().east(), Blocks.OAK_LEAVES.defaultBlockState(), 3);
            // Capped at 600 visitor ticks so a visitor that never chops fails the assertion below
            // instead of hanging; the loop stops early once the log is air.
            for (int i = 0; i < 600 && !level.getBlockState(log).isAir(); i++) visitorTick();
            assertTrue(level.getBlockState(log).isAir());
            // The leaves are removed by hand so no tree is left for a later lumberjack.
            level.removeBlock(log.above().east(), false);
        } finally {
            run("/netsha_visitor clear");
            run("leave Lum");
            run("as Dev");
        }
    }

    @Test
    void disguiseUsedRevealsTheNightmareAndGoes() {
        run("join Dis");
        try {
            run("goto -60 64 60");
            run("/netsha_visitor disguise");
            NetshaVisitor visitor = last(NetshaVisitor.class);
            assertEquals(4, visitor.form());
            run("use entity netsha_floral_boss:netsha_visitor");
            assertFalse(visitor.isAlive());
            assertNotNull(last(NightmareEntity.class));
        } finally {
            run("/netsha_nightmare clear");
            // One tick after the clear, before the player leaves.
            run("tick 1");
            run("leave Dis");
            run("as Dev");
        }
    }

    @Test
    void mimicTakesAnotherPlayersNameAndStaysOffTheTabList() {
        run("join Mim");
        try {
            run("goto -60 64 60");
            var sent = host.player().connection.sent;
            // Cleared first so only packets sent by this spawn are checked below.
            sent.clear();
            run("/netsha_visitor mimic");
            NetshaVisitor visitor = last(NetshaVisitor.class);
            // Dev is the only other player online
            assertEquals(6, visitor.form());
            assertEquals("Dev", visitor.mimicName());
            assertEquals("Dev", visitor.getCustomName().getString());
            assertTrue(sent.stream().noneMatch(p -> p instanceof net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket));
        } finally {
            run("/netsha_visitor clear");
            run("leave Mim");
            run("as Dev");
        }
    }

    @Test
    void passwordTellsTheNumberAndHowManyDigitsAreFound() {
        run("join Pwd");
        try {
            String number = FinaleMemory.identity(host.player());
            int mask = FinaleMemory.player(host.player()).getInt("Mask");
            assertEquals("[Pwd] command.netsha.password[" + number + ", " + mask + "]", run("/netsha_state password"));
            run("/netsha_state fragments complete confirm");
            // 1023 is the ten low bits all set, the mask once every fragment is complete.
            assertEquals("[Pwd] command.netsha.password[" + number + ", 1023]", run("/netsha_state password"));
        } finally {
            run("leave Pwd");
            run("as Dev");
        }
    }

    @Test
    void aPlayerOfAHiddenWorldIsToldALineAtLogin() {
        // three logins in four as chat, the rest on the nightmare channel: logged in again until one is chat
        String told = "";
        // With three chances in four per login, all 40 tries miss only with probability (1/4)^40,
        // about 8e-25.
        for (int i = 0; i < 40 && !told.contains("[Wak] Netsha：\""); i++) {
            told = run("join Wak");
            run("leave Wak");
        }
        assertTrue(told.contains("[Wak] Netsha：\""), told);
        run("as Dev");
    }

    @Test
    void theHiddenFightsAwakenedBossIsKilledAndItsParticipantBoundForTheVoid() {
        run("join Hid");
        var maxHealth = host.player().getAttribute(Attributes.MAX_HEALTH);
        try {
            // her hits are heavy: a player who lives through them
            maxHealth.setBaseValue(1000);
            run("goto -58 64 98");
            RealmTravel.frame(host.player().serverLevel(), new BlockPos(-60, 64, 100), 0);
            run("give netsha_floral_boss:realm_key");
            run("use block -60 64 100");
            run("tick 61");
            RealmTravel.frame(host.player().serverLevel(), new BlockPos(-2, 66, 6), 2);
            run("use block -2 66 6");
            run("tick 490");
            run("use block -2 66 6");
            assertEquals(RealmTravel.BOSS, host.player().level().dimension());
            // near the arena; the player is spared until her 18 lines are told (their test is the encounter's): set told here
            run("goto 0.5 161 180");
            run("tick 40");
            var story = host.player().getPersistentData().getCompound("NetshaNightmare");
            story.putInt("HiddenLine", 18);
            story.putLong("HiddenNext", 0);
            assertFalse(HiddenEncounter.protectedByStory(host.player()));
            NetshaEntity boss = last(NetshaEntity.class);
            assertTrue(boss.awakened() && boss.hiddenCombat());
            assertEquals(1000, boss.getMaxHealth());
            // effect damage is ignored; her blow on a participant comes through at 55 %
            assertFalse(boss.hurt(boss.damageSources().magic(), 100));
            host.player().setHealth(1000);
            host.player().hurt(host.player().damageSources().mobAttack(boss), 20);
            // 20 x 0.55 = 11, so 1000 - 11 = 989.
            assertEquals(989, host.player().getHealth(), 0.01);
            // woken by a hit, then brought down (a hit may be dodged, then not again at once)
            run("give minecraft:netherite_sword");
            run("attack netsha_floral_boss:netsha");
            run("tick 60");
            // At 1 health any landed hit kills, so the loop below only has to get past dodges.
            boss.setHealth(1);
            for (int i = 0; i < 20 && boss.isAlive(); i++) {
                // Echoes are also NetshaEntity and could take the attack meant for her, so they
                // are removed before every swing; health is reset so her blows never end the test.
                for (Entity e : host.player().serverLevel().getAllEntities()) if (e instanceof NetshaEntity echo && echo.echo()) echo.discard();
                host.player().setHealth(1000);
                run("attack netsha_floral_boss:netsha");
                run("tick 1");
            }
            assertFalse(boss.isAlive());
            // the encounter is over and its participant begins the void ending
            assertFalse(HiddenEncounter.active(host.player().serverLevel()));
            assertTrue(VoidEnding.cinematic(host.player()));
        } finally {
            // her, her tentacles and echoes, and what she cast
            for (Entity e : host.player().server.getLevel(RealmTravel.BOSS).getAllEntities())
                if (!(e instanceof net.minecraft.server.level.ServerPlayer)) e.discard();
            maxHealth.setBaseValue(20);
            run("leave Hid");
            run("as Dev");
        }
    }
}
