/*
 * Drives a skill mod end to end through one shared host. Each test uses text commands to become or
 * join a player, then gains levels, kills mobs or sends client actions, and checks that player's
 * PlayerSkillState, attributes, screens or saved data. The host starts once, so later tests see
 * the players and world changes left by earlier ones. Six of the eight tests join a fresh named
 * player, and join also switches the commanded player. That keeps the state() and act() helpers,
 * which both go through host.player(), on a clean state.
 */
package cn.ixvemex.generated.roguelikesskills1bos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.roguelikesskills1bos.client.CardOfferScreen;
import cn.ixvemex.generated.roguelikesskills1bos.client.SkillTreeScreen;
import cn.ixvemex.generated.roguelikesskills1bos.data.PlayerSkillState;
import cn.ixvemex.generated.roguelikesskills1bos.data.SkillTreeData;
import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillService;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RogueSkillsTest {
    /**
     * Started once in start() and reused by every test, so it holds all players who have joined so
     * far.
     */
    static Host host;
    /**
     * Kept so that ranksRaiseAttributesAndStaySaved can reopen the saved world folder under this
     * directory.
     */
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        host = Host.start(dir, true);
    }

    /**
     * Joins the host's output lines into one string, so callers can test it with contains or
     * compare it whole.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /**
     * Looked up again on each call, so every assertion sees the values after the latest command or
     * action.
     */
    static PlayerSkillState state() {
        return SkillService.state(host.player());
    }

    /**
     * Calls the server-side handler directly with an action name, an int argument and a text id,
     * with no packet in between; every call here passes 0 as the argument.
     */
    static void act(String action, int arg, String text) {
        SkillService.onClientAction(host.player(), action, arg, text);
    }

    @Test
    void codexAndKeyOpenTheTree() {
        run("as Dev"); // the client's player
        run("give rogue_likes_skills_1_bos:skill_codex");
        run("use item");
        assertInstanceOf(SkillTreeScreen.class, Minecraft.getInstance().screen);
        run("key key.rogue_likes_skills_1_bos.open_tree"); // K again closes it
        assertNull(Minecraft.getInstance().screen);
        run("key key.rogue_likes_skills_1_bos.open_tree");
        assertInstanceOf(SkillTreeScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void levelsGiveSkillPointsRerollsAndAnOffer() {
        run("as Dev");
        assertTrue(run("/xp add Dev 5 levels").contains("success"));
        // Five levels give 5 skill points and 5 exchange credit. They also give one live offer
        // plus 4 queued, which is one offer per level with the first already pending.
        assertEquals(5, state().skillPoints);
        assertEquals(5, state().exchangeCredit);
        assertEquals(1, state().rerollCharges);
        assertTrue(state().offerPending);
        assertEquals(4, state().offerQueue);
        // Dev is the client's player, so the pending offer shows up as the client's open screen.
        assertInstanceOf(CardOfferScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void purchasesCheckPrerequisitesAndPoints() {
        run("join Bo");
        run("/xp add Bo 3 levels");
        // atk1 is not owned yet, so this purchase is refused and the rank stays 0.
        act("buy", 0, "atk2");
        assertEquals(0, state().rank("atk2"));
        act("buy", 0, "atk1");
        // With atk1 owned, atk2 goes through, and the two purchases together use up all 3 points
        // from three levels.
        act("buy", 0, "atk2");
        assertEquals(1, state().rank("atk2"));
        assertEquals(0, state().skillPoints);
        run("/xp add Bo 1 levels");
        act("buy", 0, "atk3"); // 1 SP, costs 3
        assertEquals(0, state().rank("atk3"));
        act("awake", 0, "gate"); // no AP
        assertEquals(0, state().rank("gate"));
    }

    @Test
    void cardPickRanksUpAndRerollSpendsACharge() {
        run("join Cara");
        run("/xp add Cara 5 levels");
        // The reroll spends the one charge that five levels gave and marks the current offer as
        // rerolled.
        act("reroll", 0, "");
        assertEquals(0, state().rerollCharges);
        assertTrue(state().offerRerollUsed);
        // The card is read after the reroll, because pick 0 takes the first card of the offer that
        // is now showing.
        String card = state().offerCards[0];
        act("pick", 0, "");
        assertEquals(1, state().rank(card));
        assertTrue(state().offerPending); // the next queued offer is live
        // The pick consumes the live offer and promotes one queued offer, so the queue goes from 4
        // to 3.
        assertEquals(3, state().offerQueue);
    }

    @Test
    void killsPayKillPointsAndExchangeBuysSkillPoints() {
        run("join Kai");
        ServerPlayer player = host.player();
        run("/xp add Kai 1 levels");
        // Each pass summons one zombie and kills the first live one it finds. The zombie dies to a
        // player attack of 100 damage, so the kill is credited to the player.
        for (int i = 0; i < 10; i++) {
            run("/summon minecraft:zombie ~ ~ ~");
            LivingEntity zombie = (LivingEntity) player.serverLevel().getAllEntities().stream()
                    .filter(e -> e instanceof net.minecraft.world.entity.monster.Zombie && e.isAlive()).findFirst().orElseThrow();
            zombie.hurt(player.damageSources().playerAttack(player), 100.0F);
        }
        assertEquals(10, state().killPoints);
        act("exchange", 0, "");
        assertEquals(0, state().killPoints);
        // The exchange turns all 10 kill points into one skill point (1 from the level plus 1
        // makes 2) and uses the single credit from that one level.
        assertEquals(2, state().skillPoints);
        assertEquals(0, state().exchangeCredit);
    }

    @Test
    void ranksRaiseAttributesAndStaySaved() {
        run("join Sav");
        run("/xp add Sav 3 levels");
        act("buy", 0, "weapon");
        act("buy", 0, "hp");
        act("buy", 0, "armor");
        ServerPlayer player = host.player();
        // 20 base health plus 1 from the hp rank gives 21.
        assertEquals(21.0D, player.getAttribute(Attributes.MAX_HEALTH).getValue(), 1e-6);
        assertEquals(1.0D, player.getAttribute(Attributes.ARMOR).getValue(), 1e-6);
        // Writes the world to disk, so a second server over the same folder can read the ranks
        // back.
        host.server().saveEverything(false, true, true);
        MinecraftServer restarted = new MinecraftServer(dir.resolve("world"));
        PlayerSkillState saved = SkillTreeData.get(restarted).getOrCreate(player.getUUID());
        assertEquals(1, saved.rank("weapon"));
        assertEquals(1, saved.rank("hp"));
        assertFalse(saved.ranks.isEmpty());
    }

    @Test
    void defenseCutsHitsAndBloodShieldGuardsLowHealth() {
        run("join Def");
        ServerPlayer player = host.player();
        run("/xp add Def 1 levels");
        act("buy", 0, "def1");
        run("/summon minecraft:zombie ~ ~ ~");
        LivingEntity zombie = (LivingEntity) player.serverLevel().getAllEntities().stream()
                .filter(e -> e instanceof net.minecraft.world.entity.monster.Zombie && e.isAlive()).findFirst().orElseThrow();
        player.hurt(player.damageSources().mobAttack(zombie), 10.0F);
        // Def1 cuts the hit by 5%: 10 × 0.95 = 9.5 taken, and 20 − 9.5 = 10.5.
        assertEquals(10.5F, player.getHealth(), 1e-4); // 5% less
        // Set directly, which skips prerequisites and point cost.
        state().setRank("bshield", 1);
        player.setHealth(5.0F); // 30% or less: the next hit raises a 4-point shield that takes it
        player.hurt(player.damageSources().mobAttack(zombie), 2.0F);
        assertEquals(5.0F, player.getHealth(), 1e-4);
        // The 2-point hit is cut to 1.9 and taken from the 4-point shield, leaving 2.1 absorption
        // and health unchanged.
        assertEquals(2.1F, player.getAbsorptionAmount(), 1e-4);
    }

    @Test
    void magnetPullsNearbyItems() {
        run("join Mag");
        ServerPlayer player = host.player();
        state().setRank("magnet", 1);
        // An emerald is dropped 2 blocks toward +x from the player.
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(player.level(),
                player.getX() + 2.0D, player.getY(), player.getZ(), new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.EMERALD));
        player.serverLevel().addFreshEntity(item);
        run("tick 5");
        // hurtMarked is set when the entity's motion was changed and must be sent to clients.
        assertTrue(item.hurtMarked);
        // Negative x motion means the item moves back toward the player, who is at the smaller x.
        assertTrue(item.getDeltaMovement().x < 0.0D);
    }
}
