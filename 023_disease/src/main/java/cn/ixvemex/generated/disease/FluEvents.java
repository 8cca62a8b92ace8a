package cn.ixvemex.generated.disease;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.RedstoneWallTorchBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The flu engine: once-per-second checks for "受寒 / 取暖" (catching cold /
 * warming up) and the staged cold progression. Leather armor and wool armor
 * lower the chance of being infected in the punishment stage.
 *
 * State machine for cold exposure:
 *   coldTicks counts continuous cold time; warmth or mild air resets it.
 *
 *   NORMAL  -> cold long enough (or ICY when TAN is present) -> WARNING
 *              (the client shows the warning UI)
 *   WARNING -> after the configured wait -> PUNISHMENT, where every second
 *              rolls for an infection
 *   Leaving the cold drops back to NORMAL.
 *
 * Warming: staying near heat past the warm threshold clears the warning and
 * may shorten an active flu.
 */
@Mod.EventBusSubscriber(modid = "disease", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FluEvents {

    /** Per-player accumulators, all measured in ticks. */
    private static final class Timers {
        int coldTicks;   // how long in a row we've been exposed to cold
        int warmTicks;   // how long in a row we've been in a warm spot
        int warnTicks;   // how long the warning has been active
        /**
         * Starts at zero, the same value as STATE_NORMAL, so a fresh player never sends a
         * redundant normal-state packet.
         */
        byte stage;      // last state reported to the client (sync guard)
    }

    /**
     * Concurrent map because the logout event and the cure path can remove entries while tick
     * handlers read them.
     */
    private static final Map<UUID, Timers> TIMERS = new ConcurrentHashMap<>();

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private FluEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        Level level = player.m_9236_();
        if (level.f_46443_) {
            return;
        }
        // Creative/spectator players are skipped entirely.
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }
        // Everything else only runs once per second (20 ticks).
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        // Timers are created lazily on the first checked tick and survive until logout or cure;
        // respawn only zeroes the counters, so the stage byte carries across death.
        Timers timers = TIMERS.computeIfAbsent(player.m_20148_(), id -> new Timers());

        MobEffectInstance flu = player.m_21124_(DiseaseMod.INFLUENZA.get());
        if (flu != null) {
            // Symptoms are topped up before the sleep check, so sleeping players keep their
            // symptoms in step with the flu.
            syncSymptoms(player, flu.m_19557_());
        }

        // If TAN reports a temperature it is the source of truth; without
        // one, the vanilla cold check is used instead.
        String temp = TanCompat.temperatureLevel(player);
        boolean tanIcy = "ICY".equals(temp);
        boolean tanWarm = "WARM".equals(temp) || "HOT".equals(temp);
        boolean nearHeat = nearHeatSource(level, player.m_20183_());
        // When a temperature is reported, only ICY counts as cold; the vanilla biome and block
        // check is then ignored entirely.
        boolean cold = temp != null ? tanIcy : isCold(player, level);
        // Warmth wins over cold: a player near heat in an icy biome takes the warm branch and
        // never accumulates cold.
        boolean warm = tanWarm || nearHeat;

        // Sleeping players don't accumulate anything; their timers are
        // left untouched until they wake up.
        if (player.m_5803_()) {
            // The early return also skips the sneeze roll, so sleepers never sneeze.
            return;
        }

        if (warm) {
            // Warm spot — we never accumulate cold exposure here. Once warm time
            // exceeds the threshold, the warning resets, and a roll decides
            // whether an active flu is shortened.
            timers.coldTicks = 0;
            timers.warmTicks += 20;
            int warmThresholdTicks = FluConfig.WARM_THRESHOLD_SECONDS.get() * 20;
            // Once past the threshold this stays true every second while warm, so the shorten roll
            // repeats each second, not just once.
            if (timers.warmTicks >= warmThresholdTicks) {
                // Warmth wipes any outstanding warning.
                setStage(player, timers, FluNetwork.STATE_NORMAL);
                timers.warnTicks = 0;
                if (flu != null && roll(level, FluConfig.WARM_REDUCE_CHANCE_PERCENT.get())) {
                    reduceFlu(player, flu, FluConfig.WARM_REDUCE_MIN_PERCENT.get(), FluConfig.WARM_REDUCE_MAX_PERCENT.get());
                }
            }
        } else if (cold) {
            timers.warmTicks = 0;
            timers.coldTicks += 20;
            // With TAN installed, being in an ICY band is the whole
            // trigger — no cold threshold wait.
            boolean trigger = temp != null
                    ? tanIcy
                    : timers.coldTicks >= FluConfig.COLD_THRESHOLD_SECONDS.get() * 20;

            if (!trigger) {
                // Cold but still inside the grace window.
                setStage(player, timers, FluNetwork.STATE_NORMAL);
                timers.warnTicks = 0;
            } else {
                // Only a transition from NORMAL resets warnTicks; staying in WARNING or PUNISHMENT
                // keeps counting up.
                if (timers.stage == FluNetwork.STATE_NORMAL) {
                    // First time hitting the threshold: show the warning.
                    setStage(player, timers, FluNetwork.STATE_WARNING);
                    timers.warnTicks = 0;
                }
                timers.warnTicks += 20;
                // A stage stays PUNISHMENT once reached; warnTicks keeps growing there but is only
                // compared while in WARNING.
                if (timers.stage == FluNetwork.STATE_WARNING
                        && timers.warnTicks >= FluConfig.WARNING_WAIT_SECONDS.get() * 20) {
                    setStage(player, timers, FluNetwork.STATE_PUNISHMENT);
                }

                if (flu == null) {
                    // Still healthy: start rolling for the infection.
                    if (timers.stage == FluNetwork.STATE_PUNISHMENT) {
                        // Armor scales the chance down linearly, e.g. 10% base with 40% protection
                        // gives 10 * 60 / 100 = 6%.
                        double effective = FluConfig.PUNISHMENT_CHANCE_PERCENT.get()
                                * (100.0 - protectionPercent(player)) / 100.0;
                        if (rollChance(level, effective)) {
                            infect(player, level, timers);
                        }
                    }
                } else {
                    // Already sick: occasionally take a small bit of extra chill damage.
                    if (roll(level, FluConfig.COLD_DAMAGE_CHANCE_PERCENT.get())) {
                        // Min and max are sorted so swapped config values still give a valid bound
                        // for nextInt.
                        int min = Math.min(FluConfig.COLD_DAMAGE_MIN_DROPS.get(), FluConfig.COLD_DAMAGE_MAX_DROPS.get());
                        int max = Math.max(FluConfig.COLD_DAMAGE_MIN_DROPS.get(), FluConfig.COLD_DAMAGE_MAX_DROPS.get());
                        // nextInt(max - min + 1) is inclusive of max; with min 1 and max 3 this
                        // yields 1, 2 or 3.
                        int drops = min + level.m_213780_().m_188503_(max - min + 1);
                        player.m_6469_(level.m_269111_().m_269109_(), drops);
                    }
                }
            }
        } else {
            // Mild air: not cold enough to worry about, not nearly warm enough
            // to trigger a cure. If we had a warning, drop it without penalty.
            timers.coldTicks = 0;
            timers.warmTicks = 0;
            timers.warnTicks = 0;
            setStage(player, timers, FluNetwork.STATE_NORMAL);
        }

        // Sick players sneeze now and then.
        if (flu != null && player instanceof ServerPlayer serverPlayer
                && roll(level, FluConfig.SNEEZE_CHANCE_PERCENT.get())) {
            sneeze(serverPlayer);
        }
    }

    /**
     * Update the running state. If it actually changed, push the update to
     * the client so the warning UI can appear or disappear there too.
     */
    private static void setStage(Player player, Timers timers, byte stage) {
        // Unchanged stages send nothing, which keeps the once-per-second path from flooding the
        // client with packets.
        if (timers.stage == stage) {
            return;
        }
        timers.stage = stage;
        if (player instanceof ServerPlayer serverPlayer) {
            FluNetwork.sendWarnState(serverPlayer, stage);
        }
    }

    /**
     * Fire a sneeze: server-side burst of particles and a sound so nearby
     * players can see and hear it, then a packet to the player's own client.
     */
    private static void sneeze(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Swing the main hand as a visible twitch.
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        // Slightly below eye height so the particles appear around the face rather than above it.
        double headY = player.m_20188_() - 0.15;
        double x = player.m_20185_();
        double z = player.m_20189_();
        // The "sneeze" cloud: a small burst of particles at the face
        // for onlookers.
        level.m_8767_(ParticleTypes.f_123759_, x, headY, z, 3, 0.12, 0.08, 0.12, 0.01);
        level.m_8767_(ParticleTypes.f_175821_, x, headY, z, 10, 0.16, 0.10, 0.16, 0.05);
        // Played for everyone nearby, the sneezer included.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12178_, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Also tell the player's own client so it can play its sneeze effect.
        FluNetwork.sendSneeze(player);
    }

    /**
     * Sleeping through the night cuts the remaining sickness time by the
     * configured minutes. Applies only to players actually in bed AND near
     * a heat source.
     */
    @SubscribeEvent
    public static void onSleepFinished(SleepFinishedTimeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        for (ServerPlayer player : level.m_6907_()) {
            // Only players still in bed when the night is skipped get the reduction.
            if (!player.m_5803_()) {
                continue;
            }
            MobEffectInstance flu = player.m_21124_(DiseaseMod.INFLUENZA.get());
            if (flu == null) {
                continue;
            }
            if (!nearHeatSource(level, player.m_20183_())) {
                continue;
            }
            int minutes = FluConfig.SLEEP_REDUCE_MINUTES.get();
            // Minutes to ticks at 20 ticks per second, e.g. 5 minutes is 6000 ticks.
            int cutTicks = minutes * 60 * 20;
            reduceFluFixed(player, flu, cutTicks);
        }
    }

    /** Pick a random duration inside the configured window and apply the effect. */
    private static void infect(Player player, Level level, Timers timers) {
        int minSec = Math.min(FluConfig.FLU_MIN_DURATION_SECONDS.get(), FluConfig.FLU_MAX_DURATION_SECONDS.get());
        int maxSec = Math.max(FluConfig.FLU_MIN_DURATION_SECONDS.get(), FluConfig.FLU_MAX_DURATION_SECONDS.get());
        int seconds = minSec + level.m_213780_().m_188503_(maxSec - minSec + 1);
        // New infections always start at amplifier 0.
        forceApply(player, newFluInstance(seconds * 20, 0));
        // Symptoms are applied at once rather than waiting for the next once-per-second check.
        syncSymptoms(player, seconds * 20);

        // Start fresh cycles for the freshly infected.
        timers.coldTicks = 0;
        timers.warmTicks = 0;
        timers.warnTicks = 0;
        setStage(player, timers, FluNetwork.STATE_NORMAL);
    }

    /** Remove any existing instance of the effect, then apply the given one. */
    static void forceApply(Player player, MobEffectInstance instance) {
        // Removing first lets a shorter or weaker instance replace a longer one, which a plain add
        // would otherwise merge or reject.
        player.m_6234_(instance.m_19544_());
        player.m_7292_(instance);
    }

    /** Cleans up the player's tracked state once the player is cured. */
    public static void afterCure(Player player) {
        // Removing the entry lets the next check start from a fresh Timers with stage NORMAL.
        TIMERS.remove(player.m_20148_());
        if (player instanceof ServerPlayer serverPlayer) {
            FluNetwork.sendWarnState(serverPlayer, FluNetwork.STATE_NORMAL);
        }
    }

    /**
     * The player's cold-resistance score, capped at {@link FluConfig#PROTECTION_MAX_PERCENT}.
     * Each leather armor piece and each wool armor piece contributes a
     * configured bonus.
     */
    private static int protectionPercent(Player player) {
        int leather = 0;
        int wool = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41619_()) {
                continue;
            }
            if (isLeatherArmor(stack)) {
                leather++;
            } else if (TanCompat.isWoolArmor(stack)) {
                wool++;
            }
        }
        int total = leather * FluConfig.LEATHER_PROTECTION_PER_PIECE.get()
                + wool * FluConfig.WOOL_PROTECTION_PER_PIECE.get();
        // Capping keeps the infection chance from reaching zero or going negative unless the
        // configured maximum is 100 or more.
        return Math.min(total, FluConfig.PROTECTION_MAX_PERCENT.get());
    }

    private static boolean isLeatherArmor(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem armor
                && armor.m_40401_() == ArmorMaterials.LEATHER;
    }

    /**
     * Keep the flu's three symptom effects in sync with the flu's
     * remaining duration. They are refreshed every second for as long
     * as the player is sick.
     */
    private static void syncSymptoms(Player player, int fluDurationTicks) {
        // Each top-up is skipped when the symptom already lasts long enough.
        topUpSymptom(player, MobEffects.f_19599_, 2, fluDurationTicks);
        topUpSymptom(player, MobEffects.f_19597_, 0, fluDurationTicks);
        topUpSymptom(player, MobEffects.f_19612_, 0, fluDurationTicks);
    }

    /**
     * Helper: add the effect if it's missing, weaker, or has less remaining
     * time than the flu effect does. With the symptom's curative items
     * set to empty, milk never removes it; it simply times out.
     */
    static void topUpSymptom(Player player, MobEffect effect,
                             int amplifier, int fluDurationTicks) {
        if (fluDurationTicks <= 0) {
            return;
        }
        MobEffectInstance current = player.m_21124_(effect);
        // Both duration and strength must already be enough to skip; a stronger but shorter
        // symptom is replaced.
        if (current != null && current.m_19557_() >= fluDurationTicks
                && current.m_19564_() >= amplifier) {
            return;
        }
        player.m_7292_(newSymptom(effect, fluDurationTicks, amplifier));
    }

    /**
     * Re-apply the flu symptom trio with fresh durations. Used after
     * the flu's duration has been changed.
     */
    private static void forceResyncSymptoms(Player player, int fluDurationTicks) {
        // Called after a duration change, when a top-up could not shorten an existing longer
        // symptom.
        resyncSymptom(player, MobEffects.f_19599_, 2, fluDurationTicks);
        resyncSymptom(player, MobEffects.f_19597_, 0, fluDurationTicks);
        resyncSymptom(player, MobEffects.f_19612_, 0, fluDurationTicks);
    }

    private static void resyncSymptom(Player player, MobEffect effect,
                                      int amplifier, int fluDurationTicks) {
        // Replace outright: a top-up would keep a longer symptom that
        // outlasts the shortened flu.
        if (player.m_21023_(effect)) {
            player.m_6234_(effect);
        }
        // A duration of zero or less leaves the symptom removed rather than adding a zero-length
        // effect.
        if (fluDurationTicks > 0) {
            player.m_7292_(newSymptom(effect, fluDurationTicks, amplifier));
        }
    }

    /** A non-curable copy — same flags as the flu's own instance. */
    private static MobEffectInstance newSymptom(MobEffect effect,
                                                int duration, int amplifier) {
        MobEffectInstance inst = new MobEffectInstance(effect, duration, amplifier, false, true);
        inst.setCurativeItems(Collections.emptyList());
        return inst;
    }

    @SubscribeEvent
    public static void onItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.m_9236_().f_46443_) {
            return;
        }
        // Eating food shortens the flu, except for a few excluded foods.
        ItemStack stack = event.getItem();
        // Only edible items continue; drinks and other used items that are not edible are ignored.
        if (!stack.m_41614_()) {
            return;
        }
        Item item = stack.m_41720_();
        // These foods are excluded from the shortening effect.
        if (item == Items.f_42583_ || item == Items.f_42591_ || item == Items.f_42529_) {
            return;
        }
        var flu = player.m_21124_(DiseaseMod.INFLUENZA.get());
        if (flu == null) {
            return;
        }
        reduceFlu(player, flu, FluConfig.FOOD_REDUCE_MIN_PERCENT.get(), FluConfig.FOOD_REDUCE_MAX_PERCENT.get());
    }

    /** Drop the per-player timers when they disconnect. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        TIMERS.remove(event.getEntity().m_20148_());
    }

    /** Reset the exposure timers on respawn and clear the client's warning. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Only counters are reset; the stage byte stays, so a later setStage may send nothing even
        // though the client was told NORMAL here.
        Timers timers = TIMERS.get(event.getEntity().m_20148_());
        if (timers != null) {
            timers.coldTicks = 0;
            timers.warmTicks = 0;
            timers.warnTicks = 0;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            FluNetwork.sendWarnState(player, FluNetwork.STATE_NORMAL);
        }
    }

    // ---------------------------------------------------------------
    // Cold / warmth detection

    /** Cold = standing inside a chilling block, or in a biome that's too chilly. */
    private static boolean isCold(Player player, Level level) {
        BlockPos pos = player.m_20183_();
        if (level.m_8055_(pos).m_60713_(Blocks.f_152499_)) {
            return true;
        }
        // Biomes with a base temperature of 0.2 or less count as cold.
        return level.m_204166_(pos).m_203334_().m_47554_() <= 0.2F;
    }

    /** Scans the area around the given position for any heat source. */
    private static boolean nearHeatSource(Level level, BlockPos center) {
        // The scan covers a (2r+1) x 5 x (2r+1) box, e.g. radius 3 checks 7 * 5 * 7 = 245 blocks
        // every second per player.
        int r = FluConfig.WARM_SCAN_RADIUS.get();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            // The vertical range is fixed at two blocks above and below, independent of the
            // radius.
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    cursor.m_122154_(center, dx, dy, dz);
                    if (isHeatSource(level.m_8055_(cursor))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isHeatSource(BlockState state) {
        // Any block holding a fluid with this tag counts, regardless of the block type.
        if (state.m_60819_().m_205070_(FluidTags.f_13132_)) {
            return true;
        }
        Block block = state.m_60734_();
        // Redstone torches don't count.
        if (block instanceof RedstoneTorchBlock || block instanceof RedstoneWallTorchBlock) {
            return false;
        }
        if (block instanceof TorchBlock) {
            return true;
        }
        if (block instanceof CampfireBlock) {
            return state.m_61143_(CampfireBlock.f_51227_);
        }
        if (block instanceof FireBlock) {
            return true;
        }
        // Lanterns always count; candles only while lit.
        if (block instanceof LanternBlock) {
            return true;
        }
        if (block instanceof CandleBlock) {
            return state.m_61143_(CandleBlock.f_152791_);
        }
        if (block instanceof AbstractFurnaceBlock) {
            return state.m_61143_(AbstractFurnaceBlock.f_48684_);
        }
        if (block == Blocks.f_50450_
                || block == Blocks.f_152477_
                || block == Blocks.f_50144_
                || block == Blocks.f_50141_
                || block == Blocks.f_50386_
                || block == Blocks.f_50701_
        ) {
            return true;
        }
        return false;
    }

    private static MobEffectInstance newFluInstance(int durationTicks, int amplifier) {
        // No curative items: milk doesn't remove the flu.
        MobEffectInstance inst = new MobEffectInstance(DiseaseMod.INFLUENZA.get(), durationTicks, amplifier, false, true);
        inst.setCurativeItems(Collections.emptyList());
        return inst;
    }

    private static void reduceFlu(Player player, MobEffectInstance flu, int minPct, int maxPct) {
        int remaining = flu.m_19557_();
        // Anything at or below one second is left alone rather than shortened further.
        if (remaining <= 20) return; // already basically cured
        int min = Math.min(minPct, maxPct);
        int max = Math.max(minPct, maxPct);
        int pct = min + player.m_9236_().m_213780_().m_188503_(max - min + 1);
        // Remaining time is kept, e.g. 2400 ticks cut by 25% leaves floor(2400 * 75 / 100) = 1800;
        // never drops below one tick.
        int reduced = Math.max(1, (int) Math.floor(remaining * (100.0 - pct) / 100.0));
        applyNewDuration(player, flu, reduced);
    }

    private static void reduceFluFixed(Player player, MobEffectInstance flu, int reduceTicks) {
        int remaining = flu.m_19557_();
        if (remaining <= 20) return;
        // A cut longer than the remaining time leaves one tick rather than removing the flu.
        int reduced = Math.max(1, remaining - reduceTicks);
        applyNewDuration(player, flu, reduced);
    }

    private static void applyNewDuration(Player player, MobEffectInstance flu, int newDuration) {
        // Keeps the flu's current amplifier while replacing its duration.
        MobEffectInstance fresh = newFluInstance(newDuration, flu.m_19564_());
        player.m_6234_(fresh.m_19544_());
        player.m_7292_(fresh);
        // Symptoms must track the shortened flu too, otherwise they
        // would outlast the disease itself.
        forceResyncSymptoms(player, newDuration);
    }

    /** Roll against an integer 0..100 percentage. */
    static boolean roll(Level level, int chancePercent) {
        if (chancePercent <= 0) return false;
        // nextInt(100) yields 0..99, so 100 or more always succeeds and 1 succeeds one time in a
        // hundred.
        return level.m_213780_().m_188503_(100) < chancePercent;
    }

    /** Roll a double-valued percentage (e.g. after a protection discount). */
    private static boolean rollChance(Level level, double chancePercent) {
        if (chancePercent <= 0) return false;
        // nextDouble is in [0, 1), scaled to [0, 100), so fractional chances such as 6.5% are
        // honoured.
        return level.m_213780_().m_188500_() * 100.0 < chancePercent;
    }
}
