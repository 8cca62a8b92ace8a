/*
 * Records sounds and attack events on the server in two bounded, short-lived queues. On periodic
 * server ticks it sends each player the nearest recorded sounds that are within range but have a
 * block between them and the player. The sound, attack, spawn and explosion handlers append to the
 * static SOUNDS and ATTACK_HINTS deques, and a hint marks sounds recorded near it shortly
 * afterwards as attacks. The tick handler refreshes the cached config, prunes expired entries, and
 * then builds and sends one list per player through SoundNetwork. All state is static and is
 * cleared when the server stops.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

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
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;

public final class ServerSoundTracker {

    /**
     * Caps on both queues. When a queue is full, its oldest entry is removed before a new one is
     * appended, so memory stays bounded even between prunes.
     */
    private static final int MAX_TRACKED_SOUNDS = 512;
    private static final int MAX_ATTACK_HINTS = 256;
    private static final Deque<TrackedSound> SOUNDS = new ArrayDeque<>(MAX_TRACKED_SOUNDS);
    private static final Deque<AttackHint> ATTACK_HINTS = new ArrayDeque<>(MAX_ATTACK_HINTS);

    /**
     * Lifetimes in ticks. A sound is dropped once it is more than 10 ticks older than the newest
     * level tick, and a hint is dropped once it is more than 8 ticks old.
     */
    private static final long SOUND_LIFETIME_TICKS = 10;
    private static final long ATTACK_HINT_LIFETIME_TICKS = 8;
    /**
     * Cached copies of SoundConfig values. These defaults match the spec defaults and apply until
     * the first server tick loads the real values.
     */
    private static int detectionRange = 50;
    private static int sneakingRange = 30;
    private static int maxSources = 8;
    private static int refreshInterval = 2;
    /**
     * Long.MIN_VALUE never equals a real tick, so the first refreshConfig call always loads the
     * config.
     */
    private static long cachedConfigTick = Long.MIN_VALUE;

    private ServerSoundTracker() {
    }

    @SubscribeEvent
    public static void onSoundAtPosition(PlayLevelSoundEvent.AtPosition event) {
        var level = event.getLevel();
        // Returns early when level.m_5776_() is true or when the category is one that
        // ignoredSource excludes. Position sounds carry no entity, so their recorded position
        // never moves.
        if (level.m_5776_() || ignoredSource(event.getSource())) {
            return;
        }

        addSound(level, event.getPosition(), null, soundPath(event.getSound()), level.m_46467_());
    }

    @SubscribeEvent
    public static void onSoundAtEntity(PlayLevelSoundEvent.AtEntity event) {
        var entity = event.getEntity();
        var level = entity.m_9236_();
        if (level.m_5776_() || ignoredSource(event.getSource())) {
            return;
        }

        // Entity sounds keep the entity id, so resolvePosition can later follow the entity as it
        // moves.
        addSound(level, entity.m_20182_(), entity, soundPath(event.getSound()), level.m_46467_());
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        var target = event.getEntity();
        if (target.m_9236_().m_5776_()) {
            return;
        }

        DamageSource source = event.getSource();
        Entity attacker = source.m_7639_();
        // When there is no m_7639_() entity, the hint is placed at the target and its id becomes
        // 0.
        Vec3 position = attacker == null ? target.m_20182_() : attacker.m_20182_();
        addAttackHint(target.m_9236_(), position, attacker, target.m_9236_().m_46467_());
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        var level = event.getLevel();
        // Entities with loadedFromDisk() true are skipped, so only newly spawned projectiles mark
        // their owner.
        if (level.m_5776_() || event.loadedFromDisk()) {
            return;
        }

        Entity entity = event.getEntity();
        Entity owner = projectileOwner(entity);
        // The hint is added before the sound so that addSound finds it and flags the launch sound
        // as an attack. Both use the owner's position, not the projectile's.
        if (owner != null && owner != entity) {
            long tick = level.m_46467_();
            Vec3 position = owner.m_20182_();
            addAttackHint(level, position, owner, tick);
            addSound(level, position, owner, "entity_launch", tick);
        }
    }

    @SubscribeEvent
    public static void onExplosionStart(ExplosionEvent.Start event) {
        var level = event.getLevel();
        if (level.m_5776_()) {
            return;
        }

        // Same hint-then-sound order as for projectiles. A null exploder gives entity id 0.
        addAttackHint(level, event.getExplosion().getPosition(), event.getExplosion().getExploder(), level.m_46467_());
        addSound(level, event.getExplosion().getPosition(), event.getExplosion().getExploder(), "explosion", level.m_46467_());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        SOUNDS.clear();
        ATTACK_HINTS.clear();
        // Resetting the sentinel forces a config reload on the next server run.
        cachedConfigTick = Long.MIN_VALUE;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both phases, so work is done only at END on the server side.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) {
            return;
        }

        refreshConfig(event.getServer().m_129921_());
        prune(event.getServer().m_129785_());
        for (var level : event.getServer().m_129785_()) {
            // A level is skipped unless its tick is a multiple of refreshInterval. With an
            // interval of 2, a level at tick 101 sends nothing, and at tick 102 each of its
            // players gets a packet, even an empty one.
            if (level.m_46467_() % refreshInterval != 0) {
                continue;
            }

            for (ServerPlayer player : ((ServerLevel) level).m_6907_()) {
                List<SoundWave> waves = visibleSounds(player);
                SoundNetwork.sendToPlayer(player, new SoundWavePacket(waves));
            }
        }
    }

    private static void addSound(
            net.minecraft.world.level.Level level,
            Vec3 position,
            Entity source,
            String soundId,
            long tick
    ) {
        // A sound counts as sneaking only when it has a source entity whose m_6047_() is true. An
        // id of 0 means there is no entity.
        boolean sneaking = source != null && source.m_6047_();
        // A sound is flagged as an attack either by its name or by a matching hint from
        // hasRecentAttackHint.
        boolean attack = isAttackSound(soundId) || hasRecentAttackHint(level.m_46472_(), position, tick);
        int entityId = source == null ? 0 : source.m_19879_();

        if (SOUNDS.size() >= MAX_TRACKED_SOUNDS) {
            SOUNDS.removeFirst();
        }
        SOUNDS.addLast(new TrackedSound(level.m_46472_(), position, entityId, sneaking, attack, tick));
    }

    private static void addAttackHint(net.minecraft.world.level.Level level, Vec3 position, Entity source, long createdAt) {
        int entityId = source == null ? 0 : source.m_19879_();
        if (ATTACK_HINTS.size() >= MAX_ATTACK_HINTS) {
            ATTACK_HINTS.removeFirst();
        }
        ATTACK_HINTS.addLast(new AttackHint(level.m_46472_(), position, entityId, createdAt));
    }

    private static Entity projectileOwner(Entity entity) {
        if (entity instanceof Projectile projectile) {
            return projectile.m_19749_();
        }
        if (entity instanceof TraceableEntity traceable) {
            return traceable.m_19749_();
        }
        return null;
    }

    private static List<SoundWave> visibleSounds(ServerPlayer player) {
        player.m_9236_().m_46467_();
        double defaultRange = detectionRange;

        List<SoundWave> visible = new ArrayList<>();
        for (TrackedSound sound : SOUNDS) {
            // Only sounds from the player's own dimension are considered.
            if (!sound.dimension().equals(player.m_9236_().m_46472_())) {
                continue;
            }

            Vec3 position = resolvePosition(player.m_9236_(), sound);
            // Range checks compare squared distances to avoid a square root. A sneaking sound 31
            // blocks away gives 961, which is more than 30 squared (900), so it is dropped.
            double range = sound.sneaking() ? sneakingRange : defaultRange;
            double distanceSquared = player.m_20182_().m_82557_(position);
            if (distanceSquared > range * range) {
                continue;
            }
            // only sounds hidden behind blocks are reported
            if (!isOccluded(player, position)) {
                continue;
            }

            // The square root is taken only for sounds that pass both the range check and the
            // occlusion check.
            double distance = Math.sqrt(distanceSquared);
            visible.add(new SoundWave(
                    sound.dimension(),
                    position,
                    sound.sourceEntityId(),
                    (float) distance,
                    sound.attack(),
                    sound.sneaking(),
                    sound.createdAt()
            ));
        }

        // The list is sorted nearest first and trimmed. With 12 candidates and maxSources 8, the 8
        // closest are kept. List.copyOf returns an unmodifiable list that does not depend on the
        // sublist view.
        visible.sort(Comparator.comparingDouble(SoundWave::distance));
        int limit = Math.min(maxSources, visible.size());
        return List.copyOf(visible.subList(0, limit));
    }

    private static void refreshConfig(long serverTick) {
        // Config is read at most once per distinct m_129921_() value.
        if (cachedConfigTick == serverTick) {
            return;
        }
        cachedConfigTick = serverTick;
        detectionRange = SoundConfig.DETECTION_RANGE.get();
        sneakingRange = SoundConfig.SNEAKING_RANGE.get();
        // Both values are clamped to at least 1, so the subList limit and the modulo divisor in
        // onServerTick never become zero.
        maxSources = Math.max(1, SoundConfig.MAX_SOURCES.get());
        refreshInterval = Math.max(1, SoundConfig.REFRESH_INTERVAL.get());
    }

    private static Vec3 resolvePosition(net.minecraft.world.level.Level level, TrackedSound sound) {
        // An id of 0 means no entity. Otherwise the entity is looked up by id, and the recorded
        // position is used when the lookup returns null or m_213877_() is true.
        if (sound.sourceEntityId() != 0) {
            Entity source = level.m_6815_(sound.sourceEntityId());
            if (source != null && !source.m_213877_()) {
                return source.m_20182_();
            }
        }
        return sound.position();
    }

    private static boolean isOccluded(ServerPlayer player, Vec3 position) {
        // Casts a ray from player.m_146892_() to the sound position using block collider shapes
        // and ignoring fluids. A BLOCK hit means something solid lies in between.
        HitResult result = player.m_9236_().m_45547_(new ClipContext(
                player.m_146892_(),
                position,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        return result.m_6662_() == HitResult.Type.BLOCK;
    }

    private static void prune(Iterable<? extends net.minecraft.world.level.Level> levels) {
        // "now" is the largest tick across all levels, starting from 0. At now = 100, sounds
        // created before tick 90 are removed, and hints with createdAt + 8 < 100, that is, created
        // before tick 92, are removed.
        long now = 0;
        for (var level : levels) {
            now = Math.max(now, level.m_46467_());
        }
        long cutoff = now - SOUND_LIFETIME_TICKS;
        long currentTime = now;
        SOUNDS.removeIf(sound -> sound.createdAt() < cutoff);
        ATTACK_HINTS.removeIf(hint -> hint.createdAt() + ATTACK_HINT_LIFETIME_TICKS < currentTime);
    }

    private static boolean hasRecentAttackHint(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension, Vec3 position, long now) {
        for (AttackHint hint : ATTACK_HINTS) {
            // A hint matches when it is in the same dimension, at most 8 ticks old and at most 3
            // blocks away (squared distance 9 or less). A hint from tick 100 can still mark a
            // sound recorded at tick 108.
            if (!hint.dimension().equals(dimension) || hint.createdAt() + ATTACK_HINT_LIFETIME_TICKS < now) {
                continue;
            }
            if (hint.position().m_82557_(position) <= 9.0) {
                return true;
            }
        }
        return false;
    }

    private static boolean ignoredSource(SoundSource source) {
        // Sounds in these four categories are never tracked.
        return source == SoundSource.MASTER
            || source == SoundSource.MUSIC
            || source == SoundSource.RECORDS
            || source == SoundSource.BLOCKS;
    }

    private static boolean isAttackSound(String soundId) {
        // Matching works on lower-cased substrings, so a path such as "entity.arrow.shoot"
        // matches, and so does any path that contains "hit" anywhere.
        String id = soundId.toLowerCase(Locale.ROOT);
        return id.contains("attack")
            || id.contains("shoot")
            || id.contains("arrow")
            || id.contains("crossbow")
            || id.contains("trident")
            || id.contains("sword")
            || id.contains("explode")
            || id.contains("explosion")
            || id.contains("hit")
            || id.contains("hurt");
    }

    private static String soundPath(Holder<?> sound) {
        // Returns the key's path, or an empty string when the holder has no key. An empty string
        // matches none of the attack words.
        return sound.m_203543_().map(key -> key.m_135782_().m_135815_()).orElse("");
    }

    /**
     * A recorded sound. sourceEntityId is 0 when there is no entity, and createdAt is the tick
     * used for pruning.
     */
    private record TrackedSound(
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension,
            Vec3 position,
            int sourceEntityId,
            boolean sneaking,
            boolean attack,
            long createdAt
    ) {
    }

    /**
     * A recent attack near a position. Matching reads only its dimension, position and createdAt.
     */
    private record AttackHint(
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension,
            Vec3 position,
            int sourceEntityId,
            long createdAt
    ) {
    }
}
