package cn.ixvemex.generated.netshafloralboss;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class HiddenEncounter {
    private static final String[] LINES = {
        "回去的路已经被撕碎了！",
        "前方的剑与铠甲，是我送你的礼物。",
        "每一块石头，都会懂得我的饥渴！",
        "就连这片破败的天空，也记得你的名字。",
        "别再寻找另一个出口！",
        "再靠近些。我在每一个世界里，都等过你。",
        "让墙壁看着我们崩碎！",
        "穿上它们。我想让你在我的拥抱中活下来。",
        "千张嘴。一个欲望！",
        "每一只伸出的手，都只是在寻找你的手。",
        "斩穿我。再来。再来！",
        "我把自己最明亮的那一部分，留给了你。",
        "这一刻之外，再无世界！",
        "留下来，直到我们的心重新记起同一个节拍。",
        "万千丝线，必须尽数斩断！",
        "收下我的礼物吧，亲爱的。到门的另一边来见我。",
        "让其余的一切都归于沉寂！",
        "终于。只剩下你和我了。"
    };

    // Shared encounter state, stored in the overworld's data storage.
    static CompoundTag data(ServerLevel level) {
        // Gets, or creates and registers, the State under "netsha_hidden_encounter" and returns
        // its live tag; callers that write to it must then call dirty so the change gets saved.
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(State::load, State::new, "netsha_hidden_encounter").tag;
    }

    /**
     * Saved data whose whole content is one compound tag; load adopts the stored tag as it is.
     */
    static final class State extends SavedData {
        CompoundTag tag = new CompoundTag();

        static State load(CompoundTag tag) {
            State state = new State();
            state.tag = tag;
            return state;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag ignored) {
            return tag.m_6426_();
        }
    }

    private static void dirty(ServerLevel level) {
        level.m_7654_().m_129783_().m_8895_()
                .m_164861_(State::load, State::new, "netsha_hidden_encounter").m_77762_();
    }

    /**
     * Started but not yet Completed; victory is what sets Completed.
     */
    public static boolean active(ServerLevel level) {
        return data(level).m_128471_("Started") && !data(level).m_128471_("Completed");
    }

    static boolean canEnter(CompoundTag shared) {
        return !shared.m_128471_("Completed");
    }

    /**
     * Applies only in the boss dimension while the encounter is active, and only to players who
     * are not void-bound, not in the final fight and not freed from the binding.
     */
    public static boolean locked(ServerPlayer player) {
        return !VoidEnding.bound(player) && !FinalDeparture.fighting(player)
                && !FinalDeparture.freeFromBinding(player)
                && player.m_9236_().m_46472_().equals(RealmTravel.BOSS)
                && active(player.m_284548_());
    }

    public static boolean participant(ServerPlayer player) {
        return !FinalDeparture.freeFromBinding(player) && player.getPersistentData()
                .m_128469_("NetshaNightmare").m_128471_("HiddenEncounter");
    }

    /**
     * True while story lines remain or the next line's time has not come: if the last line plays
     * at tick 5000, HiddenNext is 5100, so protection lasts until tick 5100.
     */
    public static boolean protectedByStory(ServerPlayer player) {
        return locked(player) && participant(player) && (player.getPersistentData()
                        .m_128469_("NetshaNightmare").m_128451_("HiddenLine") < LINES.length
                || player.m_284548_().m_46467_() < player.getPersistentData()
                        .m_128469_("NetshaNightmare").m_128454_("HiddenNext"));
    }

    public static void enter(ServerPlayer player) {
        // A failing gate returns before anything is written, so tick's repeated calls change
        // nothing until every gate passes.
        if (VoidEnding.bound(player) || FinalDeparture.reserved(player.m_284548_())
                || FinalDeparture.fighting(player) || FinalDeparture.freeFromBinding(player)
                || !player.m_9236_().m_46472_().equals(RealmTravel.BOSS)
                || !AwakeningEvents.isHidden(player.f_8924_)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        CompoundTag shared = data(level);
        if (!canEnter(shared)) {
            return;
        }
        // Read before Started is set, so the sound and the wide corruption run only for the call
        // that starts the encounter.
        boolean first = !shared.m_128471_("Started");
        shared.m_128379_("Started", true);
        dirty(level);
        RealmTravel.RealmData realm = RealmTravel.data(level);
        realm.twisted = true;
        realm.m_77762_();
        CompoundTag root = player.getPersistentData();
        // Creates the compound when it is absent, so the flags written next land in the player's
        // stored data.
        if (!root.m_128441_("NetshaNightmare")) {
            root.m_128365_("NetshaNightmare", new CompoundTag());
        }
        CompoundTag nightmare = root.m_128469_("NetshaNightmare");
        nightmare.m_128379_("HiddenEncounter", true);
        nightmare.m_128356_("HiddenNext", level.m_46467_() + 20L);
        player.m_143403_(GameType.SURVIVAL);
        // Break the boss frame blocks sealing the doorway.
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-2, 161, 3), new BlockPos(2, 166, 3))) {
            // The box covers x -2..2, y 161..166 at z 3, which is 30 positions; only frame blocks
            // are broken, and they drop nothing.
            if (level.m_8055_(pos).m_60713_(WarContent.BOSS_FRAME.get())) {
                level.m_46961_(pos, false);
            }
        }
        if (first) {
            level.m_5594_(null, new BlockPos(0, 163, 3), SoundEvents.f_11983_,
                    SoundSource.BLOCKS, 1.5F, 0.6F);
            corruptNear(level, player.m_20183_(), 20);
        }
        updateCache(level);
    }

    // Switches loaded citadel stone around the center to its twisted state.
    private static void corruptNear(ServerLevel level, BlockPos center, int radius) {
        // The box reaches 4 below and 28 above the center; unloaded positions are skipped, so
        // distant stone waits for a later pass.
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-radius, -4, -radius), center.m_7918_(radius, 28, radius))) {
            if (!level.m_46805_(pos)) {
                continue;
            }
            BlockState old = level.m_8055_(pos);
            if (old.m_60734_() instanceof CitadelStoneBlock && !old.m_61143_(CitadelStoneBlock.TWISTED)) {
                // Flag 2 sends the change to clients; stone that is already twisted is left alone.
                level.m_7731_(pos, old.m_61124_(CitadelStoneBlock.TWISTED, true), 2);
            }
        }
    }

    public static void story(ServerPlayer player) {
        if (!locked(player) || !participant(player)) {
            return;
        }
        CompoundTag nightmare = player.getPersistentData().m_128469_("NetshaNightmare");
        long now = player.m_284548_().m_46467_();
        int line = nightmare.m_128451_("HiddenLine");
        // Sends at most one line per call; after each line the next waits 100 ticks.
        if (line < LINES.length && now >= nightmare.m_128454_("HiddenNext")) {
            String text = LINES[line];
            if (line == 10) {
                text = ExpandedDialogue.pool("lore")[0];
            } else if (line >= 2 && line % 2 == 0) {
                String[] pool = ExpandedDialogue.pool("hidden" + Math.min(3, line / 5));
                text = pool[player.m_217043_().m_188503_(pool.length)];
            }
            NightmareNetwork.send(player, 11, 100, line % 2, text);
            nightmare.m_128405_("HiddenLine", line + 1);
            nightmare.m_128356_("HiddenNext", now + 100L);
            // Setting HiddenGiftTold ends the hold-back in tick.
            if (line == 1) {
                nightmare.m_128379_("HiddenGiftTold", true);
            }
        }
    }

    private static final String[] OLD = {"verdant_oath_helmet", "verdant_oath_chestplate",
            "verdant_oath_leggings", "verdant_oath_boots", "oath_greatsword"};

    static BlockPos cachePos(ServerLevel level) {
        // z is 112 plus a value in 0..10; floorMod keeps that value non-negative, so 63 gives z
        // 120 and -1 gives z 122.
        return new BlockPos(3, 161, 112 + Math.floorMod(level.m_7328_(), 11));
    }

    // Ensures the cache chest exists and, once, clears outdated gear and gifts from it.
    private static void updateCache(ServerLevel level) {
        BlockPos pos = cachePos(level);
        level.m_46865_(pos);
        if (!(level.m_7702_(pos) instanceof ChestBlockEntity)) {
            level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);
        }
        // Checks again after placing the chest; the PersonalGiftR54 flag on the chest limits the
        // cleanup to once per chest.
        if (!(level.m_7702_(pos) instanceof ChestBlockEntity chest)
                || chest.getPersistentData().m_128471_("PersonalGiftR54")) {
            return;
        }
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            ItemStack item = chest.m_8020_(slot);
            String id = ForgeRegistries.ITEMS.getKey(item.m_41720_()).toString();
            // Empties a slot holding an OLD item or any current gift.
            if (Arrays.stream(OLD).anyMatch(old -> id.equals("netsha_floral_boss:" + old))
                    || AwakeningEquipment.gifts().stream()
                            .anyMatch(gift -> item.m_150930_(gift.get()))) {
                chest.m_6836_(slot, ItemStack.f_41583_);
            }
        }
        chest.getPersistentData().m_128379_("PersonalGiftR54", true);
        chest.m_6596_();
        RealmTravel.data(level).finalCacheVersion = 1;
        RealmTravel.data(level).m_77762_();
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || !player.m_6084_()
                || !player.m_9236_().m_46472_().equals(RealmTravel.BOSS)) {
            return;
        }
        // Every 20 ticks, a player who is not yet a participant, or any player while the encounter
        // is inactive, retries enter, whose own gates decide.
        if (player.f_19797_ % 20 == 0 && (!participant(player) || !active(player.m_284548_()))) {
            enter(player);
        }
        if (!locked(player)) {
            return;
        }
        // Pulls a locked non-participant in at once instead of waiting for the 20-tick retry; if
        // enter still refuses, the rest is skipped.
        if (!participant(player)) {
            enter(player);
        }
        if (!participant(player)) {
            return;
        }
        if (player.f_8941_.m_9290_() != GameType.SURVIVAL) {
            player.m_143403_(GameType.SURVIVAL);
        }
        if (player.f_19797_ % 20 == 0) {
            story(player);
            updateCache(player.m_284548_());
        }
        // Every 40 ticks, a radius-8 pass keeps the stone twisted around the player as they move.
        if (player.f_19797_ % 40 == 0) {
            corruptNear(player.m_284548_(), player.m_20183_(), 8);
        }
        CompoundTag nightmare = player.getPersistentData().m_128469_("NetshaNightmare");
        // Hold the player back from the cache until the gift line has been told.
        if (!nightmare.m_128471_("HiddenGiftTold")
                && player.m_20189_() > cachePos(player.m_284548_()).m_123343_() - 18
                && player.m_20189_() < 150) {
            // Before the gift line has played, z is clamped to 18 short of the cache: with the
            // cache at z 120, any z between 102 and 150 is set back to 102, and horizontal motion
            // is zeroed.
            player.m_6021_(player.m_20185_(),
                    player.m_20186_(),
                    cachePos(player.m_284548_()).m_123343_() - 18);
            player.m_20334_(0, player.m_20184_().f_82480_, 0);
        }
    }

    static void victory(NetshaEntity boss) {
        if (!boss.awakened()
                || !(boss.m_9236_() instanceof ServerLevel level)
                || !boss.getPersistentData().m_128471_("NetshaFormalBoss")
                || boss.getPersistentData().m_128471_("NetshaFinalDeparture")
                || boss.getPersistentData().m_128471_("HiddenVictoryCommitted")) {
            return;
        }
        // The flag is set before finishing, so a repeat call returns early; Completed then blocks
        // entry and ends active for all players.
        boss.getPersistentData().m_128379_("HiddenVictoryCommitted", true);
        data(level).m_128379_("Completed", true);
        dirty(level);
        VoidEnding.finish(boss);
    }
}
