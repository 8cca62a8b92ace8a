/*
 * Runs a per-player haunting on the server side and the story that leads a player to the boss
 * arena. Every twentieth player tick, a player outside the boss realm may get a scare event: a
 * watcher spawn, a client effect sent through NightmareNetwork, a sound, mobs that stare, torches
 * put out, or a chat line. A player inside the realm instead moves through a story that unlocks by
 * distance. Per-player progress lives in one compound inside the player's persistent data, and
 * state(), the clone handler and the story methods all read and write it. Shared victors, released
 * players and temporary block swaps live in a saved Data object; serverTick undoes the block swaps
 * once they expire.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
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
     * Placed only through temporary() by bridge(), under a walking nightmare, and turned back into
     * the original block by serverTick.
     */
    public static final RegistryObject<Block> BLACK_BRIDGE = WarContent.BLOCKS.register("nightmare_bridge",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50505_).m_60913_(-1.0F, 3_600_000.0F).m_222994_()));
    /**
     * Key of the compound in the player's persistent data that holds all per-player progress;
     * state() creates it and clone() copies it.
     */
    private static final String STATE = "NetshaNightmare";
    // Distance thresholds to the arena centre that advance the approach story, one per stage.
    private static final double[] STORY_DISTANCES = new double[]{184.0, 160.0, 136.0, 112.0, 88.0, 56.0, 28.0};

    /**
     * Saved world data. The victor and released sets are always read from the level returned by
     * server.m_129783_(). The temporary map is kept separately for each level, because serverTick
     * fetches it with data(l) for every level.
     */
    public static final class Data extends SavedData {
        boolean defeated;
        /**
         * Players whose curse was lifted by releaseOnWall; curseEnded checks this set, so the
         * release lasts across sessions.
         */
        final Set<UUID> released = new HashSet<>();
        /**
         * Players credited by bossVictory; defeated(server, id) checks this set.
         */
        final Set<UUID> victors = new HashSet<>();
        /**
         * Each position maps to the block it replaced and an expiry time, so serverTick can put
         * the block back.
         */
        final Map<BlockPos, Temporary> temporary = new HashMap<>();

        /**
         * NBT list type 8 holds string tags and type 10 holds compound tags. An entry whose string
         * does not parse as a UUID is skipped, so one bad entry does not stop the rest from
         * loading.
         */
        public static Data load(CompoundTag tag) {
            Data d = new Data();
            d.defeated = tag.m_128471_("Defeated");
            for (Tag raw : tag.m_128437_("Victors", 8)) {
                try { d.victors.add(UUID.fromString(raw.m_7916_())); }
                catch (IllegalArgumentException ignored) { }
            }
            for (Tag raw : tag.m_128437_("Released", 8)) {
                try { d.released.add(UUID.fromString(raw.m_7916_())); }
                catch (IllegalArgumentException ignored) { }
            }
            // Each position was stored as a packed long. Both block states are rebuilt through a
            // lookup in the block registry.
            for (Tag raw : tag.m_128437_("Temporary", 10)) {
                CompoundTag n = (CompoundTag) raw;
                BlockPos p = BlockPos.m_122022_(n.m_128454_("Pos"));
                d.temporary.put(p, new Temporary(
                        NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), n.m_128469_("Original")),
                        NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), n.m_128469_("Replacement")),
                        n.m_128454_("Until")));
            }
            return d;
        }

        /**
         * Writes the same keys that load reads. Sets are saved as lists of UUID strings, and each
         * temporary entry becomes its own compound.
         */
        @Override public CompoundTag m_7176_(CompoundTag tag) { ListTag victoryList = new ListTag();
            victors.forEach(id -> victoryList.add(StringTag.m_129297_(id.toString())));
            tag.m_128365_("Victors", victoryList);
            ListTag releasedList = new ListTag();
            released.forEach(id -> releasedList.add(StringTag.m_129297_(id.toString())));
            tag.m_128365_("Released", releasedList);
            tag.m_128379_("Defeated", defeated);
            ListTag list = new ListTag();
            temporary.forEach((p, t) -> {
                CompoundTag n = new CompoundTag();
                n.m_128356_("Pos", p.m_121878_());
                n.m_128365_("Original", NbtUtils.m_129202_(t.original));
                n.m_128365_("Replacement", NbtUtils.m_129202_(t.replacement));
                n.m_128356_("Until", t.until);
                list.add(n);
            });
            tag.m_128365_("Temporary", list);
            return tag;
        }
    }

    /**
     * original is what serverTick restores. replacement is what the block must still be for a
     * restore to happen. until is the game time after which the entry may expire.
     */
    private record Temporary(BlockState original, BlockState replacement, long until) { }

    /**
     * Gets the saved data of the given level under one fixed name, or creates it. Data::load is
     * used when something was already saved and Data::new when nothing was.
     */
    private static Data data(ServerLevel level) {
        return level.m_8895_().m_164861_(Data::load, Data::new, "netsha_nightmare_r28");
    }

    public static boolean defeated(MinecraftServer server) {
        // allMatch on an empty stream returns true, so the isEmpty check makes a server with
        // nobody online count as not defeated.
        return !server.m_6846_().m_11314_().isEmpty() && server.m_6846_().m_11314_().stream().allMatch(NightmareEvents::defeated);
    }

    /**
     * A null id is never defeated. Otherwise the saved victor set or FinaleMemory can each confirm
     * it.
     */
    public static boolean defeated(MinecraftServer server, UUID id) {
        return id != null && (data(server.m_129783_()).victors.contains(id) || FinaleMemory.done(server, id));
    }

    /**
     * Any one of three sources counts: release by FinalDeparture, the server-wide record, or the
     * BossDefeated flag in this player's own state.
     */
    public static boolean defeated(ServerPlayer p) {
        return FinalDeparture.freeFromBinding(p) || defeated(p.f_8924_, p.m_20148_()) || state(p).m_128471_("BossDefeated");
    }

    public static boolean released(MinecraftServer server, UUID player) {
        return player != null && data(server.m_129783_()).released.contains(player);
    }

    public static boolean twistedEncounter(ServerPlayer p) {
        return state(p).m_128471_("FirstPortalEscape");
    }

    /**
     * Runs only once per player. The early return keeps the first AbandonedAt value, and
     * reentryStory later uses it to choose lines for a returning player.
     */
    public static void recordPortalEscape(ServerPlayer p) {
        CompoundTag s = state(p);
        if (FinalDeparture.freeFromBinding(p) || defeated(p) || s.m_128471_("FirstPortalEscape")) {
            return;
        }
        s.m_128379_("FirstPortalEscape", true);
        // Keeps the story stage the player had reached when they left.
        s.m_128405_("AbandonedAt", s.m_128451_("DistanceStoryStage"));
        award(p, "ending_leave");
        p.m_213846_(ModText.component("你已离开高墙。墙后的花记住了这一次回头，此后再临，皆为旧客。"));
    }

    public static boolean storyProtected(ServerPlayer p) {
        if (FinalDeparture.freeFromBinding(p)) return false;
        if (HiddenEncounter.participant(p)) return HiddenEncounter.protectedByStory(p);
        // Protects the player only inside the boss realm while none of the excluded player modes
        // apply. Protection lasts until all seven distance stages have fired and the last
        // StoryNext delay has passed. For example, after the final line sets StoryNext to now +
        // 200, the player stays protected for 200 more ticks.
        return p.m_9236_().m_46472_().equals(RealmTravel.BOSS) && !p.m_7500_() && !p.m_5833_() && !defeated(p)
                && (state(p).m_128451_("DistanceStoryStage") < 7 || p.f_8924_.m_129783_().m_46467_() < state(p).m_128454_("StoryNext"));
    }

    /**
     * For players outside the hidden encounter, this applies the stage and time test of
     * storyProtected, reversed, with no realm or mode check. Participants defer entirely to
     * HiddenEncounter.
     */
    public static boolean storyCompleteForAwakening(ServerPlayer p) {
        if (FinalDeparture.freeFromBinding(p)) return false;
        CompoundTag s = state(p);
        if (HiddenEncounter.participant(p)) return !HiddenEncounter.protectedByStory(p);
        return s.m_128451_("DistanceStoryStage") >= 7 && p.f_8924_.m_129783_().m_46467_() >= s.m_128454_("StoryNext");
    }

    public static boolean curseEnded(ServerPlayer p) {
        // The fight with FinalDeparture in progress also counts as ended, which suspends every
        // haunting event while it lasts.
        return FinalDeparture.freeFromBinding(p) || FinalDeparture.fighting(p) || defeated(p) || released(p.f_8924_, p.m_20148_());
    }

    public static boolean eligible(ServerPlayer p) {
        // Haunting happens only outside the boss realm, for a living player not excluded by the
        // m_5833_ check, and only while the curse is still on.
        return !curseEnded(p) && !p.m_9236_().m_46472_().equals(RealmTravel.BOSS) && p.m_6084_() && !p.m_5833_();
    }

    private static void releaseOnWall(ServerPlayer p) {
        // The player must be on the ground inside the wall's box (|x| ≤ 35, z from 0 to 257, y
        // from 160 to 190) and standing on a CitadelStoneBlock. Checking curseEnded first means
        // this runs once, because adding the player to released makes curseEnded true.
        if (curseEnded(p) || !p.m_20096_() || Math.abs(p.m_20185_()) > 35.0 || p.m_20189_() < 0.0 || p.m_20189_() > 257.0
                || p.m_20186_() < 160.0 || p.m_20186_() > 190.0
                || !(p.m_9236_().m_8055_(p.m_20183_().m_7495_()).m_60734_() instanceof CitadelStoneBlock)) {
            return;
        }
        // The release goes into the saved world set, not the player's own state, and the data is
        // marked as changed so it is saved.
        Data d = data(p.f_8924_.m_129783_());
        d.released.add(p.m_20148_());
        d.m_77762_();
        // Removes this player's nightmares and visitors right away, so nothing that is already
        // chasing them remains.
        clear(p);
        VisitorEvents.clearFor(p);
        award(p, "curse_released");
        p.m_213846_(ModText.component("你已踏上荆棘高墙。诅咒已永久解除，游荡的种子不再为你而来。是否挑战她，由你决定。"));
    }

    /**
     * Returns the stored compound itself, not a copy, so callers' writes go straight into the
     * player's persistent data.
     */
    private static CompoundTag state(ServerPlayer p) {
        CompoundTag root = p.getPersistentData();
        if (!root.m_128441_(STATE)) root.m_128365_(STATE, new CompoundTag());
        CompoundTag s = root.m_128469_(STATE);
        // Migrates the older "WallVisitPhase" counter into the "FirstPortalEscape" flag.
        if (!s.m_128441_("FirstPortalEscape")) s.m_128379_("FirstPortalEscape", s.m_128451_("WallVisitPhase") >= 2);
        // Removed on every call once its value has been moved into FirstPortalEscape.
        s.m_128473_("WallVisitPhase");
        return s;
    }

    public static void award(ServerPlayer p, String name) {
        // Looks up the advancement netsha_floral_boss:nightmare/<name>. If it does not exist,
        // nothing happens. Otherwise every criterion listed by the player's progress is granted,
        // so the advancement is completed in full.
        Advancement a = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("netsha_floral_boss", "nightmare/" + name));
        if (a == null) return;
        for (String criterion : p.m_8960_().m_135996_(a).m_8219_()) p.m_8960_().m_135988_(a, criterion);
    }

    private static void clear(ServerPlayer p) {
        // Sends kind 0 with empty values to the client, before the nightmare entities for this
        // viewer are removed.
        NightmareNetwork.send(p, 0, 0, 0, "");
        List<NightmareEntity> remove = new ArrayList<>();
        // Searches every level, because a watcher can outlive its viewer's change of dimension.
        // Matches are collected first and removed afterwards, so the entity collection is not
        // changed while it is being iterated.
        for (ServerLevel l : p.f_8924_.m_129785_())
            for (Entity entity : l.m_8583_())
                if (entity instanceof NightmareEntity n && p.m_20148_().equals(n.viewer())) remove.add(n);
        remove.forEach(Entity::m_146870_);
    }

    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            clear(p);
            // Grants the curse advancement again at each login while the curse is on, so a player
            // who joins later still receives it.
            if (!curseEnded(p)) award(p, "curse");
            // The first scare event comes no sooner than 200 ticks after login.
            state(p).m_128356_("Next", p.f_8924_.m_129783_().m_46467_() + 200L);
        }
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) clear(p);
    }

    @SubscribeEvent public static void clone(PlayerEvent.Clone e) {
        // Copies the state compound and the NetshaSeedReady value to the new player entity, so
        // story progress and the curse flags survive death.
        CompoundTag old = e.getOriginal().getPersistentData();
        if (old.m_128441_(STATE)) e.getEntity().getPersistentData().m_128365_(STATE, old.m_128469_(STATE).m_6426_());
        for (String key : List.of("NetshaSeedReady")) if (old.m_128441_(key)) e.getEntity().getPersistentData().m_128356_(key, old.m_128454_(key));
    }

    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            clear(p);
            // Clears the flag that death() set when the player died inside the boss realm.
            state(p).m_128473_("DiedInside");
        }
    }

    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        clear(p);
        if (FinalDeparture.freeFromBinding(p)) return;
        CompoundTag s = state(p);
        // Entering the boss realm marks the player as Entered, and bossVictory later uses that
        // flag to share credit.
        if (e.getTo().equals(RealmTravel.BOSS)) {
            HiddenEncounter.enter(p);
            s.m_128379_("Entered", true);
            if (HiddenEncounter.participant(p)) return;
            // A returning, undefeated player restarts the story at stage 0 after 20 ticks. The
            // realm is marked twisted, and the boss there is twisted too.
            if (s.m_128471_("FirstPortalEscape") && !defeated(p)) {
                s.m_128405_("DistanceStoryStage", 0);
                s.m_128356_("StoryNext", p.f_8924_.m_129783_().m_46467_() + 20L);
                RealmTravel.RealmData realm = RealmTravel.data(p.m_284548_());
                realm.twisted = true;
                realm.m_77762_();
                twistBoss(p.m_284548_());
                p.m_213846_(ModText.component("你再度踏入高墙。她记得那一次回头，三句话仍是三种欲望。"));
            } else {
                // A player entering for the first time gets StoryNext 0, so the first stage can
                // fire as soon as they are in range. The stage itself is not reset.
                s.m_128356_("StoryNext", 0L);
            }
        }
    }

    private static void twistBoss(ServerLevel level) {
        // Twists only the first living, non-friendly boss found inside the arena box. The return
        // inside the loop stops after that one.
        for (NetshaEntity boss : level.m_6443_(NetshaEntity.class, new AABB(-40, 150, 0, 40, 195, 260),
                n -> !n.friendly() && n.m_6084_())) {
            boss.makeTwisted();
            return;
        }
    }

    @SubscribeEvent public static void playerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        // Runs on every tick, before the 20-tick gate, so stepping onto the wall is caught on the
        // very tick it happens.
        if (p.m_6084_() && !p.m_5833_() && p.m_9236_().m_46472_().equals(RealmTravel.BOSS) && !HiddenEncounter.participant(p)) releaseOnWall(p);
        if (p.f_19797_ % 20 != 0) return;
        CompoundTag s = state(p);
        long now = p.f_8924_.m_129783_().m_46467_();
        if (FinalDeparture.freeFromBinding(p) || FinalDeparture.fighting(p) || FinalDeparture.pending(p)
                || defeated(p) || !p.m_6084_() || p.m_5833_()) return;
        // Inside the realm, the approach story replaces all haunting; the curse check below never
        // runs there.
        if (p.m_9236_().m_46472_().equals(RealmTravel.BOSS)) {
            story(p, s, now);
            return;
        }
        if (curseEnded(p)) return;
        // Every 12,000 ticks there is a roll: after the player has lived at least 12,000 ticks, a
        // 15 of 100 chance sends kind 8 with one of 12 random values.
        if (!p.m_7500_() && now >= s.m_128454_("LetterRoll")) {
            s.m_128356_("LetterRoll", now + 12_000L);
            if (p.f_19797_ >= 12_000 && p.m_217043_().m_188503_(100) < 15) {
                NightmareNetwork.send(p, 8, 1, p.m_217043_().m_188503_(12), "");
            }
        }
        if (now < s.m_128454_("Next")) return;
        // The next event comes 900 to 3300 ticks from now, because nextInt(2401) returns 0 to
        // 2400.
        s.m_128356_("Next", now + 900L + p.m_217043_().m_188503_(2401));
        int event = p.m_217043_().m_188503_(16);
        // Avoid repeating the previous event twice in a row.
        if (s.m_128441_("LastEvent") && event == s.m_128451_("LastEvent")) event = (event + 1 + p.m_217043_().m_188503_(15)) % 16;
        s.m_128405_("LastEvent", event);
        // Of the 16 values, 10, 14 and 15 fall to the default case and do nothing. Some other
        // cases act only after a further random roll.
        switch (event) {
            case 0, 1, 5 -> spawnWatcher(p, false);
            case 13 -> spawnWatcher(p, true);
            case 2 -> effect(p, 2, 80 + p.m_217043_().m_188503_(81));
            case 3 -> stare(p);
            case 4 -> crawl(p);
            case 6 -> extinguish(p);
            case 7 -> visitorChat(p);
            case 8 -> effect(p, 3, 65);
            case 9 -> {
                // One time in three, sends kind 4 or kind 5 (a coin flip) for 110 ticks.
                if (p.m_217043_().m_188503_(3) == 0) effect(p, p.m_217043_().m_188499_() ? 4 : 5, 110);
            }
            case 11 -> {
                if (p.m_217043_().m_188499_()) crawl(p);
            }
            case 12 -> {
                if (p.m_217043_().m_188503_(3) == 0) {
                    visitorChat(p);
                    NightmareNetwork.send(p, 5, 140, 2, "");
                }
            }
            default -> { }
        }
    }

    private static void effect(ServerPlayer p, int kind, int duration) {
        // Sends the given kind and duration with a random value from 0 to 2 as the third argument.
        NightmareNetwork.send(p, kind, duration, p.m_217043_().m_188503_(3), "");
    }

    private static void story(ServerPlayer p, CompoundTag s, long now) {
        if (HiddenEncounter.participant(p)) return;
        if (p.m_7500_()) return;
        // The story runs only inside the arena box (|x| ≤ 40, y from 155 to 190, z from 0 to 256),
        // and not for players rejected by the m_7500_ check.
        if (Math.abs(p.m_20185_()) > 40.0 || p.m_20186_() < 155.0 || p.m_20186_() > 190.0 || p.m_20189_() < 0.0
                || p.m_20189_() > 256.0) return;
        s.m_128379_("Entered", true);
        Vec3 center = new Vec3(0.5, 161.0, 201.5);
        List<NetshaEntity> bosses = p.m_9236_().m_6443_(NetshaEntity.class,
                new AABB(-40, 150, 0, 40, 195, 260), n -> !n.friendly() && n.m_6084_());
        // Twists the boss again on every call while the realm is twisted. This covers a boss that
        // spawned after the player arrived.
        if (!bosses.isEmpty() && RealmTravel.data(p.m_284548_()).twisted) bosses.get(0).makeTwisted();
        double distance = p.m_20182_().m_82554_(center);
        boolean returning = s.m_128471_("FirstPortalEscape");
        int stage = s.m_128451_("DistanceStoryStage");
        // The stage advances by at most one per call. The player must be within that stage's
        // distance and the previous delay must be over. For example, stage 0 needs 184 blocks or
        // less; stage 1 then needs 160 or less and at least 55 ticks after stage 0.
        if (stage >= STORY_DISTANCES.length || distance > STORY_DISTANCES[stage] || now < s.m_128454_("StoryNext"))
            return;
        s.m_128405_("DistanceStoryStage", stage + 1);
        // Stages 0 to 2 send approach lines, stage 3 plays only the crawl sound, and stages 4 to 6
        // send words 0 to 2. When stage 6 fires, the stage becomes 7 and the final 200-tick wait
        // starts.
        if (stage < 3) {
            s.m_128356_("StoryNext", now + 55L);
            String approach = returning
                    ? NightmareDialogue.reentryStory(stage, s.m_128451_("AbandonedAt"))
                    : NightmareDialogue.STORY[Math.min(2, stage)][0];
            NightmareNetwork.send(p, 6, 150, stage, approach);
        } else if (stage == 3) {
            s.m_128356_("StoryNext", now + 50L);
            crawl(p);
        } else {
            s.m_128356_("StoryNext", now + 200L);
            int word = stage - 4;
            NightmareNetwork.send(p, 6, 190, word,
                    returning ? NightmareDialogue.reentryStory(word, s.m_128451_("AbandonedAt")) : NightmareDialogue.story(word, p.m_217043_()));
        }
    }

    public static boolean spawnWatcher(ServerPlayer p, boolean behind) {
        // Returns false without spawning if the player is not eligible or already has a live
        // nightmare in their current level.
        if (!eligible(p) || hasVisitor(p)) return false;
        ServerLevel l = p.m_284548_();
        // Flattens the look direction onto the horizontal plane, so the angles below ignore pitch.
        Vec3 look = p.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_();
        Vec3 best = null;
        double score = -1;
        for (int attempt = 0; attempt < 40; attempt++) {
            // A watcher behind the player is placed opposite the facing direction, within 0.6
            // radians either way, at 3 to 6 blocks. Any other watcher takes a random angle at 9 to
            // 21 blocks.
            double angle = behind
                    ? Math.atan2(-look.f_82481_, -look.f_82479_) + (p.m_217043_().m_188500_() - 0.5) * 1.2
                    : p.m_217043_().m_188500_() * Math.PI * 2.0;
            double distance = behind ? 3.0 + p.m_217043_().m_188500_() * 3.0 : 9.0 + p.m_217043_().m_188500_() * 12.0;
            BlockPos base = BlockPos.m_274561_(p.m_20185_() + Math.cos(angle) * distance, p.m_20186_(),
                    p.m_20189_() + Math.sin(angle) * distance);
            // Scans each column from 3 blocks above to 5 below. Failing checks continue downward,
            // and the first position that passes every check ends the column.
            for (int dy = 3; dy >= -5; dy--) {
                BlockPos pos = base.m_6630_(dy);
                if (!l.m_46805_(pos) || !l.m_6857_().m_61937_(pos) || !l.m_8055_(pos.m_7495_()).m_60783_(l, pos.m_7495_(), Direction.UP))
                    continue;
                Vec3 candidate = Vec3.m_82539_(pos);
                AABB box = new AABB(candidate.f_82479_ - 0.7, candidate.f_82480_, candidate.f_82481_ - 0.7,
                        candidate.f_82479_ + 0.7, candidate.f_82480_ + 2.95, candidate.f_82481_ + 0.7);
                // Requires a free box 1.4 blocks wide and 2.95 blocks tall at the spot, and
                // rejects it if the second box check passes.
                if (!l.m_45772_(box) || l.m_46855_(box)) continue;
                // Light is sampled at the block above the feet.
                int light = l.m_45524_(pos.m_7494_(), l.m_7445_());
                boolean head = visible(p, candidate.m_82520_(0, 2.6, 0));
                boolean body = visible(p, candidate.m_82520_(0, 0.7, 0));
                // A spot is only used if the player can see the watcher's head from their eyes.
                if (!head) continue;
                // Count horizontal directions with a solid block nearby to hide behind.
                int cover = 0;
                for (Direction direction : Direction.Plane.HORIZONTAL)
                    for (int reach = 1; reach <= 3; reach++) {
                        BlockPos edge = pos.m_5484_(direction, reach).m_7494_();
                        if (l.m_46805_(edge) && !l.m_8055_(edge).m_60812_(l, edge).m_83281_()) { cover++; break; }
                    }
                // A watcher in front is rejected when it would stand fully visible in light above
                // 7 with no cover at all.
                if (!behind && light > 7 && body && cover == 0) continue;
                // Rejects spots within 8 blocks of any other player who passes the m_5833_ check
                // (a squared distance of 64), so only the target sees the watcher.
                if (l.m_6907_().stream().anyMatch(other -> other != p && !other.m_5833_() && other.m_20238_(candidate) < 64)) continue;
                // A dot product above 0.94 means the head is within about 20 degrees of where the
                // player is looking. A watcher in front must stay outside that cone, so it appears
                // at the edge of view.
                if (!behind && p.m_20154_().m_82526_(candidate.m_82520_(0, 2.6, 0).m_82546_(p.m_146892_()).m_82541_()) > 0.94) continue;
                // A hidden body is worth 30, each covered side 5, and each level of darkness 0.2,
                // plus random jitter below 1. For example, hidden body, 2 covered sides and light
                // 4 give 30 + 10 + 2.2, about 42.
                double value = (body ? 0 : 30) + cover * 5 + (15 - light) * 0.2 + p.m_217043_().m_188500_();
                if (value > score) { score = value; best = candidate; }
                break;
            }
        }
        if (best == null) return false;
        return spawn(p, best, 0, behind) != null;
    }

    private static boolean visible(ServerPlayer p, Vec3 point) {
        // Casts a ray from the player's eyes against block colliders and ignores fluids. Only a
        // miss counts as visible.
        return p.m_9236_().m_45547_(new ClipContext(p.m_146892_(), point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p))
                .m_6662_() == HitResult.Type.MISS;
    }

    private static boolean hasVisitor(ServerPlayer p) {
        for (Entity e : p.m_284548_().m_8583_())
            if (e instanceof NightmareEntity n && !n.m_213877_() && p.m_20148_().equals(n.viewer())) return true;
        return false;
    }

    /**
     * Every spawn made by spawnWatcher uses mode 0, the mode that transformExisting searches for.
     * Returns null if the entity could not be created or added.
     */
    private static NightmareEntity spawn(ServerPlayer p, Vec3 pos, int mode, boolean behind) {
        NightmareEntity n = GeneratedMod.NIGHTMARE.get().m_20615_(p.m_284548_());
        if (n == null) return null;
        n.configure(p, mode, behind);
        // The yaw is the player's own yaw plus 180, so the watcher faces the opposite way from the
        // player.
        n.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, p.m_146908_() + 180, 0);
        return p.m_284548_().m_7967_(n) ? n : null;
    }

    /**
     * Chase is refused for players who pass the m_7500_ check. Watchers in mode 0 within 48 blocks
     * are tried first, nearest first; then visitors are asked to reveal with 2 for a chase or 1
     * otherwise. The first success stops the search.
     */
    public static boolean transformExisting(ServerPlayer p, boolean chase) {
        if (!eligible(p) || (chase && p.m_7500_())) return false;
        List<NightmareEntity> watchers = p.m_9236_().m_6443_(NightmareEntity.class,
                p.m_20191_().m_82400_(48.0), n -> n.mode() == 0 && p.m_20148_().equals(n.viewer()));
        watchers.sort(Comparator.comparingDouble(n -> n.m_20280_(p)));
        for (NightmareEntity n : watchers)
            if (n.transform(p, chase)) return true;
        List<NetshaVisitor> visitors = p.m_9236_().m_6443_(NetshaVisitor.class,
                p.m_20191_().m_82400_(48.0), Entity::m_6084_);
        visitors.sort(Comparator.comparingDouble(n -> n.m_20280_(p)));
        for (NetshaVisitor n : visitors)
            if (n.reveal(p, chase ? 2 : 1)) return true;
        return false;
    }

    private static void visitorChat(ServerPlayer p) {
        // Speaks only when a visitor that is alive, not form 6 and not flagged by m_5803_ is
        // within 40 blocks.
        if (p.m_9236_().m_6443_(NetshaVisitor.class, p.m_20191_().m_82400_(40.0),
                n -> n.form() != 6 && n.m_6084_() && !n.m_5803_()).isEmpty()) return;
        chat(p);
    }

    private static void chat(ServerPlayer p) {
        // NightmareDialogue.chat receives the live state compound, so it can base the line on
        // story progress.
        p.m_213846_(ModText.component("<Netsha> " + NightmareDialogue.chat(state(p), p.m_217043_())));
    }

    private static void crawl(ServerPlayer p) {
        // Picks a random point 5 blocks away at the player's height. Both sounds go only through
        // this player's connection, so other players nearby hear nothing.
        double angle = p.m_217043_().m_188500_() * Math.PI * 2;
        double x = p.m_20185_() + Math.cos(angle) * 5.0;
        double z = p.m_20189_() + Math.sin(angle) * 5.0;
        p.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(SoundEvents.f_12435_),
                SoundSource.HOSTILE, x, p.m_20186_(), z, 0.9F, 0.55F, p.m_217043_().m_188505_()));
        p.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(ModSounds.NETSHA_STEP.get()),
                SoundSource.HOSTILE, x, p.m_20186_(), z, 0.7F, 0.5F, p.m_217043_().m_188505_()));
    }

    private static void stare(ServerPlayer p) {
        // The stare lasts 100 ticks and catches mobs within 18 blocks, except nightmares and
        // special Netsha companions.
        long until = p.m_284548_().m_46467_() + 100L;
        for (Mob m : p.m_9236_().m_6443_(Mob.class, p.m_20191_().m_82400_(18.0),
                m -> !(m instanceof NightmareEntity) && !(m instanceof NetshaEntity n && LiberatedCompanion.special(n)))) {
            CompoundTag n = m.getPersistentData();
            // The old no-AI flag is saved only on the first stare. A second stare while one is
            // active would otherwise save the forced value and leave the mob frozen for good.
            if (!n.m_128441_("NetshaStareUntil")) n.m_128379_("NetshaStareNoAI", m.m_21525_());
            n.m_128356_("NetshaStareUntil", until);
            n.m_128362_("NetshaStarePlayer", p.m_20148_());
            m.m_21557_(true);
            m.m_21573_().m_26573_();
        }
    }

    public static boolean frozen(Mob m) {
        // Reports any mob that still carries a stare key on the server, even after the stare time
        // has passed, until mobTick clears the key.
        return !m.m_9236_().f_46443_ && m.getPersistentData().m_128441_("NetshaStareUntil");
    }

    @SubscribeEvent public static void mobTick(LivingEvent.LivingTickEvent e) {
        if (!(e.getEntity() instanceof Mob m) || !(m.m_9236_() instanceof ServerLevel l)) return;
        CompoundTag n = m.getPersistentData();
        if (!n.m_128441_("NetshaStareUntil")) return;
        Player p = n.m_128403_("NetshaStarePlayer") ? l.m_46003_(n.m_128342_("NetshaStarePlayer")) : null;
        // The hold lasts only while time remains, the player is online and alive, that player's
        // curse is still on, the server is not fully defeated and the mob is outside the boss
        // realm.
        if (l.m_46467_() < n.m_128454_("NetshaStareUntil") && p != null && p.m_6084_()
                && !(p instanceof ServerPlayer player && curseEnded(player))
                && !defeated(l.m_7654_()) && !l.m_46472_().equals(RealmTravel.BOSS)) {
            m.m_21573_().m_26573_();
            m.m_20256_(Vec3.f_82478_);
            m.m_21570_(0.0F);
            m.m_21564_(0.0F);
            Vec3 d = p.m_146892_().m_82546_(m.m_146892_());
            // Subtracting 90 degrees turns the atan2 angle into the game's yaw, where 0 faces +z.
            // For example, d = (0, y, 5) gives atan2(5, 0) = 90, and 90 − 90 = 0.
            float yaw = (float) (Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0);
            m.m_146922_(yaw);
            m.f_20883_ = yaw;
            m.f_20885_ = yaw;
            m.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, d.m_165924_())));
            // Cancelling, where the event allows it, skips the rest of the living tick, so the mob
            // cannot move on its own.
            if (e.isCancelable()) e.setCanceled(true);
            return;
        }
        // Stare is over: restore the mob's previous AI state.
        m.m_21557_(n.m_128471_("NetshaStareNoAI"));
        n.m_128473_("NetshaStareUntil");
        n.m_128473_("NetshaStareNoAI");
        n.m_128473_("NetshaStarePlayer");
    }

    // Replaces a block until the given game time, remembering the original state so it can be restored.
    private static void temporary(ServerLevel l, BlockPos pos, BlockState replacement, long until) {
        Data d = data(l);
        BlockPos key = pos.m_7949_();
        Temporary old = d.temporary.get(key);
        // If the block no longer shows the recorded replacement, something else changed it. The
        // old record is dropped and the block's current state becomes the new original.
        if (old != null && !l.m_8055_(key).equals(old.replacement)) {
            d.temporary.remove(key);
            old = null;
        }
        // Otherwise the first original is kept, so renewing a bridge step after step still
        // restores the block that was there before the first swap.
        d.temporary.put(key, new Temporary(old == null ? l.m_8055_(key) : old.original, replacement, until));
        l.m_7731_(key, replacement, 3);
        d.m_77762_();
    }

    public static void bridge(ServerLevel l, NightmareEntity n, Vec3 step) {
        // The nightmare proceeds only when the feet position one step ahead has an empty m_6425_
        // state.
        BlockPos feet = BlockPos.m_274446_(n.m_20182_().m_82549_(step));
        if (!l.m_6425_(feet).m_76178_()) return;
        BlockPos floor = feet.m_7495_();
        // Every loaded cell in the 3×3 floor below that has a non-empty m_6425_ state, or is
        // already bridge, becomes bridge for 60 ticks. Each step renews the expiry.
        for (BlockPos pos : BlockPos.m_121940_(floor.m_7918_(-1, 0, -1), floor.m_7918_(1, 0, 1)))
            if (l.m_46805_(pos) && (!l.m_6425_(pos).m_76178_() || l.m_8055_(pos).m_60713_(BLACK_BRIDGE.get())))
                temporary(l, pos, BLACK_BRIDGE.get().m_49966_(), l.m_46467_() + 60L);
    }

    private static void extinguish(ServerPlayer p) {
        int changed = 0;
        ServerLevel l = p.m_284548_();
        // Searches a box 17 wide, 8 high and 17 deep around the player's feet, and stops after 8
        // of the four listed block types have been changed.
        for (BlockPos pos : BlockPos.m_121940_(p.m_20183_().m_7918_(-8, -3, -8), p.m_20183_().m_7918_(8, 4, 8))) {
            if (!l.m_46805_(pos)) continue;
            BlockState s = l.m_8055_(pos);
            Block b = s.m_60734_();
            if (b != Blocks.f_50081_ && b != Blocks.f_50082_ && b != Blocks.f_50139_ && b != Blocks.f_50140_) continue;
            // Each block changed here is restored by serverTick after 160 ticks.
            temporary(l, pos, Blocks.f_50016_.m_49966_(), l.m_46467_() + 160L);
            if (++changed >= 8) break;
        }
        if (changed > 0) p.m_6330_(SoundEvents.f_11937_, SoundSource.BLOCKS, 0.4F, 0.65F);
    }

    @SubscribeEvent public static void serverTick(TickEvent.ServerTickEvent e) {
        // Runs every tenth server tick. Once every online player is defeated, every temporary
        // block is restored at once, whatever its expiry.
        if (e.phase != TickEvent.Phase.END || e.getServer().m_129921_() % 10 != 0) return;
        boolean done = defeated(e.getServer());
        for (ServerLevel l : e.getServer().m_129785_()) {
            Data d = data(l);
            Iterator<Map.Entry<BlockPos, Temporary>> it = d.temporary.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<BlockPos, Temporary> entry = it.next();
                BlockPos pos = entry.getKey();
                Temporary t = entry.getValue();
                // Entries in unloaded chunks are kept and retried once they load.
                if (!l.m_46805_(pos)) continue;
                // Keep the block while it has not expired, or while a chasing nightmare still stands on the bridge.
                if (!done && l.m_46467_() < t.until || !done && t.replacement.m_60713_(BLACK_BRIDGE.get())
                        && !l.m_6443_(NightmareEntity.class, new AABB(pos).m_82377_(0.1, 1, 0.1), n -> n.mode() == 2).isEmpty())
                    continue;
                // The original is put back only if the world still shows the replacement.
                // Otherwise the entry is just dropped, so a block changed by someone else stays as
                // it is.
                if (l.m_8055_(pos).equals(t.replacement)) l.m_7731_(pos, t.original, 3);
                it.remove();
                d.m_77762_();
            }
        }
    }

    @SubscribeEvent public static void commands(RegisterCommandsEvent e) {
        // Subcommands need permission level 2 and act on the player who runs the command.
        var root = Commands.m_82127_("netsha_nightmare").requires(s -> s.m_6761_(2));
        for (String name : List.of("watch", "behind", "chase", "silence", "stare", "crawl", "torch", "chat", "glitch", "blackout", "thorns", "clear"))
            root.then(Commands.m_82127_(name).executes(c -> {
                ServerPlayer p = c.getSource().m_81375_();
                // clear always works, even for players who are not eligible. Every other
                // subcommand first needs eligible(p).
                if (name.equals("clear")) { clear(p); return 1; }
                if (!eligible(p)) { c.getSource().m_81352_(ModText.component("当前已终结噩梦、位于高墙维度，或玩家状态不允许触发。")); return 0; }
                switch (name) {
                    case "watch" -> { if (!spawnWatcher(p, false)) { c.getSource().m_81352_(ModText.component("附近没有合适的偏僻遮蔽位置，或已有幻影。")); return 0; } }
                    case "behind" -> { if (!spawnWatcher(p, true)) return 0; }
                    case "chase" -> { if (!transformExisting(p, true)) { c.getSource().m_81352_(ModText.component("需要附近已有偷窥型、背后型或假玩家；追杀还要求玩家处于生存或冒险模式。")); return 0; } }
                    case "silence" -> effect(p, 2, 100);
                    case "stare" -> stare(p);
                    case "crawl" -> crawl(p);
                    case "torch" -> extinguish(p);
                    case "chat" -> chat(p);
                    case "glitch" -> effect(p, 3, 80);
                    case "blackout" -> effect(p, 4, 100);
                    case "thorns" -> NightmareNetwork.send(p, 5, 140, 2, "");
                    default -> { }
                }
                // Returns 1 for success; failures return 0 above, some with an error message.
                return 1;
            }));
        HiddenCommands.register(e.getDispatcher(), root);
    }

    /**
     * Lowest priority makes this run after handlers of higher priority.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void death(LivingDeathEvent e) {
        if (!(e.getEntity().m_9236_() instanceof ServerLevel l)) return;
        if (e.getEntity() instanceof ServerPlayer p) {
            // Records whether the player died inside the boss realm; respawn clears the flag
            // again.
            state(p).m_128379_("DiedInside", l.m_46472_().equals(RealmTravel.BOSS));
            clear(p);
        }
    }

    static void bossVictory(NetshaEntity boss, DamageSource source) {
        // The NormalVictoryCommitted flag is set before any reward, so a second call for the same
        // boss returns here and nothing is credited twice.
        if (!(boss.m_9236_() instanceof ServerLevel l) || boss.friendly() || !boss.getPersistentData().m_128471_("NetshaFormalBoss") || boss.getPersistentData().m_128471_("NetshaFinalDeparture") || boss.getPersistentData().m_128471_("NormalVictoryCommitted")) return;
        boss.getPersistentData().m_128379_("NormalVictoryCommitted", true);
        LivingEntity credit = boss.m_21232_();
        // The player behind the damage is preferred, then the entity that the boss credits with
        // the kill. The seed drops only for a player kill of a boss that is not twisted.
        ServerPlayer killer = source.m_7639_() instanceof ServerPlayer sourcePlayer ? sourcePlayer
                : credit instanceof ServerPlayer creditPlayer ? creditPlayer : null;
        if (killer != null && !boss.twisted()) boss.m_19983_(new ItemStack(GeneratedMod.OATH_SEED.get()));
        // The killer and every nearby player who entered the arena share the victory.
        for (ServerPlayer p : l.m_7654_().m_6846_().m_11314_())
            if (p == killer || (p.m_9236_() == l && boss.m_20280_(p) < 16_384 && state(p).m_128471_("Entered"))) {
                state(p).m_128379_("BossDefeated", true);
                data(p.f_8924_.m_129783_()).victors.add(p.m_20148_());
                data(p.f_8924_.m_129783_()).m_77762_();
                VisitorEvents.clearFor(p);
                clear(p);
                // The ending_slain advancement is withheld when the boss was awakened.
                if (!boss.awakened()) award(p, "ending_slain");
            }
        // Clears the realm's spawned flag and marks the data as changed, so a boss can be spawned
        // again.
        RealmTravel.data(l).bossSpawned = false;
        RealmTravel.data(l).m_77762_();
    }
}
