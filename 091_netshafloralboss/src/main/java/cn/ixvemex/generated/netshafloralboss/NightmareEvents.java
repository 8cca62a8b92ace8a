/*
 * Runs a per-player haunting outside the RealmTravel.BOSS dimension and a distance-driven story
 * inside it, and swaps blocks for a limited time. Shared state lives in Data, a SavedData fetched
 * per level by data(). Its defeated flag and released set are read only from the level returned by
 * m_129783_, while each level keeps its own temporary block map. Per-player progress is a compound
 * under STATE in persistent data, reached only through state(). playerTick, story and spawnWatcher
 * start the effects, temporary() records every block swap and serverTick undoes it, and death ends
 * the nightmare for everyone when a non-friendly NetshaEntity dies.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class NightmareEvents {
    /**
     * Used as the replacement state by bridge(). serverTick holds a bridge block in place while a
     * mode 2 NightmareEntity stands on it.
     */
    public static final RegistryObject<Block> BLACK_BRIDGE = WarContent.BLOCKS.register("nightmare_bridge", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50505_).m_60913_(-1, 3_600_000).m_222994_()));

    /**
     * Key of the per-player compound in persistent data; clone carries it to the new player
     * entity.
     */
    private static final String STATE = "NetshaNightmare";
    /**
     * Story stage i fires once the player is within STORY_DISTANCES[i] of the fountain, so stage 0
     * needs 184 blocks and stage 6 needs 28. Seven entries let DistanceStoryStage reach 7, the
     * bound storyProtected tests against.
     */
    private static final double[] STORY_DISTANCES = { 184, 160, 136, 112, 88, 56, 28 };

    /**
     * One instance exists per level. death sets defeated and releaseOnWall fills released only on
     * the m_129783_ level's copy, while temporary() and serverTick use each level's own map.
     */
    public static final class Data extends SavedData {
        /**
         * Set only in death, and nothing in this class clears it again; when true, most handlers
         * return early.
         */
        boolean defeated;

        /**
         * UUIDs of players released by reaching the wall; released() and curseEnded read it.
         */
        final Set<UUID> released = new HashSet<>();
        /**
         * Keys are positions after m_7949_ in temporary(), so one entry exists per block.
         */
        final Map<BlockPos, Temporary> temporary = new HashMap<>();

        public static Data load(CompoundTag tag) {
            var data = new Data();
            // Reads the same keys that m_7176_ writes.
            data.defeated = tag.m_128471_("Defeated");
            // 8 = string tags
            for (var entry : tag.m_128437_("Released", 8)) {
                // A malformed UUID string is skipped, so one bad entry does not abort loading the
                // rest.
                try {
                    data.released.add(UUID.fromString(entry.m_7916_()));
                } catch (IllegalArgumentException ignored) {
                }
            }
            // 10 = compound tags
            for (var raw : tag.m_128437_("Temporary", 10)) {
                var entry = (CompoundTag) raw;
                // Pos is read back from the long that m_7176_ produced with m_121878_.
                data.temporary.put(BlockPos.m_122022_(entry.m_128454_("Pos")), new Temporary(
                        NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), entry.m_128469_("Original")),
                        NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), entry.m_128469_("Replacement")),
                        entry.m_128454_("Until")));
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Writes Released, Defeated and Temporary; these key names must stay in step with
            // load.
            var released = new ListTag();
            this.released.forEach(id -> released.add(StringTag.m_129297_(id.toString())));
            tag.m_128365_("Released", released);
            tag.m_128379_("Defeated", this.defeated);
            var temporary = new ListTag();
            this.temporary.forEach((pos, state) -> {
                var entry = new CompoundTag();
                entry.m_128356_("Pos", pos.m_121878_());
                entry.m_128365_("Original", NbtUtils.m_129202_(state.original));
                entry.m_128365_("Replacement", NbtUtils.m_129202_(state.replacement));
                entry.m_128356_("Until", state.until);
                temporary.add(entry);
            });
            tag.m_128365_("Temporary", temporary);
            return tag;
        }
    }

    /**
     * original is the state to restore. replacement lets the restore check whether the block was
     * changed by something else in the meantime. until is the game time after which serverTick may
     * restore it.
     */
    private record Temporary(net.minecraft.world.level.block.state.BlockState original,
                             net.minecraft.world.level.block.state.BlockState replacement, long until) {
    }

    /**
     * The saved-data name is the key under which the data is stored, so renaming it leaves earlier
     * saves unread.
     */
    private static Data data(ServerLevel level) {
        return level.m_8895_().m_164861_(Data::load, Data::new, "netsha_nightmare_r28");
    }

    /**
     * Always reads the m_129783_ level's Data, whatever level the caller is in.
     */
    public static boolean defeated(MinecraftServer server) {
        return data(server.m_129783_()).defeated;
    }

    /**
     * A null UUID yields false without touching the data.
     */
    public static boolean released(MinecraftServer server, UUID player) {
        return player != null && data(server.m_129783_()).released.contains(player);
    }

    /**
     * Also true for saves where state() migrated the flag from WallVisitPhase.
     */
    public static boolean twistedEncounter(ServerPlayer player) {
        return state(player).m_128471_("FirstPortalEscape");
    }

    /**
     * Fires once per player: it returns early after the first escape or once the boss is defeated.
     * AbandonedAt records the story stage reached, which NightmareDialogue.reentryStory later
     * receives.
     */
    public static void recordPortalEscape(ServerPlayer player) {
        var state = state(player);
        if (defeated(player.f_8924_) || state.m_128471_("FirstPortalEscape")) {
            return;
        }
        state.m_128379_("FirstPortalEscape", true);
        state.m_128405_("AbandonedAt", state.m_128451_("DistanceStoryStage"));
        award(player, "ending_leave");
        player.m_213846_(Component.m_237113_("你已离开高墙。墙后的花记住了这一次回头，此后再临，皆为旧客。"));
    }

    /**
     * In the boss dimension, for non-m_7500_ and non-m_5833_ players before defeat, protection
     * lasts until stage 7 is reached and then until StoryNext. The final phrase sets StoryNext 200
     * ticks ahead, so protection ends 200 ticks after the last phrase.
     */
    public static boolean storyProtected(ServerPlayer player) {
        return player.m_9236_().m_46472_().equals(RealmTravel.BOSS) && !player.m_7500_() && !player.m_5833_()
                && !defeated(player.f_8924_)
                && (state(player).m_128451_("DistanceStoryStage") < 7
                || player.f_8924_.m_129783_().m_46467_() < state(player).m_128454_("StoryNext"));
    }

    /**
     * The curse ends for everyone on defeat, or for a single player through release.
     */
    public static boolean curseEnded(ServerPlayer player) {
        return defeated(player.f_8924_) || released(player.f_8924_, player.m_20148_());
    }

    /**
     * Shared gate for random spawns and the debug commands; it always excludes the boss dimension.
     */
    public static boolean eligible(ServerPlayer player) {
        return !curseEnded(player) && !player.m_9236_().m_46472_().equals(RealmTravel.BOSS)
                && player.m_6084_() && !player.m_5833_();
    }

    /**
     * The release needs the player in a box (|x| ≤ 35, 0 ≤ z ≤ 257, 160 ≤ y ≤ 190), m_20096_ to be
     * true and a CitadelStoneBlock under the feet. The curseEnded check makes it act once, even
     * though playerTick calls it every tick.
     */
    private static void releaseOnWall(ServerPlayer player) {
        if (curseEnded(player) || !player.m_20096_() || Math.abs(player.m_20185_()) > 35
                || player.m_20189_() < 0 || player.m_20189_() > 257
                || player.m_20186_() < 160 || player.m_20186_() > 190) {
            return;
        }
        if (!(player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_60734_() instanceof CitadelStoneBlock)) {
            return;
        }
        var data = data(player.f_8924_.m_129783_());
        data.released.add(player.m_20148_());
        // Every change to a Data instance in this class is followed by m_77762_.
        data.m_77762_();
        // Removes this player's watchers and resets the client effect before the release message.
        clear(player);
        VisitorEvents.clearFor(player);
        award(player, "curse_released");
        player.m_213846_(Component.m_237113_("你已踏上荆棘高墙。诅咒已永久解除，游荡的种子不再为你而来。是否挑战她，由你决定。"));
    }

    /**
     * Creates the compound on first use and migrates old saves on every call. Callers write into
     * the returned tag and never store it back.
     */
    private static CompoundTag state(ServerPlayer player) {
        var root = player.getPersistentData();
        if (!root.m_128441_(STATE)) {
            root.m_128365_(STATE, new CompoundTag());
        }
        var state = root.m_128469_(STATE);
        if (!state.m_128441_("FirstPortalEscape")) {
            // FirstPortalEscape is derived from the legacy WallVisitPhase only when absent: a
            // phase of 2 or more counts as an escape.
            state.m_128379_("FirstPortalEscape", state.m_128451_("WallVisitPhase") >= 2);
        }
        // Remove the stale hidden counter from saves.
        state.m_128473_("WallVisitPhase");
        return state;
    }

    /**
     * Looks up nightmare/<name> under the mod's namespace; a missing advancement is ignored.
     * Otherwise m_135988_ is called for every criterion name that m_8219_ returns.
     */
    public static void award(ServerPlayer player, String name) {
        var advancement = player.f_8924_.m_129889_().m_136041_(
                new ResourceLocation("netsha_floral_boss", "nightmare/" + name));
        if (advancement == null) {
            return;
        }
        var progress = player.m_8960_().m_135996_(advancement);
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }

    /**
     * Sends kind 0 with zero arguments to the client, then removes this player's NightmareEntity
     * instances in every level. Entities are gathered into a list first, so m_146870_ runs only
     * after iteration over m_8583_ has finished.
     */
    private static void clear(ServerPlayer player) {
        NightmareNetwork.send(player, 0, 0, 0, "");
        var visitors = new ArrayList<NightmareEntity>();
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (var entity : level.m_8583_()) {
                if (entity instanceof NightmareEntity nightmare && player.m_20148_().equals(nightmare.viewer())) {
                    visitors.add(nightmare);
                }
            }
        }
        visitors.forEach(Entity::m_146870_);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
            if (!curseEnded(player)) {
                award(player, "curse");
            }
            // Delay the first event after login.
            state(player).m_128356_("Next", player.f_8924_.m_129783_().m_46467_() + 200);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        var old = event.getOriginal().getPersistentData();
        if (old.m_128441_(STATE)) {
            event.getEntity().getPersistentData().m_128365_(STATE, old.m_128469_(STATE).m_6426_());
        }
        // Carry the seed state over to the new player entity.
        for (String key : new String[] { "NetshaSeedReady" }) {
            if (old.m_128441_(key)) {
                event.getEntity().getPersistentData().m_128356_(key, old.m_128454_(key));
            }
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
            state(player).m_128473_("DiedInside");
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
            var state = state(player);
            if (event.getTo().equals(RealmTravel.BOSS)) {
                state.m_128379_("Entered", true);
                if (state.m_128471_("FirstPortalEscape") && !defeated(player.f_8924_)) {
                    state.m_128405_("DistanceStoryStage", 0);
                    state.m_128356_("StoryNext", player.f_8924_.m_129783_().m_46467_() + 20L);
                    var realm = RealmTravel.data(player.m_284548_());
                    realm.twisted = true;
                    realm.m_77762_();
                    twistBoss(player.m_284548_());
                    player.m_213846_(Component.m_237113_("你再度踏入高墙。她记得那一次回头，三句话仍是三种欲望。"));
                } else {
                    state.m_128356_("StoryNext", 0);
                }
            }
        }
    }

    /**
     * Twists only the first live non-friendly NetshaEntity found in the arena box.
     */
    private static void twistBoss(ServerLevel bossLevel) {
        for (var boss : bossLevel.m_6443_(NetshaEntity.class,
                new AABB(-40, 150, 0, 40, 195, 260),
                candidate -> !candidate.friendly() && candidate.m_6084_())) {
            boss.makeTwisted();
            break;
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_6084_() && !player.m_5833_() && player.m_9236_().m_46472_().equals(RealmTravel.BOSS)) {
            releaseOnWall(player);
        }
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        var state = state(player);
        long now = player.f_8924_.m_129783_().m_46467_();
        if (defeated(player.f_8924_) || !player.m_6084_() || player.m_5833_()) {
            return;
        }

        if (player.m_9236_().m_46472_().equals(RealmTravel.BOSS)) {
            story(player, state, now);
            return;
        }
        if (curseEnded(player)) {
            return;
        }
        if (!player.m_7500_() && now >= state.m_128454_("LetterRoll")) {
            state.m_128356_("LetterRoll", now + 12_000);
            // The letter roll comes up every 12000 ticks and sends kind 8 only when m_188503_(100)
            // gives 0–14, a 15% chance, and f_19797_ is at least 12000.
            if (player.f_19797_ >= 12_000 && player.m_217043_().m_188503_(100) < 15) {
                NightmareNetwork.send(player, 8, 1, player.m_217043_().m_188503_(12), "");
            }
        }
        if (now < state.m_128454_("Next")) {
            return;
        }
        // The next event comes 900 to 3300 ticks later, since m_188503_(2401) gives 0–2400.
        state.m_128356_("Next", now + 900 + player.m_217043_().m_188503_(2401));
        int roll = player.m_217043_().m_188503_(16);
        if (state.m_128441_("LastEvent") && roll == state.m_128451_("LastEvent")) {
            // Avoid repeating the previous event.
            roll = (roll + 1 + player.m_217043_().m_188503_(15)) % 16;
        }
        state.m_128405_("LastEvent", roll);
        // Rolls 10, 14 and 15 do nothing, so three of the sixteen outcomes are quiet.
        switch (roll) {
            case 0, 1, 5 -> spawnWatcher(player, false);
            case 13 -> spawnWatcher(player, true);
            case 2 -> effect(player, 2, 80 + player.m_217043_().m_188503_(81));
            case 3 -> stare(player);
            case 4 -> crawl(player);
            case 6 -> extinguish(player);
            case 7 -> visitorChat(player);
            case 8 -> effect(player, 3, 65);
            case 9 -> {
                if (player.m_217043_().m_188503_(3) == 0) {
                    effect(player, player.m_217043_().m_188499_() ? 4 : 5, 110);
                }
            }
            case 11 -> {
                if (player.m_217043_().m_188499_()) {
                    crawl(player);
                }
            }
            case 12 -> {
                if (player.m_217043_().m_188503_(3) == 0) {
                    visitorChat(player);
                    NightmareNetwork.send(player, 5, 140, 2, "");
                }
            }
            default -> {
            }
        }
    }

    private static void effect(ServerPlayer player, int kind, int duration) {
        // The third argument is a random variant: 0–5 for kind 1, 0–2 for every other kind.
        NightmareNetwork.send(player, kind, duration, player.m_217043_().m_188503_(kind == 1 ? 6 : 3), "");
    }

    /**
     * Runs only inside the arena box (|x| ≤ 40, 155 ≤ y ≤ 190, 0 ≤ z ≤ 256). A stage advances when
     * the player is within its distance and now has reached StoryNext. For example, a player 150
     * blocks away fires stage 0 and then, 55 ticks later, stage 1, but waits for 136 for stage 2.
     */
    private static void story(ServerPlayer player, CompoundTag state, long now) {
        if (player.m_7500_() || Math.abs(player.m_20185_()) > 40
                || player.m_20186_() < 155 || player.m_20186_() > 190
                || player.m_20189_() < 0 || player.m_20189_() > 256) {
            return;
        }
        state.m_128379_("Entered", true);
        var fountain = new Vec3(0.5, 161, 201.5);
        var bosses = player.m_9236_().m_6443_(NetshaEntity.class,
                new AABB(-40, 150, 0, 40, 195, 260), candidate -> !candidate.friendly() && candidate.m_6084_());
        // Reapply the twisted form when the realm already remembers it.
        if (!bosses.isEmpty() && RealmTravel.data(player.m_284548_()).twisted) {
            bosses.get(0).makeTwisted();
        }
        double distance = player.m_20182_().m_82554_(fountain);
        boolean returning = state.m_128471_("FirstPortalEscape");
        int index = state.m_128451_("DistanceStoryStage");
        if (index >= STORY_DISTANCES.length || distance > STORY_DISTANCES[index] || now < state.m_128454_("StoryNext")) {
            return;
        }
        state.m_128405_("DistanceStoryStage", index + 1);
        // Stages 0–2 send whispers (kind 9 for returning players, kind 1 otherwise) 55 ticks
        // apart, and stage 3 plays the crawl sound.
        if (index < 3) {
            state.m_128356_("StoryNext", now + 55);
            if (returning) {
                NightmareNetwork.send(player, 9, 28, index, "");
            } else {
                NightmareNetwork.send(player, 1, 26, index, "");
            }
        } else if (index == 3) {
            state.m_128356_("StoryNext", now + 50);
            crawl(player);
        } else {
            state.m_128356_("StoryNext", now + 200);
            // Stages 4–6 map to phrases 0–2; returning players get text shaped by the stage they
            // abandoned at.
            var phrase = index - 4;
            NightmareNetwork.send(player, 6, 190, phrase, returning
                    ? NightmareDialogue.reentryStory(phrase, state.m_128451_("AbandonedAt"))
                    : NightmareDialogue.story(phrase, player.m_217043_()));
        }
    }

    /**
     * Tries 40 random columns. In each, it scans from 3 blocks above to 5 below and keeps the
     * first spot that passes every check, then returns the highest-scoring spot across all
     * columns. It returns false if none qualified, if the player isn't eligible, or if the player
     * already has a watcher.
     */
    public static boolean spawnWatcher(ServerPlayer player, boolean behind) {
        if (!eligible(player) || hasVisitor(player)) {
            return false;
        }
        var level = player.m_284548_();
        // Only the horizontal look direction is kept, so pitch does not skew the sampled angles.
        var look = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        Vec3 best = null;
        double bestScore = -1;
        for (int i = 0; i < 40; i++) {
            // atan2(-z, -x) points opposite the look, and the random term spreads it by up to ±0.6
            // rad. Behind spawns sit 3–6 blocks away; others sit 9–21 blocks away in any
            // direction.
            double angle = behind
                    ? Math.atan2(-look.f_82481_, -look.f_82479_) + (player.m_217043_().m_188500_() - 0.5) * 1.2
                    : player.m_217043_().m_188500_() * Math.PI * 2;
            double distance = behind ? 3 + player.m_217043_().m_188500_() * 3
                    : 9 + player.m_217043_().m_188500_() * 12;
            var sample = BlockPos.m_274561_(player.m_20185_() + Math.cos(angle) * distance,
                    player.m_20186_(), player.m_20189_() + Math.sin(angle) * distance);
            for (int y = 3; y >= -5; y--) {
                var pos = sample.m_6630_(y);
                // The spot must be m_46805_, inside m_6857_, and stand on a block whose top face
                // passes m_60783_.
                if (!level.m_46805_(pos) || !level.m_6857_().m_61937_(pos)
                        || !level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
                    continue;
                }
                var spot = Vec3.m_82539_(pos);
                // The 1.4-wide, 2.95-tall box must be free of collisions and must not touch fluid
                // (m_46855_).
                var box = new AABB(spot.f_82479_ - 0.70, spot.f_82480_, spot.f_82481_ - 0.70,
                        spot.f_82479_ + 0.70, spot.f_82480_ + 2.95, spot.f_82481_ + 0.70);
                if (!level.m_45772_(box) || level.m_46855_(box)) {
                    continue;
                }

                // The head must be in sight; darkness, a hidden body or nearby cover
                // make the spot acceptable, and a hidden body raises its score.
                int light = level.m_45524_(pos.m_7494_(), level.m_7445_());
                boolean seen = visible(player, spot.m_82520_(0, 2.6, 0));
                boolean hiddenBody = !visible(player, spot.m_82520_(0, 0.7, 0));
                if (!seen) {
                    continue;
                }
                int cornerScore = 0;
                // cornerScore counts horizontal directions with a non-empty collision shape within
                // 3 blocks at head-minus-one height, so it ranges from 0 to 4.
                for (var direction : Direction.Plane.HORIZONTAL) {
                    for (int length = 1; length <= 3; length++) {
                        var probe = pos.m_5484_(direction, length).m_7494_();
                        if (level.m_46805_(probe) && !level.m_8055_(probe).m_60812_(level, probe).m_83281_()) {
                            cornerScore++;
                            break;
                        }
                    }
                }
                // A front spawn is rejected where light is above 7, the body is exposed and no
                // cover is near; behind spawns skip this test.
                if (!behind && light > 7 && !hiddenBody && cornerScore == 0) {
                    continue;
                }
                // 64 is a squared distance, so any other non-m_5833_ player within 8 blocks rules
                // the spot out.
                if (level.m_6907_().stream().anyMatch(other -> other != player && !other.m_5833_()
                        && other.m_20238_(spot) < 64)) {
                    continue;
                }
                // A front spawn is rejected if the head lies within about 20° of the look
                // direction (dot > 0.94), so it appears off to the side.
                if (!behind && player.m_20154_().m_82526_(spot.m_82520_(0, 2.6, 0)
                        .m_82546_(player.m_146892_()).m_82541_()) > 0.94) {
                    continue;
                }
                // Example: hidden body, two covered sides and light 5 give 30 + 10 + 2 plus a
                // random 0–1, about 42–43. A hidden body outweighs any amount of cover.
                double score = (hiddenBody ? 30 : 0) + cornerScore * 5 + (15 - light) * 0.2
                        + player.m_217043_().m_188500_();
                if (score > bestScore) {
                    bestScore = score;
                    best = spot;
                }
                // Later heights in this column are not tried once one spot is accepted.
                break;
            }
        }
        if (best == null) {
            return false;
        }
        return spawn(player, best, 0, behind) != null;
    }

    /**
     * A ray from m_146892_ to the point, tested against block colliders and ignoring fluids; the
     * point counts as visible only when nothing is hit.
     */
    private static boolean visible(ServerPlayer player, Vec3 point) {
        return player.m_9236_().m_45547_(new ClipContext(player.m_146892_(), point,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Checks only the player's current level and skips entities flagged by m_213877_.
     */
    private static boolean hasVisitor(ServerPlayer player) {
        for (var entity : player.m_284548_().m_8583_()) {
            if (entity instanceof NightmareEntity nightmare
                    && !nightmare.m_213877_() && player.m_20148_().equals(nightmare.viewer())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The spawned entity faces back toward the player (yaw + 180). It returns null if m_20615_
     * yields nothing or m_7967_ rejects the entity.
     */
    private static NightmareEntity spawn(ServerPlayer player, Vec3 pos, int mode, boolean behind) {
        var entity = GeneratedMod.NIGHTMARE.get().m_20615_(player.m_284548_());
        if (entity == null) {
            return null;
        }
        entity.configure(player, mode, behind);
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_() + 180, 0);
        return player.m_284548_().m_7967_(entity) ? entity : null;
    }

    /**
     * Chase is refused for m_7500_ players. The nearest mode 0 watcher within 48 blocks that
     * accepts transform wins. Failing that, the nearest NetshaVisitor is revealed with argument 2
     * for a chase or 1 for a scare.
     */
    public static boolean transformExisting(ServerPlayer player, boolean chase) {
        if (!eligible(player) || chase && player.m_7500_()) {
            return false;
        }
        var watchers = player.m_9236_().m_6443_(NightmareEntity.class, player.m_20191_().m_82400_(48),
                watcher -> watcher.mode() == 0 && player.m_20148_().equals(watcher.viewer()));
        watchers.sort(Comparator.comparingDouble(watcher -> watcher.m_20280_(player)));
        for (var watcher : watchers) {
            if (watcher.transform(player, chase)) {
                return true;
            }
        }
        var visitors = player.m_9236_().m_6443_(NetshaVisitor.class, player.m_20191_().m_82400_(48), Entity::m_6084_);
        visitors.sort(Comparator.comparingDouble(visitor -> visitor.m_20280_(player)));
        for (var visitor : visitors) {
            if (visitor.reveal(player, chase ? 2 : 1)) {
                return true;
            }
        }
        return false;
    }

    private static void visitorChat(ServerPlayer player) {
        // Chat fires only if some NetshaVisitor within 40 blocks has form other than 6 and is
        // m_6084_ and not m_5803_.
        if (!player.m_9236_().m_6443_(NetshaVisitor.class, player.m_20191_().m_82400_(40),
                visitor -> visitor.form() != 6 && visitor.m_6084_() && !visitor.m_5803_()).isEmpty()) {
            chat(player);
        }
    }

    private static void chat(ServerPlayer player) {
        // The dialogue receives the player's state compound, so the lines can depend on story
        // progress.
        player.m_213846_(Component.m_237113_("<Netsha> " + NightmareDialogue.chat(state(player), player.m_217043_())));
    }

    /**
     * Both sounds are sent on this player's own connection only, at a random point 5 blocks away
     * horizontally at the player's height.
     */
    private static void crawl(ServerPlayer player) {
        double angle = player.m_217043_().m_188500_() * Math.PI * 2;
        double x = player.m_20185_() + Math.cos(angle) * 5;
        double z = player.m_20189_() + Math.sin(angle) * 5;
        player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                BuiltInRegistries.f_256894_.m_263177_(SoundEvents.f_12435_), SoundSource.HOSTILE,
                x, player.m_20186_(), z, 0.9F, 0.55F, player.m_217043_().m_188505_()));
        player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSoundPacket(
                BuiltInRegistries.f_256894_.m_263177_(ModSounds.NETSHA_STEP.get()), SoundSource.HOSTILE,
                x, player.m_20186_(), z, 0.70F, 0.50F, player.m_217043_().m_188505_()));
    }

    /**
     * Freezes every Mob within 18 blocks except NightmareEntity for 100 ticks. mobTick keeps each
     * one facing this player and later restores it.
     */
    private static void stare(ServerPlayer player) {
        long until = player.m_284548_().m_46467_() + 100;
        for (Mob mob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(18),
                candidate -> !(candidate instanceof NightmareEntity))) {
            var data = mob.getPersistentData();
            if (!data.m_128441_("NetshaStareUntil")) {
                // The prior m_21525_ value is saved only on the first freeze, so a second stare
                // does not record the frozen value as the one to restore.
                data.m_128379_("NetshaStareNoAI", mob.m_21525_());
            }
            data.m_128356_("NetshaStareUntil", until);
            data.m_128362_("NetshaStarePlayer", player.m_20148_());
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * Client-side mobs never report frozen; on the server it lasts while NetshaStareUntil exists.
     */
    public static boolean frozen(Mob mob) {
        return !mob.m_9236_().f_46443_ && mob.getPersistentData().m_128441_("NetshaStareUntil");
    }

    @SubscribeEvent
    public static void mobTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        var data = mob.getPersistentData();
        if (!data.m_128441_("NetshaStareUntil")) {
            return;
        }
        var target = data.m_128403_("NetshaStarePlayer")
                ? level.m_46003_(data.m_128342_("NetshaStarePlayer")) : null;
        if (level.m_46467_() >= data.m_128454_("NetshaStareUntil") || target == null || !target.m_6084_()
                || target instanceof ServerPlayer player && curseEnded(player)
                || defeated(level.m_7654_()) || level.m_46472_().equals(RealmTravel.BOSS)) {
            mob.m_21557_(data.m_128471_("NetshaStareNoAI"));
            data.m_128473_("NetshaStareUntil");
            data.m_128473_("NetshaStareNoAI");
            data.m_128473_("NetshaStarePlayer");
            return;
        }
        mob.m_21573_().m_26573_();
        mob.m_20256_(Vec3.f_82478_);
        mob.m_21570_(0);
        mob.m_21564_(0);
        // Yaw is atan2(dz, dx) in degrees minus 90 and pitch is −atan2(dy, horizontal length); for
        // a target straight along +z, atan2(1, 0) = 90, so the yaw is 0.
        var direction = target.m_146892_().m_82546_(mob.m_146892_());
        float yaw = (float) (Math.toDegrees(Math.atan2(direction.f_82481_, direction.f_82479_)) - 90);
        mob.m_146922_(yaw);
        mob.f_20883_ = yaw;
        mob.f_20885_ = yaw;
        mob.m_146926_((float) -Math.toDegrees(Math.atan2(direction.f_82480_, direction.m_165924_())));
        // The event is cancelled only if cancelable, which stops further listeners from processing
        // this tick.
        if (event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    /**
     * Swaps the block and records how to undo it. A repeat call keeps the first original and only
     * updates replacement and until, so a bridge laid twice over water still restores water.
     */
    private static void temporary(ServerLevel level, BlockPos pos, net.minecraft.world.level.block.state.BlockState replacement, long until) {
        var data = data(level);
        var spot = pos.m_7949_();
        // Repeated hits inside the current interval must not store the
        // transient replacement block as the "original" state.
        var previous = data.temporary.get(spot);
        // If the block no longer matches the stored replacement, something else changed it, so the
        // current state becomes the new original.
        if (previous != null && !level.m_8055_(spot).equals(previous.replacement)) {
            data.temporary.remove(spot);
            previous = null;
        }
        data.temporary.put(spot, new Temporary(previous == null ? level.m_8055_(spot) : previous.original, replacement, until));
        // The block is set with flag 3.
        level.m_7731_(spot, replacement, 3);
        data.m_77762_();
    }

    public static void bridge(ServerLevel level, NightmareEntity netsha, Vec3 nextMotion) {
        // The step is where the entity will be after nextMotion, so the patch is laid before it
        // arrives.
        var feet = BlockPos.m_274446_(netsha.m_20182_().m_82549_(nextMotion));
        // Lay a 3x3 patch over the fluid below the next step, unless the step itself is in fluid.
        if (!level.m_6425_(feet).m_76178_()) {
            return;
        }
        var below = feet.m_7495_();
        for (var pos : BlockPos.m_121940_(below.m_7918_(-1, 0, -1), below.m_7918_(1, 0, 1))) {
            if (level.m_46805_(pos) && (!level.m_6425_(pos).m_76178_()
                    || level.m_8055_(pos).m_60713_(BLACK_BRIDGE.get()))) {
                temporary(level, pos, BLACK_BRIDGE.get().m_49966_(), level.m_46467_() + 60);
            }
        }
    }

    /**
     * Scans a 17×8×17 region around the player (2312 positions) and swaps at most 8 matching
     * blocks for Blocks.f_50016_ for 160 ticks. The sound plays only if at least one block
     * changed.
     */
    private static void extinguish(ServerPlayer player) {
        int changed = 0;
        var level = player.m_284548_();
        for (var pos : BlockPos.m_121940_(player.m_20183_().m_7918_(-8, -3, -8),
                player.m_20183_().m_7918_(8, 4, 8))) {
            if (!level.m_46805_(pos)) {
                continue;
            }
            var state = level.m_8055_(pos);
            var block = state.m_60734_();
            if (block == Blocks.f_50081_ || block == Blocks.f_50082_
                    || block == Blocks.f_50139_ || block == Blocks.f_50140_) {
                temporary(level, pos, Blocks.f_50016_.m_49966_(), level.m_46467_() + 160);
                if (++changed >= 8) {
                    break;
                }
            }
        }
        if (changed > 0) {
            player.m_6330_(SoundEvents.f_11937_, SoundSource.BLOCKS, 0.4F, 0.65F);
        }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 10 != 0) {
            return;
        }
        boolean slain = defeated(event.getServer());
        for (ServerLevel level : event.getServer().m_129785_()) {
            var data = data(level);
            var iterator = data.temporary.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                var state = entry.getValue();
                boolean blockedBridge = state.replacement.m_60713_(BLACK_BRIDGE.get())
                        && !level.m_6443_(NightmareEntity.class,
                        new AABB(entry.getKey()).m_82377_(0.10, 1, 0.10),
                        nightmare -> nightmare.mode() == 2).isEmpty();
                if (level.m_46805_(entry.getKey())
                        && (slain || level.m_46467_() >= state.until) && !(!slain && blockedBridge)) {
                    // The original is written back only if the block still equals the replacement,
                    // so later player edits survive; the entry is dropped either way.
                    if (level.m_8055_(entry.getKey()).equals(state.replacement)) {
                        level.m_7731_(entry.getKey(), state.original, 3);
                    }
                    // Removal goes through the iterator because the map is being walked.
                    iterator.remove();
                    data.m_77762_();
                }
            }
        }
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Every subcommand requires m_6761_(2) on the source and acts on the executing player.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("netsha_nightmare")
                .requires(source -> source.m_6761_(2));
        for (String name : new String[] { "watch", "behind", "scare", "chase", "silence", "stare", "crawl",
                "torch", "chat", "glitch", "blackout", "thorns", "clear" }) {
            root.then(Commands.m_82127_(name).executes(context -> {
                var player = context.getSource().m_81375_();
                // clear skips the eligibility gate, so it also works after the curse has ended or
                // in the boss dimension.
                if (name.equals("clear")) {
                    clear(player);
                    return 1;
                }
                if (!eligible(player)) {
                    context.getSource().m_81352_(Component.m_237113_("当前已终结噩梦、位于高墙维度，或玩家状态不允许触发。"));
                    return 0;
                }
                // Each case returns 0 on failure; "behind" fails silently and "watch", "scare" and
                // "chase" report why.
                switch (name) {
                    case "watch" -> {
                        if (!spawnWatcher(player, false)) {
                            context.getSource().m_81352_(Component.m_237113_("附近没有合适的偏僻遮蔽位置，或已有幻影。"));
                            return 0;
                        }
                    }
                    case "behind" -> {
                        if (!spawnWatcher(player, true)) {
                            return 0;
                        }
                    }
                    case "scare" -> {
                        if (!transformExisting(player, false)) {
                            context.getSource().m_81352_(Component.m_237113_("需要附近已有偷窥型、背后型或假玩家；追杀还要求玩家处于生存或冒险模式。"));
                            return 0;
                        }
                    }
                    case "chase" -> {
                        if (!transformExisting(player, true)) {
                            context.getSource().m_81352_(Component.m_237113_("需要附近已有偷窥型、背后型或假玩家；追杀还要求玩家处于生存或冒险模式。"));
                            return 0;
                        }
                    }
                    case "silence" -> effect(player, 2, 100);
                    case "stare" -> stare(player);
                    case "crawl" -> crawl(player);
                    case "torch" -> extinguish(player);
                    case "chat" -> chat(player);
                    case "glitch" -> effect(player, 3, 80);
                    case "blackout" -> effect(player, 4, 100);
                    case "thorns" -> NightmareNetwork.send(player, 5, 140, 2, "");
                    default -> {
                    }
                }
                return 1;
            }));
        }
        event.getDispatcher().register(root);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            state(player).m_128379_("DiedInside", serverLevel.m_46472_().equals(RealmTravel.BOSS));
            clear(player);
            return;
        }
        var victim = event.getEntity();
        var attributionEntity = victim.m_21232_();
        // The killer comes from the damage source's m_7639_ first, then from the victim's
        // m_21232_, and is null if neither is a ServerPlayer.
        var killer = event.getSource().m_7639_() instanceof ServerPlayer sourcePlayer
                ? sourcePlayer
                : attributionEntity instanceof ServerPlayer directPlayer ? directPlayer : null;
        if (victim instanceof NetshaEntity boss && !boss.friendly()) {
            // Stored on the m_129783_ level's Data, the copy that defeated() reads.
            var data = data(serverLevel.m_7654_().m_129783_());
            data.defeated = true;
            data.m_77762_();
            VisitorEvents.clearAll(serverLevel.m_7654_());
            // The seed drops only when a player killer exists and the boss was not twisted.
            if (killer != null && !boss.twisted()) {
                boss.m_19983_(new ItemStack(GeneratedMod.OATH_SEED.get()));
            }
            for (var online : serverLevel.m_7654_().m_6846_().m_11314_()) {
                // ending_slain goes to the killer and to every online player in the boss dimension
                // who has Entered; every online player's watchers are cleared.
                if (online == killer
                        || (online.m_9236_().m_46472_().equals(RealmTravel.BOSS)
                        && state(online).m_128471_("Entered"))) {
                    award(online, "ending_slain");
                }
                clear(online);
            }
        }
    }
}
