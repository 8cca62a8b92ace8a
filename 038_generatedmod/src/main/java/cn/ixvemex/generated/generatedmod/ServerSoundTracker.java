/*
 * Records sounds and attack hints from server-side Forge events into bounded FIFO deques, oldest
 * first. Each server tick, it reloads config, prunes entries by age and, every refreshInterval
 * ticks of each level, builds every player's list of in-range, unoccluded sounds, nearest first. A
 * SoundWavePacket goes out only when a hash of that list plus the nametag rule differs from the
 * last hash sent to that player. All state is static and shared across levels and players, and
 * onServerStopping clears it.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

public final class ServerSoundTracker {
    private static final int MAX_TRACKED_SOUNDS = 512;
    private static final int MAX_ATTACK_HINTS = 256;
    private static final int ATTACK_SOUND_CACHE_LIMIT = 512;
    /**
     * This caps raycasts per player per refresh, whether or not the candidates turn out visible.
     */
    private static final int MAX_OCCLUSION_RAYCASTS = 24;
    private static final Deque<TrackedSound> SOUNDS = new ArrayDeque<>(MAX_TRACKED_SOUNDS);
    private static final Deque<AttackHint> ATTACK_HINTS = new ArrayDeque<>(MAX_ATTACK_HINTS);
    /**
     * Caches the attack classification of each sound path; it is emptied wholesale once it reaches
     * ATTACK_SOUND_CACHE_LIMIT.
     */
    private static final Map<String, Boolean> ATTACK_SOUND_CACHE = new HashMap<>();
    /**
     * Maps a player UUID to the signature of the last packet sent. The entry is dropped on logout,
     * so a returning player gets a fresh packet.
     */
    private static final Map<UUID, Long> LAST_SENT = new HashMap<>();
    /**
     * These two scratch lists are reused across calls to avoid allocation; visibleSounds clears
     * them before and after use.
     */
    private static final List<Candidate> CANDIDATE_BUFFER = new ArrayList<>(MAX_TRACKED_SOUNDS);
    private static final List<SoundWave> VISIBLE_BUFFER = new ArrayList<>(64);
    private static final long SOUND_LIFETIME_TICKS = 10L;
    private static final long ATTACK_HINT_LIFETIME_TICKS = 8L;
    /**
     * These defaults apply only until the first refreshConfig replaces them from SoundConfig.
     */
    private static int detectionRange = 50;
    private static int sneakingRange = 30;
    private static int maxSources = 8;
    private static int refreshInterval = 2;
    /**
     * The Long.MIN_VALUE sentinel makes the first tick after startup, or after a stop, reread the
     * config.
     */
    private static long cachedConfigTick = Long.MIN_VALUE;

    private ServerSoundTracker() {
    }

    @SubscribeEvent
    public static void onSoundAtPosition(PlayLevelSoundEvent.AtPosition event) {
        Level level = event.getLevel();
        if (level.m_5776_() || ignoredSource(event.getSource())) {
            return;
        }
        // Sounds with no entity store source id 0 and are never counted as sneaking.
        addSound(level, event.getPosition(), null, soundPath(event.getSound()), level.m_46467_());
    }

    @SubscribeEvent
    public static void onSoundAtEntity(PlayLevelSoundEvent.AtEntity event) {
        Entity entity = event.getEntity();
        Level level = entity.m_9236_();
        if (level.m_5776_() || ignoredSource(event.getSource())) {
            return;
        }
        // The position stored here is only a fallback; resolvePosition follows the entity while it
        // still exists.
        addSound(level, entity.m_20182_(), entity, soundPath(event.getSound()), level.m_46467_());
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) {
            return;
        }

        DamageSource damageSource = event.getSource();
        Entity attacker = damageSource.m_7639_();
        // The hint uses the attacker's position when there is one, so sounds made near the
        // attacker can be flagged as attacks.
        Vec3 position = attacker == null ? victim.m_20182_() : attacker.m_20182_();
        addAttackHint(victim.m_9236_(), position, attacker, victim.m_9236_().m_46467_());
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Level level = event.getLevel();
        // Entities loaded from disk are skipped, so only freshly spawned projectiles count.
        if (level.m_5776_() || event.loadedFromDisk()) {
            return;
        }

        Entity spawned = event.getEntity();
        Entity owner = projectileOwner(spawned);
        if (owner == null || owner == spawned) {
            return;
        }

        long now = level.m_46467_();
        Vec3 position = owner.m_20182_();
        // The hint is added before the sound, so addSound finds it at distance 0 and flags
        // entity_launch as an attack even though none of the path keywords match.
        addAttackHint(level, position, owner, now);
        addSound(level, position, owner, "entity_launch", now);
    }

    @SubscribeEvent
    public static void onExplosionStart(ExplosionEvent.Start event) {
        Level level = event.getLevel();
        if (level.m_5776_()) {
            return;
        }

        addAttackHint(level, event.getExplosion().getPosition(), event.getExplosion().getExploder(), level.m_46467_());
        // A null exploder gives source id 0. The explosion path already matches a keyword, so this
        // sound is always flagged as an attack.
        addSound(level, event.getExplosion().getPosition(), event.getExplosion().getExploder(), "explosion", level.m_46467_());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        SOUNDS.clear();
        ATTACK_HINTS.clear();
        LAST_SENT.clear();
        ATTACK_SOUND_CACHE.clear();
        // Resetting the sentinel forces the next server to read its config fresh.
        cachedConfigTick = Long.MIN_VALUE;
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_SENT.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) {
            return;
        }

        refreshConfig(event.getServer().m_129921_());
        prune(event.getServer().m_129785_());
        // The game rule is read once per tick and shared by every player's signature.
        boolean nametagVisible = NametagControl.readServerValue(event.getServer());

        for (Level level : event.getServer().m_129785_()) {
            // Each level is gated on its own m_46467_ value. With an interval of 2, levels on odd
            // ticks are skipped.
            if (level.m_46467_() % refreshInterval != 0L) {
                continue;
            }

            for (ServerPlayer player : ((ServerLevel) level).m_6907_()) {
                List<SoundWave> visible = visibleSounds(player);
                long signature = signatureOf(visible, nametagVisible);
                Long cached = LAST_SENT.get(player.m_20148_());
                // Only send when the visible set has changed since the last packet
                if (cached != null && cached == signature) {
                    continue;
                }

                LAST_SENT.put(player.m_20148_(), signature);
                // A player with no cached entry always gets a packet, even when the list is empty.
                SoundNetwork.sendToPlayer(player, new SoundWavePacket(visible, nametagVisible));
            }
        }
    }

    private static void addSound(Level level, Vec3 position, Entity source, String path, long now) {
        boolean sneaking = source != null && source.m_6047_();
        // A sound counts as an attack if its path matches a keyword, or if a hint in the same
        // dimension lies within 3 units (squared 9) and is no older than 8 ticks.
        boolean attack = isAttackSound(path) || hasRecentAttackHint(level.m_46472_(), position, now);
        int sourceEntityId = source == null ? 0 : source.m_19879_();

        // At capacity the oldest entry is evicted, so a burst of sounds can push out ones that
        // have not yet expired.
        if (SOUNDS.size() >= MAX_TRACKED_SOUNDS) {
            SOUNDS.removeFirst();
        }
        SOUNDS.addLast(new TrackedSound(level.m_46472_(), position, sourceEntityId, sneaking, attack, now));
    }

    private static void addAttackHint(Level level, Vec3 position, Entity source, long now) {
        int sourceEntityId = source == null ? 0 : source.m_19879_();
        if (ATTACK_HINTS.size() >= MAX_ATTACK_HINTS) {
            ATTACK_HINTS.removeFirst();
        }
        ATTACK_HINTS.addLast(new AttackHint(level.m_46472_(), position, sourceEntityId, now));
    }

    private static Entity projectileOwner(Entity entity) {
        // The Projectile check runs before the TraceableEntity check; anything else has no owner.
        if (entity instanceof Projectile projectile) {
            return projectile.m_19749_();
        }
        if (entity instanceof TraceableEntity traceable) {
            return traceable.m_19749_();
        }
        return null;
    }

    private static List<SoundWave> visibleSounds(ServerPlayer player) {
        if (SOUNDS.isEmpty()) {
            return List.of();
        }

        double maxRange = detectionRange;
        Vec3 playerPos = player.m_20182_();
        ResourceKey<Level> playerDimension = player.m_9236_().m_46472_();

        CANDIDATE_BUFFER.clear();
        for (TrackedSound sound : SOUNDS) {
            if (!sound.dimension().equals(playerDimension)) {
                continue;
            }

            Vec3 position = resolvePosition(player.m_9236_(), sound);
            // Sneaking sounds use sneakingRange and others use detectionRange. With the defaults,
            // squared limits of 900 and 2500 are compared against the squared distance.
            double range = sound.sneaking() ? sneakingRange : maxRange;
            double distanceSquared = playerPos.m_82557_(position);
            if (distanceSquared > range * range) {
                continue;
            }

            CANDIDATE_BUFFER.add(new Candidate(sound, position, distanceSquared));
        }

        if (CANDIDATE_BUFFER.isEmpty()) {
            return List.of();
        }

        // Candidates are sorted nearest first, so the caps below keep the closest sounds, and the
        // signature sees them in a stable order.
        CANDIDATE_BUFFER.sort(Comparator.comparingDouble(Candidate::distanceSquared));
        VISIBLE_BUFFER.clear();
        int raycasts = 0;
        for (Candidate candidate : CANDIDATE_BUFFER) {
            // Occluded candidates still use up a raycast. If the 24 nearest are all blocked, the
            // result is empty even when farther sounds are clear.
            if (VISIBLE_BUFFER.size() >= maxSources || raycasts >= MAX_OCCLUSION_RAYCASTS) {
                break;
            }
            raycasts++;
            if (isOccluded(player, candidate.position())) {
                continue;
            }

            TrackedSound sound = candidate.sound();
            VISIBLE_BUFFER.add(new SoundWave(
                    sound.dimension(),
                    candidate.position(),
                    sound.sourceEntityId(),
                    (float) Math.sqrt(candidate.distanceSquared()),
                    sound.attack(),
                    sound.sneaking(),
                    sound.createdAt()));
        }

        // The result is copied before the buffers are cleared, so the packet holds its own list.
        List<SoundWave> result = List.copyOf(VISIBLE_BUFFER);
        CANDIDATE_BUFFER.clear();
        VISIBLE_BUFFER.clear();
        return result;
    }

    /**
     * The seed folds in the nametag flag, the list size and every field of each wave. A player's
     * movement changes the float distance bits, and a newer createdAt changes the hash, so either
     * one triggers a resend.
     */
    private static long signatureOf(List<SoundWave> waves, boolean nametagVisible) {
        long hash = 0x9E3779B97F4A7C15L ^ (nametagVisible ? 1L : 0L);
        hash = combine(hash, waves.size());
        for (SoundWave wave : waves) {
            hash = combine(hash, wave.dimension().m_135782_().hashCode());
            hash = combine(hash, wave.sourceEntityId());
            hash = combine(hash, Double.doubleToLongBits(wave.position().f_82479_));
            hash = combine(hash, Double.doubleToLongBits(wave.position().f_82480_));
            hash = combine(hash, Double.doubleToLongBits(wave.position().f_82481_));
            hash = combine(hash, Float.floatToIntBits(wave.distance()));
            hash = combine(hash, wave.attack() ? 11L : 17L);
            hash = combine(hash, wave.sneaking() ? 23L : 29L);
            hash = combine(hash, wave.createdAt());
        }
        return hash;
    }

    private static long combine(long hash, long value) {
        // The hash is rotated by 27 and multiplied, the value is multiplied and added, and the
        // high bits are xor-shifted down to spread them into the low bits.
        long mixed = Long.rotateLeft(hash, 27) * 4357703544722667091L + value * 2047365380309298741L;
        return mixed ^ (mixed >>> 31);
    }

    private static void refreshConfig(long serverTick) {
        // The config is read at most once per server tick.
        if (cachedConfigTick == serverTick) {
            return;
        }
        cachedConfigTick = serverTick;
        detectionRange = SoundConfig.DETECTION_RANGE.get();
        sneakingRange = SoundConfig.SNEAKING_RANGE.get();
        // Both values are clamped to at least 1: an interval of 0 would make the modulo in
        // onServerTick divide by zero.
        maxSources = Math.max(1, SoundConfig.MAX_SOURCES.get());
        refreshInterval = Math.max(1, SoundConfig.REFRESH_INTERVAL.get());
    }

    private static Vec3 resolvePosition(Level level, TrackedSound sound) {
        // Id 0 marks a sound with no source. A source that is missing or whose m_213877_ is true
        // falls back to the stored position.
        if (sound.sourceEntityId() != 0) {
            Entity source = level.m_6815_(sound.sourceEntityId());
            if (source != null && !source.m_213877_()) {
                return source.m_20182_();
            }
        }
        return sound.position();
    }

    private static boolean isOccluded(ServerPlayer player, Vec3 position) {
        HitResult result = player.m_9236_().m_45547_(new ClipContext(
                player.m_146892_(),
                position,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        // Only a block hit counts as occlusion, tested against collider shapes with fluids
        // ignored.
        return result.m_6662_() == HitResult.Type.BLOCK;
    }

    private static void prune(Iterable<? extends Level> levels) {
        // The cutoff uses the latest time across all levels. With a latest of 100, sounds created
        // before 90 and hints created before 92 are removed.
        long latest = 0L;
        for (Level level : levels) {
            latest = Math.max(latest, level.m_46467_());
        }

        long cutoff = latest - SOUND_LIFETIME_TICKS;
        // Removal stops at the first entry that has not expired, relying on insertion order.
        while (!SOUNDS.isEmpty() && SOUNDS.peekFirst().createdAt() < cutoff) {
            SOUNDS.removeFirst();
        }

        long hintCutoff = latest - ATTACK_HINT_LIFETIME_TICKS;
        while (!ATTACK_HINTS.isEmpty() && ATTACK_HINTS.peekFirst().createdAt() < hintCutoff) {
            ATTACK_HINTS.removeFirst();
        }
    }

    private static boolean hasRecentAttackHint(ResourceKey<Level> dimension, Vec3 position, long now) {
        // Scans newest first and stops at the first hint older than 8 ticks relative to now.
        Iterator<AttackHint> descending = ATTACK_HINTS.descendingIterator();
        while (descending.hasNext()) {
            AttackHint hint = descending.next();
            if (hint.createdAt() + ATTACK_HINT_LIFETIME_TICKS < now) {
                break;
            }

            if (hint.dimension().equals(dimension) && hint.position().m_82557_(position) <= 9.0D) {
                return true;
            }
        }
        return false;
    }

    private static boolean ignoredSource(SoundSource source) {
        return source == SoundSource.MASTER
                || source == SoundSource.MUSIC
                || source == SoundSource.RECORDS
                || source == SoundSource.BLOCKS;
    }

    private static boolean isAttackSound(String path) {
        Boolean cached = ATTACK_SOUND_CACHE.get(path);
        if (cached != null) {
            return cached;
        }

        // Matching ignores case, but the cache is keyed by the original path. An empty path
        // matches no keyword and is classified as false.
        String id = path.toLowerCase(Locale.ROOT);
        boolean attack =
                id.contains("attack")
                        || id.contains("shoot")
                        || id.contains("arrow")
                        || id.contains("crossbow")
                        || id.contains("trident")
                        || id.contains("sword")
                        || id.contains("explode")
                        || id.contains("explosion")
                        || id.contains("hit")
                        || id.contains("hurt");
        if (ATTACK_SOUND_CACHE.size() >= ATTACK_SOUND_CACHE_LIMIT) {
            ATTACK_SOUND_CACHE.clear();
        }
        ATTACK_SOUND_CACHE.put(path, attack);
        return attack;
    }

    private static String soundPath(Holder<?> holder) {
        // Returns only the path of the holder's key, without its namespace, or an empty string
        // when the holder has no key.
        return holder.m_203543_()
                .map(key -> key.m_135782_().m_135815_())
                .orElse("");
    }

    private record TrackedSound(
            ResourceKey<Level> dimension,
            Vec3 position,
            int sourceEntityId,
            boolean sneaking,
            boolean attack,
            long createdAt) {
    }

    private record AttackHint(
            ResourceKey<Level> dimension,
            Vec3 position,
            int sourceEntityId,
            long createdAt) {
    }

    private record Candidate(
            TrackedSound sound,
            Vec3 position,
            double distanceSquared) {
    }
}
