/*
 * Checks, through a host with a client screen, that villagers answer chat orders in Chinese and
 * English. The tests cover fetching items, reading amounts, forming up and dismissing, the sky
 * strike, help and reload permissions, the command menu key and the timed creative mode. Each test
 * starts from a world cleared of every entity but the player, with an empty inventory. Replies are
 * read as the host's output lines, prefixed with the player's name.
 */
package cn.ixvemex.generated.modid2324chatvilla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.modid2324chatvilla.client.CommandMenuScreen;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Villagers that fetch items and take orders in chat, through the host (zh_cn.json under src/test: Minecraft's Chinese item names). */
class VillagerChatTest {
    static Host host;
    /**
     * Kept so the config test can read the file the mod writes under the same temporary directory.
     */
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tempDir) {
        dir = tempDir;
        host = Host.start(dir, true);
    }

    @BeforeEach
    void clear() {
        // Ticking after the discards lets the removals take effect before the test summons
        // anything.
        level().getAllEntities().stream().filter(e -> !(e instanceof net.minecraft.world.entity.player.Player)).forEach(Entity::discard);
        host.run("tick");
        host.player().getInventory().clearContent();
    }

    static ServerLevel level() {
        return host.player().serverLevel();
    }

    static List<Villager> villagers() {
        // Only villagers within 64 blocks of the player are seen.
        return level().getEntitiesOfClass(Villager.class, host.player().getBoundingBox().inflate(64));
    }

    @Test
    void configFileHoldsEverySectionWithItsDefaults() throws Exception {
        String toml = Files.readString(dir.resolve("config/villager-delivery.toml"));
        // These are the defaults that later tests rely on: a 32-block search, a vague amount of 5,
        // a 40-tick shot cooldown and 20 ticks per sacrificed villager.
        for (String line : List.of("[delivery]", "searchRange = 32", "[request]", "vagueAmount = 5", "[follow]", "followMaxDistance = 96",
                "[formation]", "[attack]", "[shoot]", "cooldownTicks = 40", "[summon]", "count = 12", "[skystrike]", "fallHeight = 48",
                "[apotheosis]", "ticksPerVillager = 20")) {
            assertTrue(toml.contains(line), line);
        }
    }

    @Test
    void aVillagerNearbyBringsTheApplesAskedForInChat() {
        host.run("/summon minecraft:villager 1 0 1");
        // The request for five apples is acknowledged at once; the delivery lands on the next
        // tick, as 5 apples in hotbar slot 0.
        assertTrue(host.run("say 给我5个苹果").get(0).contains("收到，正带着 5 个「"));
        assertTrue(host.run("tick").get(0).endsWith("交给了你"));
        assertEquals(Items.APPLE, host.player().getInventory().getItem(0).getItem());
        assertEquals(5, host.player().getInventory().getItem(0).getCount());
    }

    @Test
    void aVagueOrStackAmountIsReadAsSuchNotAsOne() {
        host.run("/summon minecraft:villager 1 0 1");
        // A vague "some" gives the configured vagueAmount of 5, and "a stack" gives 64.
        assertTrue(host.run("say 给我一些苹果").get(0).contains("收到，正带着 5 个「"));
        host.run("tick");
        assertTrue(host.run("say give me a stack of apple").get(0).contains("收到，正带着 64 个「"));
    }

    @Test
    void chatNoOneCanServeIsAnsweredAndStillGoesOut() {
        // pinyin initials of 苹果; no villager near
        assertEquals(List.of("[Dev] [村民送货] 附近 32 格内没有空闲的村民，叫不动人啦。", "[Dev] chat.type.text[Dev, 给我pg]"), host.run("say 给我pg"));
        assertTrue(host.run("say 给我3个石中剑").get(0).contains("没听懂「石中剑」"));
        assertTrue(host.run("say 村民").get(0).contains("要什么？"));
    }

    @Test
    void fourVillagersFormUpTwoByTwoAndDismissFreesThem() {
        // Stone under x -1..0, z 3..4 gives the 2×2 formation ground three blocks in front of the
        // player. Formed villagers stand on block centres 3.5 and 4.5 and stop updating until
        // dismissed.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-1, -1, 3), new BlockPos(0, -1, 4))) {
            level().setBlock(pos.immutable(), Blocks.STONE.defaultBlockState(), 3);
        }
        for (int i = 0; i < 4; i++) {
            host.run("/summon minecraft:villager " + (5 + i) + " 0 5");
        }
        assertTrue(host.run("say 列队").get(0).startsWith("[Dev] [村民列队] 4 名村民在你正前方 3 格列成了 2×2 方阵"));
        assertTrue(villagers().stream().noneMatch(Entity::canUpdate));
        assertTrue(villagers().stream().allMatch(v -> v.getZ() == 3.5 || v.getZ() == 4.5));
        assertTrue(host.run("say 解散").get(0).startsWith("[Dev] [村民随行] 4 名村民散开了"));
        assertTrue(villagers().stream().allMatch(Entity::canUpdate));
    }

    @Test
    void theSkyStrikeBlastsWhereAimedButSparesThePlayer() {
        level().setBlock(new BlockPos(0, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        host.run("/summon minecraft:villager 2 0 2");
        host.run("/summon minecraft:zombie 1 0 0");
        // Pitch 90 looks straight down, so the strike lands near the player. The finally block
        // restores the view for the tests that follow.
        host.run("look 0 90");
        try {
            assertTrue(host.run("say 天基炮").get(0).startsWith("[Dev] [村民天基炮] 天基炮开炮！"));
            host.run("tick 20");
            // 20.0 is full health, so the blast left the player untouched while it killed the
            // zombie and used up the villager.
            assertEquals(20.0F, host.player().getHealth());
            assertTrue(villagers().isEmpty());
            assertTrue(level().getEntitiesOfClass(Zombie.class, host.player().getBoundingBox().inflate(8)).stream().noneMatch(Entity::isAlive));
            // A second strike within the 40-tick cooldown is refused as still charging.
            assertTrue(host.run("say 天基炮").get(0).contains("天基炮还在充能"));
        } finally {
            host.run("look 0 0");
        }
    }

    @Test
    void helpForAnyoneReloadForOperators() {
        assertTrue(host.run("/vdhelp").get(0).contains("villagers_chat"));
        // Reloading rebuilds the word list. After dropping to op level 0, the reload alias prints
        // nothing, and finally restores level 4.
        assertTrue(host.run("/villagerdelivery reload").get(0).startsWith("[Dev] [村民送货] 词库已重建：中文词条 1 条（其中原版全量 1 条）"));
        host.run("op 0");
        try {
            assertTrue(host.run("/vdreload").stream().noneMatch(l -> l.contains("词库已重建")));
        } finally {
            host.run("op 4");
        }
    }

    @Test
    void theVKeyOpensTheMenuAndAButtonGivesTheOrder() {
        host.run("key key.mod_id_2_3_24_chat_villa.command_menu");
        assertInstanceOf(CommandMenuScreen.class, Minecraft.getInstance().screen);
        // Widget 7 gives a follow order; with no villager listening the mod says so, and the
        // screen closes.
        assertTrue(host.run("click widget 7").get(0).startsWith("[Dev] [村民随行] 现在没有村民在听你指挥。"));
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void apotheosisTradesVillagersForCreativeTimeThenRestoresTheMode() {
        host.run("/summon minecraft:villager 2 0 2");
        host.run("/summon minecraft:villager 3 0 3");
        host.run("key key.mod_id_2_3_24_chat_villa.command_menu");
        // Two villagers at 20 ticks each buy 40 ticks, i.e. 2 seconds. The 41 ticks below pass
        // that, so the countdown shows 1 second and the mode then switches back to survival.
        assertTrue(host.run("click widget 6").contains("[Dev] [神临] 2 名村民献祭，你进入神临（创造模式），剩余 2 秒，期满切回生存模式。"));
        assertEquals(GameType.CREATIVE, host.player().gameMode.getGameModeForPlayer());
        List<String> out = host.run("tick 41");
        assertTrue(out.contains("[Dev actionbar] 神临 · 剩余 1 秒"), out.toString());
        assertTrue(out.contains("[Dev] [神临] 神临时间耗尽，你重新切回了生存模式。"), out.toString());
        assertEquals(GameType.SURVIVAL, host.player().gameMode.getGameModeForPlayer());
    }
}
