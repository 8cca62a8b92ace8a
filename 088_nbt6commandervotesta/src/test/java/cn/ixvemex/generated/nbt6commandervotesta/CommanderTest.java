/*
 * Integration tests for the commander feature, run through one shared host that executes text
 * commands and returns the chat, HUD or screen lines they produce, each tagged with the receiving
 * player's name. start builds the two teams once. reset runs before every test and puts back the
 * state that tests change: the acting player, config, commanders, switches, a running vote,
 * cooldowns, positions and view. Helpers read the saved data, look up players, fetch the newest
 * entity of a type, and set Dev up to aim at a block. Tests then check the exact messages, saved
 * data, entities and blocks.
 */
package cn.ixvemex.generated.nbt6commandervotesta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.nbt6commandervotesta.client.SkillWheelScreen;
import cn.ixvemex.generated.nbt6commandervotesta.config.CommanderConfig;
import cn.ixvemex.generated.nbt6commandervotesta.core.CommanderDamageSources;
import cn.ixvemex.generated.nbt6commandervotesta.core.CommanderSavedData;
import cn.ixvemex.generated.nbt6commandervotesta.core.TickHandler;
import cn.ixvemex.generated.nbt6commandervotesta.core.VoteManager;
import cn.ixvemex.generated.nbt6commandervotesta.entity.AirdropBeamEntity;
import cn.ixvemex.generated.nbt6commandervotesta.entity.SmokeWallEntity;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Team commanders by vote and their skill wheel, with the client side: red is Dev, Bob and Cat; blue is Eve. */
class CommanderTest {
    /**
     * Started once and shared by every test, so anything a test changes stays for the next test
     * unless reset undoes it.
     */
    static Host host;
    /**
     * Temporary root of the host; tests read and write the JSON config under its config folder.
     */
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        host = Host.start(dir, true);
        host.run("/team add red");
        host.run("/team add blue");
        for (String name : List.of("Bob", "Cat", "Eve")) {
            host.run("join " + name);
        }
        // "as" chooses who issues the following commands, so these team joins and most tests act
        // as Dev.
        host.run("as Dev");
        host.run("/team join red Dev");
        host.run("/team join red Bob");
        host.run("/team join red Cat");
        host.run("/team join blue Eve");
    }

    @BeforeEach
    void reset() {
        // Tests switch to Eve, Bob or Cat, so each one starts again as Dev.
        host.run("as Dev");
        // The config is one static instance that tests tune, for example artillery.sameSpot; a new
        // default object drops those changes.
        CommanderConfig.INSTANCE = new CommanderConfig();
        data().clearCommanders();
        // The admin test turns the system off and the level limit off; both are switched back on
        // here.
        data().setEnabled(true);
        data().setLevelLimitEnabled(true);
        // A vote left open would change the replies to a later vote start, so it is cancelled only
        // when one is running.
        if (VoteManager.hasActiveVote()) {
            VoteManager.cancel(host.server());
        }
        // Cooldowns are kept per player UUID across tests; clearing them keeps the exact cooldown
        // and "×2" messages predictable.
        host.server().getPlayerList().getPlayers().forEach(p -> TickHandler.clearCooldowns(p.getUUID()));
        // Every player goes back to the origin with a level view, the layout that the scan, smoke
        // and aim tests assume.
        host.server().getPlayerList().getPlayers().forEach(p -> p.setPos(0, 0, 0));
        host.run("look 0 0");
    }

    static CommanderSavedData data() {
        return CommanderSavedData.get(host.server());
    }

    static ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    /**
     * Returns the last matching entity in the level's iteration order, or null if there is none;
     * tests call it just after a cast to get the entity that cast spawned.
     */
    static <T extends Entity> T last(Class<T> type) {
        List<? extends Entity> all = host.player().serverLevel().getAllEntities();
        return all.stream().filter(type::isInstance).map(type::cast).reduce((a, b) -> b).orElse(null);
    }

    /** Dev, a commander without the level limit, stands at x 0 0 (a lane of its own) and looks down at a stone block n blocks ahead. */
    static void aimAt(int x, int n) {
        // Airdrop needs level 5 and Dev is at level 0, so the limit is turned off to let every
        // skill cast.
        host.run("/commander grant Dev");
        host.run("/commander levellimit off");
        // Each test that calls this uses its own x (10, 20, 30), so blocks and entities left by
        // earlier tests are not in the way.
        host.run("goto " + x + " 0 0");
        host.run("place minecraft:stone " + x + " -1 " + n);
        // Pitch that aims the 1.62-high eye at the block's centre line z n+0.5 at height 0. For n
        // 4 that is atan2(1.62, 4.5), about 19.8 degrees down.
        host.run("look 0 " + Math.toDegrees(Math.atan2(1.62, n + 0.5)));
    }

    @Test
    void adminSwitchesAndArtilleryTuningAreSaved() throws Exception {
        // A vote is started first to show that disabling also cancels it; Bob, a voter, gets the
        // cancel line.
        host.run("/commander vote start");
        List<String> off = host.run("/commander disable");
        assertTrue(off.containsAll(List.of("[Dev] 指挥官系统已关闭", "[Bob] §e指挥官投票已取消")), off.toString());
        assertFalse(data().isEnabled() || VoteManager.hasActiveVote());
        host.run("/commander grant Dev");
        // Even a granted commander cannot cast while the system is off.
        assertEquals(List.of("[Dev] §c指挥官系统已关闭"), host.run("/commander skill scan"));
        host.run("/commander enable");
        host.run("/commander levellimit off");
        assertFalse(data().isLevelLimitEnabled());
        assertEquals(List.of("[Dev] §a已改好并写回配置文件：§e摄像机摇晃强度 = 1.50§a（1.0 = 爆心附近明显一晃）"),
                host.run("/commander artillery shake 1.5"));
        host.run("/commander artillery approach mortar");
        host.run("/commander artillery angle 30");
        host.run("/commander artillery bearing west");
        // The four tuning commands must be written back to this file, not only held in memory.
        String file = Files.readString(dir.resolve("config/nbt_6_commander_vote_sta.json"));
        for (String saved : List.of("\"approach\": \"mortar\"", "\"mortarAngle\": 30", "\"mortarBearing\": \"west\"", "\"shakeIntensity\": 1.5")) {
            assertTrue(file.contains(saved), saved);
        }
    }

    @Test
    void checkNbtAndReloadReportParserErrors() throws Exception {
        assertEquals("[Dev] §aNBT 语法正确 ✓ §7解析为：§f{a=[1, 2]}", host.run("/commander checknbt {a:[1,2]}").get(0));
        // A broken nested list gives the parser position plus a hint about closing inner lists.
        assertEquals(List.of("[Dev] §cNBT 语法错误：§fExpected ']' at position 10: {a:[[1],[2<--[HERE]\n"
                + "§7提示：列表里套列表时，每个内层列表都要用 ] 闭合并以逗号隔开"), host.run("/commander checknbt {a:[[1],[2}"));
        Path file = dir.resolve("config/nbt_6_commander_vote_sta.json");
        // The nbt value is a string with a missing brace; reload still succeeds and names the
        // faulty path in a second line.
        Files.writeString(file, "{\"airdrop\": {\"types\": [{\"id\": \"x\", \"nbt\": \"{a:1\"}]}}");
        List<String> done = host.run("/commander reload");
        assertEquals("[Dev] §a配置已重新载入", done.get(0));
        assertTrue(done.get(1).startsWith("[Dev] §c检测到 NBT 写法问题：airdrop.types[0].nbt：Expected '}'"), done.get(1));
        // Here nbt is a JSON object instead of a string, so loading fails with a hint, and the
        // config from the previous reload (id "x") stays in place.
        Files.writeString(file, "{\"airdrop\": {\"types\": [{\"id\": \"x\", \"nbt\": {}}]}}");
        List<String> failed = host.run("/commander reload");
        assertTrue(failed.get(0).startsWith("[Dev] §c配置载入失败：") && failed.get(0).contains("nbt"), failed.get(0));
        assertTrue(failed.get(1).startsWith("[Dev] §7提示：JSON 里 NBT 字符串"), failed.toString());
        assertEquals("x", CommanderConfig.INSTANCE.airdrop.types.get(0).id);
        // Removes the hand-written file so it does not stay in the shared directory for later
        // tests.
        Files.delete(file);
    }

    @Test
    void grantRefusesABusyTeamAndCancelRevokesEveryone() {
        assertEquals(List.of("[Dev] §a你被任命为本队指挥官", "[Dev] §a已任命 1 名指挥官"), host.run("/commander grant Dev"));
        // Bob is in red, which already has Dev as commander, so he is skipped and the count is 0.
        assertEquals(List.of("[Bob] §cBob 所在队伍 red§c 已有指挥官", "[Dev] §a已任命 0 名指挥官§e，1 人因队伍已有指挥官被跳过"),
                host.run("/commander grant Bob"));
        host.run("/commander grant Eve");
        // Cancel revokes every commander across teams, here Dev (red) and Eve (blue).
        List<String> cancel = host.run("/commander cancel");
        assertTrue(cancel.containsAll(List.of("[Dev] §e你的指挥官身份已被撤销", "[Eve] §e你的指挥官身份已被撤销", "[Dev] §e已撤销全部 2 名指挥官")));
        assertTrue(data().commanders().isEmpty());
    }

    @Test
    void savedDataKeepsFlagsAndCommandersInGrantOrderAndFindsTeamsByName() {
        host.run("/commander grant Eve");
        host.run("/commander grant Bob");
        data().setLevelLimitEnabled(false);
        CompoundTag tag = data().save(new CompoundTag());
        // Commanders are stored as "uuid|name" strings in grant order: Eve before Bob.
        assertEquals("[\"" + player("Eve").getUUID() + "|Eve\", \"" + player("Bob").getUUID() + "|Bob\"]", tag.get("Commanders").toString());
        CommanderSavedData loaded = CommanderSavedData.load(tag);
        assertTrue(loaded.isEnabled() && !loaded.isLevelLimitEnabled());
        // With null red finds Bob; passing Bob's own UUID makes the check false, so that UUID is
        // left out of the check.
        assertTrue(loaded.hasCommanderInTeam(host.server(), "red", null) && !loaded.hasCommanderInTeam(host.server(), "red", player("Bob").getUUID()));
        // an offline commander's stored name still holds the team
        host.run("leave Bob");
        host.run("as Cat");
        assertEquals(List.of("[Cat] §c你的队伍已经有指挥官了"), host.run("/commander vote start"));
        // Bob rejoins so later tests still have the full red team.
        host.run("join Bob");
    }

    @Test
    void aVotePassesOnAStrictMajorityOfItsTeam() {
        host.run("as Eve");
        // Eve is alone in blue, so a vote cannot start.
        assertEquals(List.of("[Eve] §c没有其他在线队友可以投票"), host.run("/commander vote start"));
        host.run("as Dev");
        assertEquals(3, host.run("/commander vote start").size());
        assertEquals(List.of("[Dev] §c你不能给自己投票"), host.run("/commander vote yes"));
        host.run("as Eve");
        assertEquals(List.of("[Eve] §c你的队伍没有进行中的投票"), host.run("/commander vote yes"));
        host.run("as Bob");
        host.run("/commander vote yes");
        // Bob votes yes and then no; the result below counts him once, as no, so a later vote
        // replaces an earlier one.
        host.run("/commander vote no");
        host.run("as Cat");
        // Cat's yes completes the votes; 1 for and 1 against is not a majority, so Dev is not
        // seated.
        assertTrue(host.run("/commander vote yes").contains("[Dev] §c投票未通过（1 赞成 / 1 反对）：Dev 未能成为 red§c 的指挥官"));
        host.run("as Dev");
        host.run("/commander vote start");
        host.run("as Bob");
        host.run("/commander vote yes");
        // Only Bob votes; ticking 1200 ends the vote with 1 for and 0 against, and it passes.
        assertTrue(host.run("tick 1200").contains("[Cat] §a投票通过（1 赞成 / 0 反对）：Dev 成为 red§a 的指挥官"));
        assertTrue(data().isCommander(player("Dev").getUUID()));
    }

    @Test
    void aVoteWhoseTeamGotACommanderMeanwhileDoesNotSeat() {
        host.run("/commander vote start");
        // Cat is made commander while Dev's vote is still open.
        host.run("/commander grant Cat");
        host.run("as Bob");
        host.run("/commander vote yes");
        host.run("as Cat");
        // The vote passes 2 to 0, but since red already has a commander, Dev is not seated.
        assertTrue(host.run("/commander vote yes").contains("[Bob] §e投票通过（2 赞成 / 0 反对），但 red§e 已有指挥官，Dev 未能上任"));
        assertFalse(data().isCommander(player("Dev").getUUID()));
    }

    @Test
    void skillsCheckRoleLevelAndCooldownAndRepeatedCastsCostMore() {
        assertEquals(List.of("[Dev] §c你不是指挥官"), host.run("/commander skill scan"));
        host.run("/commander grant Dev");
        // The level check comes before the cast, with the player at level 0.
        assertEquals(List.of("[Dev] §c需要等级 5（当前 0）"), host.run("/commander skill airdrop"));
        assertEquals(List.of("[Dev] §a扫描到 1 个目标", "[Dev] §a已释放：scan"), host.run("/commander skill scan"));
        // Scan marks the one enemy, Eve, with glowing and leaves teammate Bob unmarked.
        assertTrue(player("Eve").hasGlowingTag() && !player("Bob").hasGlowingTag());
        assertEquals(List.of("[Dev] §c技能冷却中，还剩 30.0 秒"), host.run("/commander skill scan"));
        host.run("/commander skill assault");
        // Assault buffs teammates only.
        assertTrue(player("Bob").hasEffect(MobEffects.DAMAGE_BOOST) && !player("Eve").hasEffect(MobEffects.DAMAGE_BOOST));
        host.run("/commander skill retreat");
        // Smoke is the fourth cast in a row (scan, assault, retreat, smoke), which doubles its
        // cooldown.
        assertEquals(List.of("[Dev] §e短时间内释放过多，冷却 ×2", "[Dev] §a已释放：smoke"), host.run("/commander skill smoke"));
        // 90 seconds is the doubled cooldown, so smoke's base cooldown is 45 seconds.
        assertEquals(List.of("[Dev] §c技能冷却中，还剩 90.0 秒"), host.run("/commander skill smoke"));
        host.run("tick 200");
        // After 200 ticks the scan's glowing has worn off.
        assertFalse(player("Eve").hasGlowingTag());
    }

    @Test
    void smokeWallMovesAndSpeedsOwnerAndTeammatesInside() {
        host.run("/commander grant Dev");
        host.run("place minecraft:stone 0 -1 0");
        // Pitch 90 looks straight down at the stone placed under Dev.
        host.run("look 0 90");
        host.run("/commander skill smoke");
        SmokeWallEntity wall = last(SmokeWallEntity.class);
        host.run("tick 10");
        // After 10 ticks the wall is at z 0.5.
        assertEquals(0.5, wall.getZ(), 1e-9);
        // Amplifier 1 is the second level of Speed, given to teammate Bob.
        assertEquals(1, player("Bob").getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertTrue(player("Dev").hasEffect(MobEffects.JUMP) && !player("Eve").hasEffect(MobEffects.JUMP));
        // 10 plus 391 ticks, 401 in all, is past the wall's lifetime, so it is removed.
        host.run("tick 391");
        assertTrue(wall.isRemoved());
    }

    @Test
    void airdropCrateFallsLandsOnFreeSpaceAsAFilledChestThenSpills() {
        aimAt(10, 4);
        host.run("/commander skill airdrop");
        AirdropBeamEntity beam = last(AirdropBeamEntity.class);
        // The crate drawn on the client hangs 30 blocks up above the aimed spot.
        assertEquals(List.of("[draw] commander:supply_crate at (0.50, 30.00, 4.50) up (0.00, 1.00, 0.00)"), host.run("draw commander:supply_crate"));
        assertEquals(0xFFD24A, beam.beamColor());
        // This stone takes the landing block, so the crate has to come down on the free space
        // above it, at y 1.
        host.run("place minecraft:stone 10 0 4");
        host.run("tick 61");
        ChestBlockEntity chest = (ChestBlockEntity) host.player().serverLevel().getBlockEntity(new BlockPos(10, 1, 4));
        // 61 ticks after the cast the crate has landed as a chest; slot 0 holds 8 golden carrots.
        assertEquals("8 minecraft:golden_carrot", chest.getItem(0).toString());
        host.run("tick 239");
        // 300 ticks after the cast the beam is gone.
        assertTrue(beam.isRemoved());
        host.run("tick 2400");
        assertEquals(Blocks.AIR, host.player().serverLevel().getBlockState(new BlockPos(10, 1, 4)).getBlock());
        // After 2400 more ticks the chest is gone and three item stacks lie at its block centre.
        assertEquals(3, host.run("items").stream().filter(line -> line.contains(" at (10.5, 1.5, 4.5)")).count());
    }

    @Test
    void artilleryHurtsWithItsOwnDamageTypeShakesTheCameraAndNamesTheKillerInChat() {
        aimAt(20, 3);
        // sameSpot makes the shell land on the aimed spot, where Eve is put.
        CommanderConfig.INSTANCE.artillery.sameSpot = true;
        player("Eve").setPos(20.5, 0, 3.5);
        host.run("/commander skill artillery");
        host.run("tick 10");
        assertTrue(player("Eve").getLastDamageSource().is(CommanderDamageSources.COMMANDER_ARTILLERY));
        // Eve starts this test at full health, so 8 health is left after the hit.
        assertEquals(8.0F, player("Eve").getHealth(), 1e-4);
        host.run("frame");
        // After a rendered frame the camera's yaw differs from the player's: the explosion shook
        // the camera.
        assertNotEquals(host.player().getYRot(), Minecraft.getInstance().gameRenderer.getMainCamera().getYRot());
        // the server's death line (vanilla's broadcast) reaches the client's chat as the killer line
        ServerPlayer eve = player("Eve");
        host.player().sendSystemMessage(CommanderDamageSources.artillery(eve.serverLevel(), host.player()).getLocalizedDeathMessage(eve));
        // Opening chat shows the received death line as its translation key with Eve and Dev as
        // arguments.
        host.run("key key.chat");
        assertTrue(host.run("screen").contains("[screen] death.attack.commander_artillery.killer[Eve, Dev]"));
        host.run("screen close");
    }

    @Test
    void wheelKeyOpensTheWheelForACommanderOnlyAndAimsAirdrops() {
        // A non-commander gets the error reply and no screen opens.
        assertEquals(List.of("[Dev] §c你不是指挥官"), host.run("key key.nbt_6_commander_vote_sta.wheel"));
        assertNull(Minecraft.getInstance().screen);
        aimAt(30, 2);
        host.run("key key.nbt_6_commander_vote_sta.wheel");
        assertTrue(Minecraft.getInstance().screen instanceof SkillWheelScreen);
        assertTrue(host.run("screen 241 78").contains("[screen] wheel.nbt_6_commander_vote_sta.status.ready"));
        // Pressing the wheel key again closes the open wheel.
        host.run("key key.nbt_6_commander_vote_sta.wheel");
        assertNull(Minecraft.getInstance().screen);
        host.run("key key.nbt_6_commander_vote_sta.wheel");
        host.run("click 268 126");
        // Two clicks on the same wheel point put the client into airdrop aiming; the HUD then
        // shows the hint and asks for a block.
        host.run("click 268 126");
        assertEquals(List.of("[hud] wheel.nbt_6_commander_vote_sta.aim.hint[补给箱]", "[hud] wheel.nbt_6_commander_vote_sta.aim.needblock"), host.run("hud"));
        // Attacking before a frame has been rendered casts nothing.
        assertEquals(List.of(), host.run("key key.attack"));
        host.run("frame");
        // After one rendered frame, attack casts the airdrop at the aimed block.
        assertEquals(List.of("[Dev] §a已释放：airdrop"), host.run("key key.attack"));
        host.run("key key.nbt_6_commander_vote_sta.wheel");
        host.run("click 241 174");
        host.run("key key.use");
        // After another wheel click and the use key, the HUD draws nothing.
        assertEquals(List.of("[hud] nothing drawn"), host.run("hud"));
    }
}
