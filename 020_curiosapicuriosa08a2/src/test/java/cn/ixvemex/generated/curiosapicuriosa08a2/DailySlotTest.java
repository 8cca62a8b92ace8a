/*
 * Tests the daily curio slot feature. The star_fall item or the activate command unlocks a player.
 * Per-second checks then grant slots for each whole interval of game days since a stored anchor
 * day, plus one-off day rules. /dailyslot subcommands edit a TOML config and a player's slot
 * counts. Player state lives in the "curios_starfall" compound of persistent data, which data()
 * reads; tests that reconfigure restore interval 1, count 1.
 */
package cn.ixvemex.generated.curiosapicuriosa08a2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DailySlotTest {
    static Host host;
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
        // Resolved from Host.gameDir() rather than from the temp dir, since that is where the
        // config file is read.
        config = Host.gameDir().resolve("config/curios-star-fall-common.toml");
    }

    /** Runs the lines as the player Dev (operator) and returns everything printed, one text. */
    static String run(String... lines) {
        List<String> out = new ArrayList<>();
        // Commands from this helper always run as Dev, the operator, even if an earlier call left
        // another sender active.
        host.run("as Dev");
        for (String line : lines) {
            out.addAll(host.run(line));
        }
        return String.join("\n", out);
    }

    static CompoundTag data(String name) {
        // Returns that player's record, from which tests read lastDay, unlocked, granted and done.
        return host.server().getPlayerList().getPlayerByName(name).getPersistentData().getCompound("curios_starfall");
    }

    @Test
    void starFallIsAnEpicIngredientWithTwoTooltipLines() {
        assertEquals("Tab ingredients: curios_starfall:star_fall", run("tab ingredients"));
        ItemStack stack = new ItemStack(GeneratedMod.STAR_FALL.get());
        assertEquals(Rarity.EPIC, stack.getItem().getRarity(stack));
        List<Component> tooltip = new ArrayList<>();
        // A null level is passed, so the item must build its tooltip without one.
        stack.getItem().appendHoverText(stack, null, tooltip, TooltipFlag.NORMAL);
        assertEquals("curios_starfall.tooltip.star_fall", tooltip.get(0).getString());
        assertTrue(tooltip.get(0).getStyle().has(ChatFormatting.GRAY));
        assertTrue(tooltip.get(1).getStyle().has(ChatFormatting.DARK_GRAY));
    }

    @Test
    void starFallActivatesOnceAndIsUsedUpOnlyThen() {
        // At 24000 ticks per day, 48000 ticks puts the activation on day 2, which lastDay then
        // holds.
        run("join Ann", "/time set 48000");
        host.run("as Ann");
        host.run("give curios_starfall:star_fall 2");
        assertTrue(String.join("\n", host.run("use item")).contains("[Ann] curios_starfall.message.activated"));
        assertTrue(String.join("\n", host.run("use item")).contains("[Ann] curios_starfall.message.already_activated"));
        // Two were given and only the first use activates, so one is left: the second use consumes
        // nothing.
        assertEquals(1, host.player().getMainHandItem().getCount());
        assertTrue(data("Ann").getBoolean("unlocked"));
        assertEquals(2L, data("Ann").getLong("lastDay"));
        Advancement activate = host.server().getAdvancements().getAdvancement(new ResourceLocation("curios_starfall", "star_fall_activate"));
        assertTrue(host.server().getPlayerList().getPlayerByName("Ann").getAdvancements().isDone(activate));
        // Activating an already unlocked player by command is refused with its own message.
        assertEquals("[Dev] curios_starfall.command.activate.already[Ann]", run("/dailyslot activate Ann"));
    }

    @Test
    void aDayAfterActivationOneCurioSlotIsGranted() {
        // Activation at time 0 anchors day 0, and the first tick 20 lets a check run before the
        // clock moves.
        run("join Bob", "/time set 0", "/dailyslot activate Bob", "tick 20");
        // One day later, the next per-second check grants a single curio slot.
        run("/time add 24000");
        host.run("as Bob");
        assertEquals("[Bob] curios_starfall.message.granted[curios_starfall.message.granted.part[curios.identifier.curio, 1, 1]]",
            String.join("\n", host.run("tick 20")));
        assertTrue(String.join("\n", host.run("/dailyslot")).endsWith(
            "[Bob] curios_starfall.command.status.mine[curios_starfall.command.status.item[curios.identifier.curio, 1, 2]]"));
    }

    /** Interval 3 from day 10 to day 17: two grants of 2, the anchor moves to day 16; a due rule pays once. */
    @Test
    void grantsCountWholeIntervalsAndRulesPayOnce() {
        // 240000 / 24000 puts the anchor on day 10. Every 3 days grants 2 ring slots, and day 12
        // grants 2 belt slots once.
        run("join Cy", "/time set 240000", "/dailyslot activate Cy", "/dailyslot set 3 2 ring", "/dailyslot rule add 12 belt 2");
        // 408000 / 24000 is day 17, so 7 days have passed: 2 whole intervals give 4 rings and move
        // the anchor 6 days to 16. The second tick 20 must not pay the day-12 rule again, which
        // the done key prevents.
        run("/time set 408000", "tick 20", "tick 20");
        assertEquals(16L, data("Cy").getLong("lastDay"));
        assertEquals(4, data("Cy").getCompound("granted").getInt("ring"));
        assertEquals(2, data("Cy").getCompound("granted").getInt("belt"));
        assertTrue(data("Cy").getCompound("done").getBoolean("12:belt"));
        // Undoes this test's config so the other tests see an interval and count of 1 with no
        // rule.
        run("/dailyslot rule remove 12 belt", "/dailyslot set 1 1");
    }

    @Test
    void commandsWriteTheConfigBack() throws Exception {
        // No rule is listed, which needs every earlier test to have removed its own.
        assertEquals("[Dev] curios_starfall.command.rule.none", run("/dailyslot rule list"));
        assertEquals("[Dev] curios_starfall.command.set.success[5, 2, curios.identifier.charm]", run("/dailyslot set 5 2 charm"));
        assertEquals("[Dev] curios_starfall.command.rule.added[7, curios.identifier.ring, 3]", run("/dailyslot rule add 7 ring 3"));
        String file = Files.readString(config);
        // Each command rewrites the file: the interval, the default slot, and the rule as a
        // day=;slot=;count= line.
        assertTrue(file.contains("intervalDays = 5") && file.contains("defaultSlot = \"charm\"") && file.contains("\"day=7;slot=ring;count=3\""), file);
        assertEquals("[Dev] curios_starfall.command.rule.line[7, curios.identifier.ring, 3]", run("/dailyslot rule list"));
        assertEquals("[Dev] curios_starfall.command.rule.removed[7, curios.identifier.ring]", run("/dailyslot rule remove 7 ring"));
        // A second removal of the same rule is reported as missing rather than succeeding.
        assertEquals("[Dev] curios_starfall.command.rule.missing[7, curios.identifier.ring]", run("/dailyslot rule remove 7 ring"));
        // An unknown slot identifier is rejected before anything is stored.
        assertEquals("[Dev] curios_starfall.command.invalid_slot[wings]", run("/dailyslot set 5 2 wings"));
        run("/dailyslot set 1 1 curio");
    }

    @Test
    void milestoneLinesTakeOtherKeysAndMendBadValues() {
        // days, type and num are accepted as keys. The negative day is raised to 0 and the zero
        // count to 1.
        DailySlotConfig.Rule rule = DailySlotConfig.parseRule("days=-3;type=ring;num=0");
        assertEquals("day=0;slot=ring;count=1", rule.toConfigLine());
        // Key order does not matter and amount is read as the count. Output always uses day, slot,
        // count in that order.
        assertEquals("day=4;slot=hands;count=2", DailySlotConfig.parseRule("amount=2;day=4;slot=hands").toConfigLine());
        // A line with no slot, or with no day, yields null.
        assertNull(DailySlotConfig.parseRule("day=4;count=2"));
        assertNull(DailySlotConfig.parseRule("slot=ring"));
    }

    @Test
    void grantConvertAndResetMoveTheSlotCounts() {
        run("join Dee");
        assertEquals("[Dev] curios_starfall.command.grant.success[Dee, curios.identifier.necklace, 3, 3]", run("/dailyslot grant Dee necklace 3"));
        host.run("as Dee");
        assertTrue(String.join("\n", host.run("/dailyslot")).contains("status.item[curios.identifier.necklace, 3, 4]"));
        // Granting necklace slots adds none to daily_curio.
        assertEquals(0, DailySlotHandler.actualSlots(host.server().getPlayerList().getPlayerByName("Dee"), "daily_curio"));
        assertEquals("[Dev] curios_starfall.command.grant.success[Dee, curios.identifier.daily_curio, 1, 1]", run("/dailyslot grant Dee daily_curio 1"));
        // Two of the three necklace slots move to daily_curio, which goes from 1 to 3 actual
        // slots.
        assertEquals("[Dev] curios_starfall.command.convert.success[Dee, 2, curios.identifier.necklace, 3]", run("/dailyslot convert Dee necklace 2"));
        assertEquals(3, DailySlotHandler.actualSlots(host.server().getPlayerList().getPlayerByName("Dee"), "daily_curio"));
        // Dee has no granted ring slots, so converting from ring fails.
        assertEquals("[Dev] curios_starfall.command.convert.failed[Dee, curios.identifier.ring]", run("/dailyslot convert Dee ring 1"));
        // daily_curio cannot be the source of a conversion.
        assertEquals("[Dev] curios_starfall.command.invalid_slot[daily_curio]", run("/dailyslot convert Dee daily_curio 1"));
        assertEquals("[Dev] curios_starfall.command.reset.success[Dee]", run("/dailyslot reset Dee"));
        // After the reset, the necklace is back to 1 actual slot.
        assertEquals(1, DailySlotHandler.actualSlots(host.server().getPlayerList().getPlayerByName("Dee"), "necklace"));
        assertEquals("[Dev] curios_starfall.command.sync.success[Dee]", run("/dailyslot sync Dee"));
    }

    @Test
    void respawnKeepsTheDataAndLoginMovesOldData() {
        run("join Eve", "/dailyslot activate Eve", "/dailyslot grant Eve ring 2");
        CompoundTag before = data("Eve").copy();
        host.run("as Eve");
        host.run("die");
        host.run("respawn");
        // Death and respawn carry the whole compound over unchanged.
        assertEquals(before, data("Eve"));
        assertTrue(data("Eve").getBoolean("unlocked"));

        run("join Fay");
        // Puts a count under an older persistent key. Logging out and back in moves it into the
        // record as unlocked, with 3 granted daily_curio slots.
        host.server().getPlayerList().getPlayerByName("Fay").getPersistentData().putInt("curios_api_curios_a_08a2:earned_slots", 3);
        run("leave Fay", "join Fay");
        assertTrue(data("Fay").getBoolean("unlocked"));
        assertEquals(3, data("Fay").getCompound("granted").getInt("daily_curio"));
    }
}
