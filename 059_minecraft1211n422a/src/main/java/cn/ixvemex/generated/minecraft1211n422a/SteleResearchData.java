/*
 * Runs the stele research action on the server and keeps per-player state in a "steleResearch"
 * compound inside the player's persistent data. get refreshes the day, then turns the stored count
 * and cooldown end into a Snapshot. research checks that Snapshot, spends mana, writes the new
 * count and cooldown end, and grants a weighted random reward.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Server-side research rules and reward table for the stele.
 *
 * <p>Each successful action consumes mana and counts one of seven daily uses;
 * the mana cost doubles with every use made that day.</p>
 */
public final class SteleResearchData {
    public static final int MAX_DAILY_USES = 7;
    /**
     * 160 ticks is eight seconds at the usual 20 ticks per second.
     */
    public static final int COOLDOWN_TICKS = 160;

    private static final String ROOT = "DimensionalMana";
    private static final String RESEARCH = "steleResearch";

    /**
     * Weights sum to 566, so diamond has a 35 in 566 chance per roll. min and max are inclusive
     * counts, and list order decides which entry a roll lands on.
     */
    private static final List<Reward> REWARDS = List.of(
            vanilla(200, Items.LAPIS_LAZULI, 2, 6),
            vanilla(150, Items.AMETHYST_SHARD, 2, 4),
            vanilla(35, Items.DIAMOND, 1, 2),
            vanilla(40, Items.GOLD_INGOT, 3, 5),
            vanilla(20, Items.NETHERITE_SCRAP, 1, 6),
            modItem(20, "lesser_mana_crystal_dust", 3, 7),
            modItem(19, "medium_mana_crystal_dust", 2, 6),
            modItem(18, "advanced_mana_crystal_dust", 1, 5),
            modItem(17, "supreme_mana_crystal_dust", 1, 4),
            modItem(16, "special_mana_crystal_dust", 1, 3),
            fragment(16, "lesser", 2, 4),
            fragment(8, "medium", 2, 3),
            fragment(4, "advanced", 1, 2),
            fragment(2, "supreme", 1, 1),
            fragment(1, "special", 1, 1));

    public static Snapshot get(ServerPlayer player) {
        CompoundTag tag = tag(player);
        refreshDay(player, tag);
        int uses = Math.max(0, Math.min(MAX_DAILY_USES, tag.getInt("uses")));
        long now = gameTime(player);
        // Stored end minus now, floored at zero and capped before the int cast. A missing key
        // reads as 0, which means no cooldown.
        int cooldown = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, tag.getLong("cooldownUntil") - now));
        return new Snapshot(uses, manaCost(uses), cooldown);
    }

    public static ResearchResult research(ServerPlayer player) {
        // get also applies the daily reset. The checks change nothing and run in a fixed order, so
        // only the first failing reason is reported.
        Snapshot snapshot = get(player);
        if (snapshot.uses() >= MAX_DAILY_USES) {
            return failure(snapshot, "message.dimensional_mana.stele.daily_limit");
        }
        if (snapshot.cooldownTicks() > 0) {
            return failure(snapshot, "message.dimensional_mana.stele.cooldown");
        }
        if (ManaData.get(player).mana() < snapshot.manaCost()) {
            return failure(snapshot, "message.dimensional_mana.stele.no_mana");
        }

        ManaData.spendMana(player, snapshot.manaCost());
        CompoundTag tag = tag(player);
        tag.putInt("uses", snapshot.uses() + 1);
        tag.putLong("cooldownUntil", gameTime(player) + COOLDOWN_TICKS);

        Reward reward = chooseReward(player.serverLevel());
        ItemStack stack = reward.factory().apply(player.serverLevel());
        // Inventory.add shrinks the stack it receives to what did not fit, so a copy is passed.
        // The leftover is dropped, and the original still gives the reported name and count.
        ItemStack granted = stack.copy();
        player.getInventory().add(granted);
        if (!granted.isEmpty()) {
            player.drop(granted, false);
        }
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS,
                0.9F, 0.75F + player.getRandom().nextFloat() * 0.25F);
        // Read again so the client gets the new count, cost and cooldown.
        return new ResearchResult(get(player), "message.dimensional_mana.stele.success",
                stack.getHoverName(), stack.getCount(), true);
    }

    private static ResearchResult failure(Snapshot snapshot, String key) {
        return new ResearchResult(snapshot, key, Component.empty(), 0, false);
    }

    /**
     * 0 uses cost 8, 3 uses cost 64 and 6 uses cost 512. The clamp stops the shift at 6.
     */
    private static int manaCost(int uses) {
        return 8 << Math.min(6, Math.max(0, uses));
    }

    private static void refreshDay(ServerPlayer player, CompoundTag tag) {
        // floorDiv keeps the day index right for negative times, and 30000 ticks is day 1. A new
        // day resets only uses, not the cooldown end.
        long day = Math.floorDiv(player.serverLevel().getDayTime(), 24_000L);
        if (!tag.contains("day") || tag.getLong("day") != day) {
            tag.putLong("day", day);
            tag.putInt("uses", 0);
        }
    }

    private static long gameTime(ServerPlayer player) {
        return player.serverLevel().getServer().overworld().getGameTime();
    }

    /**
     * CompoundTag.getCompound returns a new detached compound when a key is absent, so research
     * data persists only if ROOT is already stored. The research compound is put first and then
     * read back, so the stored instance is returned.
     */
    private static CompoundTag tag(ServerPlayer player) {
        ManaData.init(player);
        CompoundTag root = player.getPersistentData().getCompound(ROOT);
        if (!root.contains(RESEARCH)) {
            root.put(RESEARCH, new CompoundTag());
        }
        return root.getCompound(RESEARCH);
    }

    private static Reward chooseReward(ServerLevel level) {
        // Roll 360: minus 200 leaves 160, minus 150 leaves 10, and minus 35 goes negative, so
        // diamond is chosen.
        int total = REWARDS.stream().mapToInt(Reward::weight).sum();
        int roll = level.random.nextInt(total);
        for (Reward reward : REWARDS) {
            roll -= reward.weight();
            if (roll < 0) {
                return reward;
            }
        }
        return REWARDS.get(0);
    }

    private static Reward vanilla(int weight, Item item, int min, int max) {
        return new Reward(weight, level -> new ItemStack(item, randomCount(level, min, max)));
    }

    private static Reward modItem(int weight, String itemId, int min, int max) {
        return new Reward(weight, level -> new ItemStack(
                GeneratedMod.MOD_ITEMS.get(itemId).get(), randomCount(level, min, max)));
    }

    private static Reward fragment(int weight, String grade, int min, int max) {
        return new Reward(weight, level -> MagicFragments.randomStack(
                grade, min, max, level.random));
    }

    private static int randomCount(ServerLevel level, int min, int max) {
        // For lapis, 2 + nextInt(5) gives 2 to 6. max(1, ...) keeps the bound positive, so max
        // below min gives min.
        return min + level.random.nextInt(Math.max(1, max - min + 1));
    }

    public record Snapshot(int uses, int manaCost, int cooldownTicks) {
    }

    public record ResearchResult(
            Snapshot snapshot,
            String statusKey,
            Component rewardName,
            int rewardCount,
            boolean success
    ) {
    }

    private SteleResearchData() {
    }

    private record Reward(int weight, Function<ServerLevel, ItemStack> factory) {
    }
}
