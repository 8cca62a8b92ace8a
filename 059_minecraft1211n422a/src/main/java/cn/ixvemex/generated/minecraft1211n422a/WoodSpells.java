/*
 * Runs two nature spells on the server. The first lays three thorn vines on the ground behind the
 * caster, and each vine periodically strikes the nearest enemy near it. The second grows a large
 * tree of logs and leaves, sends expanding waves that strike enemies and bless the owner, and
 * slows creatures that cross its edge. Static collections hold every active vine, domain, domain
 * being restored and pending slow, and tickLevel advances them once per level per tick. Blocks a
 * domain replaces are recorded first, placed in small batches, and put back in batches after the
 * domain ends. The public parasite hooks add reaction damage, a stun chance and a low-health kill
 * to creatures a wave has marked.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class WoodSpells {
    private static final int VINE_COUNT = 3;
    private static final double VINE_LENGTH = 10.0D;
    /**
     * The vine lifetime in ticks, reported to the player as 900 / 20 = 45 seconds.
     */
    private static final int VINE_DURATION = 900;
    /**
     * The number of ticks between attack attempts by one vine, counted from the previous attempt.
     */
    private static final int VINE_ATTACK_INTERVAL = 18;
    private static final float VINE_DAMAGE = 10.0F;
    private static final double VINE_REACH = 3.4D;
    /**
     * The angle between neighbouring vines, so the three vines fan across 42 degrees in total.
     */
    private static final double VINE_SPREAD = Math.toRadians(21.0D);
    private static final double VINE_START_BACK = 1.2D;
    /**
     * Holds the vines of every player in every level, so each tick pass filters entries by level.
     */
    private static final List<ThornVine> VINES = new ArrayList<>();
    /**
     * The domain lifetime in ticks, reported as 90 seconds.
     */
    private static final int BANKAI_DURATION = 1_800;
    private static final double BANKAI_RADIUS = 32.0D;
    /**
     * A new wave starts every 64 ticks. At 0.33 blocks per tick, a wave needs ceil(32 / 0.33) = 97
     * ticks to reach the edge, so consecutive waves overlap.
     */
    private static final int WAVE_INTERVAL = 64;
    private static final double WAVE_SPEED = 0.32999999999999996D;
    private static final double WAVE_COST = 100.0D;
    private static final float WAVE_DAMAGE = 16.0F;
    /**
     * The number of ticks the parasite effect lasts when a wave applies it.
     */
    private static final int PARASITE_TICKS = 60;
    /**
     * The fraction of a reaction's damage that a parasite-marked target takes again, before spell
     * resistance.
     */
    private static final double PARASITE_RATIO = 0.55D;
    /**
     * The kill threshold as a fraction of max health. Targets with at most 200 max health use 15%,
     * and larger targets use 6%.
     */
    private static final double PARASITE_EXECUTE_LOW = 0.15D;
    private static final double PARASITE_EXECUTE_HIGH = 0.06D;
    private static final double PARASITE_STUN_CHANCE = 0.33D;
    private static final int PARASITE_STUN_TICKS = 16;
    /**
     * The persistent-data keys. The first holds the UUID of the player whose wave marked a target.
     * The second holds the game time until which a blessed owner is marked.
     */
    private static final String PARASITE_OWNER = "DimensionalManaParasiteOwner";
    public static final String INVULNERABLE_UNTIL = "DimensionalManaBankaiInvuln";
    private static final double TREE_DISTANCE = 6.0D;
    private static final int TRUNK_RADIUS = 1;
    /**
     * The trunk is 3 by 3 blocks (TRUNK_RADIUS 1) and 48 blocks tall.
     */
    private static final int TRUNK_HEIGHT = 48;
    /**
     * The per-tick block budgets for growing and for restoring a tree.
     */
    private static final int BUILD_PER_TICK = 160;
    private static final int RESTORE_PER_TICK = 480;
    /**
     * Used with ADD_MULTIPLIED_TOTAL at -0.75, which multiplies final movement speed by 0.25.
     */
    private static final double BOUNDARY_SLOW = 0.75D;
    private static final int BOUNDARY_SLOW_TICKS = 100;
    private static final ResourceLocation SLOW_ID =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "bankai_boundary_slow");
    /**
     * Holds at most one active domain per owner UUID. RESTORING_TREES holds ended domains that are
     * still writing back their original blocks.
     */
    private static final Map<UUID, Bankai> BANKAIS = new HashMap<>();
    private static final List<Bankai> RESTORING_TREES = new ArrayList<>();
    /**
     * Maps an entity UUID to the level and game time at which its boundary slow is removed.
     */
    private static final Map<UUID, SlowState> BOUNDARY_SLOWS = new HashMap<>();

    /**
     * Places three vines in a fan opening behind the player and announces them to the caster and
     * nearby clients.
     */
    public static void beginThornImpale(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // Flattens the look vector to the horizontal plane. When the player looks almost straight
        // up or down, +Z is used so the result can still be normalised.
        Vec3 back = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        if (back.lengthSqr() < 0.0001D) back = new Vec3(0.0D, 0.0D, 1.0D);
        // Negates the direction so the vines extend behind the player, not in front.
        back = back.normalize().scale(-1.0D);
        Vec3 base = player.position().add(back.scale(VINE_START_BACK));
        Vec3 ground = NewSpellSystem.ground(level, base);
        double y = ground.y + 0.05D;
        double reference = Math.atan2(back.z, back.x);
        for (int i = 0; i < VINE_COUNT; i++) {
            // With i - 1 taking the values -1, 0 and 1, the vines point at reference - 21 degrees,
            // reference, and reference + 21 degrees.
            double angle = reference + (i - 1) * VINE_SPREAD;
            Vec3 dir = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle)).normalize();
            Vec3 start = new Vec3(base.x, y, base.z).add(dir.scale(0.4D));
            Vec3 end = start.add(dir.scale(VINE_LENGTH));
            Vec3 endGround = NewSpellSystem.ground(level, end);
            // Drops the far end onto the ground only if that ground is within 1.5 blocks of the
            // start's ground. Otherwise the vine stays level over cliffs or walls.
            if (Math.abs(endGround.y - ground.y) <= 1.5D) end = new Vec3(end.x, endGround.y + 0.05D, end.z);
            VINES.add(new ThornVine(level, player.getUUID(), start, end, now));
            SpellVisualPayload.send(player, SpellDefinition.THORN_IMPALE, 20, player.getId(), start, end, VINE_DURATION);
            // Draws particles at 11 evenly spaced points, with fractions 0.0 to 1.0, along each
            // vine.
            for (int step = 0; step <= 10; step++) {
                Vec3 p = start.lerp(end, step / 10.0D);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, p.x, p.y + 0.25D, p.z, 4, 0.25D, 0.25D, 0.25D, 0.02D);
            }
        }
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.thorn_impale_cast",
                VINE_COUNT,
                (int) VINE_LENGTH,
                VINE_DURATION / 20), true);
        level.playSound(null, base.x, base.y, base.z, SoundEvents.ROOTS_PLACE, SoundSource.PLAYERS, 1.25F, 0.75F);
        level.playSound(null, base.x, base.y, base.z, SoundEvents.VINE_PLACE, SoundSource.PLAYERS, 1.0F, 0.62F);
        level.playSound(null, base.x, base.y, base.z, SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.65F, 1.35F);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, base.x, y + 0.6D, base.z,
                24, VINE_LENGTH * 0.12D, 0.5D, VINE_LENGTH * 0.12D, 0.02D);
        SpellSyncPayload.send(player);
    }

    /**
     * Expires vines, drops vines whose owner is gone, and lets each remaining vine strike at most
     * one target every 18 ticks.
     */
    private static void tickVines(ServerLevel level, long now) {
        var iterator = VINES.iterator();
        while (iterator.hasNext()) {
            ThornVine vine = iterator.next();
            if (vine.level != level) continue;
            // An expired vine is removed, and its owner, if still present, is sent the end visual
            // (code 21).
            if (now > vine.until) {
                iterator.remove();
                Entity ownerEntity = level.getEntity(vine.owner);
                if (ownerEntity instanceof ServerPlayer owner) {
                    SpellVisualPayload.send(owner, SpellDefinition.THORN_IMPALE, 21, -1, vine.start, vine.start, 1);
                }
                continue;
            }
            // The owner is looked up only in this level, so an owner who changed dimension counts
            // as gone and the vine is removed.
            Entity ownerEntity = level.getEntity(vine.owner);
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.isAlive() || owner.isSpectator()) {
                iterator.remove();
                if (ownerEntity instanceof ServerPlayer owner) {
                    SpellVisualPayload.send(owner, SpellDefinition.THORN_IMPALE, 21, -1, vine.start, vine.start, 1);
                }
                continue;
            }
            if (now < vine.nextAttack) continue;
            // Schedules the next attempt from now whether or not a target is found, so an idle
            // vine retries every 18 ticks.
            vine.nextAttack = now + VINE_ATTACK_INTERVAL;
            LivingEntity victim = findVineTarget(owner, vine);
            level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, vine.start.x, vine.start.y + 0.4D, vine.start.z,
                    3, 0.6D, 0.3D, 0.6D, 0.01D);
            if (victim == null) continue;
            NewSpellSystem.damage(owner, victim, VINE_DAMAGE, ElementType.NATURE);
            Vec3 at = victim.getBoundingBox().getCenter();
            // The hit visual and the knockback start from the point on the vine nearest the
            // victim, raised 0.35 blocks.
            Vec3 from = closestOnSegment(at, vine.start, vine.end).add(0.0D, 0.35D, 0.0D);
            SpellVisualPayload.send(owner, SpellDefinition.THORN_IMPALE, 30, victim.getId(), from, at, 12);
            NewSpellSystem.knock(from, victim, 0.35D);
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 10, 0.32D, 0.5D, 0.32D, 0.2D);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, at.x, at.y, at.z, 6, 0.3D, 0.4D, 0.3D, 0.05D);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.75F, 1.45F);
        }
        // Adds a light particle drift along every vine in this level, every 10 ticks.
        if (now % 10L == 0L) {
            for (ThornVine vine : VINES) {
                if (vine.level != level) continue;
                Vec3 p = vine.start.lerp(vine.end, 0.5D);
                level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, p.x, p.y + 0.5D, p.z,
                        2, VINE_LENGTH * 0.4D, 0.35D, VINE_LENGTH * 0.4D, 0.005D);
            }
        }
    }

    /**
     * Returns the enemy nearest to the vine segment whose centre is within reach and visible from
     * the vine, or null. The 4.9-block box inflation only pre-filters candidates. The real limit
     * is VINE_REACH plus half the candidate's width, for example 3.4 + 0.3 = 3.7 for a 0.6-wide
     * mob. On equal distance the earlier candidate is kept.
     */
    private static LivingEntity findVineTarget(ServerPlayer owner, ThornVine vine) {
        AABB box = new AABB(vine.start, vine.end).inflate(4.9D);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : vine.level.getEntitiesOfClass(LivingEntity.class, box,
                entity -> NewSpellSystem.enemy(owner, entity))) {
            Vec3 c = candidate.getBoundingBox().getCenter();
            Vec3 nearest = closestOnSegment(c, vine.start, vine.end);
            double distance = nearest.distanceTo(c);
            if (distance > VINE_REACH + candidate.getBbWidth() * 0.5D) continue;
            if (!NewSpellSystem.clear(owner, nearest.add(0.0D, 0.5D, 0.0D), c)) continue;
            if (distance < bestDistance) { bestDistance = distance; best = candidate; }
        }
        return best;
    }

    /**
     * Starts a domain six blocks ahead of the player, replacing any domain the player already has.
     */
    public static void beginBankai(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        Bankai old = BANKAIS.get(player.getUUID());
        // Ending the old domain first moves it into RESTORING_TREES. place then lets the new tree
        // take over the old tree's blocks instead of skipping them as positions owned by an active
        // domain.
        if (old != null) endBankai(player, old, "message.dimensional_mana.endless_bankai_end");

        Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        if (look.lengthSqr() < 0.0001D) look = new Vec3(0.0D, 0.0D, 1.0D);
        look = look.normalize();
        Vec3 at = player.position().add(look.scale(TREE_DISTANCE));
        Vec3 ground = NewSpellSystem.ground(level, at);
        int baseX = Mth.floor(at.x);
        int baseY = Mth.floor(ground.y + 0.05D);
        int baseZ = Mth.floor(at.z);
        // The centre is a block corner. Distance checks and particles add 0.5 to reach the middle
        // of the trunk's central column.
        Vec3 center = new Vec3(baseX, baseY, baseZ);
        Bankai field = new Bankai(level, player.getUUID(), center, now);
        // Only queues placements and records original blocks. The blocks appear over later ticks
        // through buildStep.
        planTree(field, baseX, baseY, baseZ);
        BANKAIS.put(player.getUUID(), field);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.endless_bankai_start",
                BANKAI_DURATION / 20,
                (int) BANKAI_RADIUS,
                WAVE_INTERVAL / 20.0D), true);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.ROOTS_PLACE, SoundSource.PLAYERS, 1.6F, 0.45F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 1.15F, 0.4F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2F, 0.52F);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, center.x + 0.5D, center.y + 1.0D, center.z + 0.5D,
                60, 2.0D, 1.0D, 2.0D, 0.06D);
        sendField(player, field);
        SpellSyncPayload.send(player);
    }

    /**
     * Queues the trunk, four tiers of branches with leaf clusters, and three hollow leaf crowns.
     * Order matters because place ignores a position already recorded: the trunk, queued first,
     * wins over any later leaf at the same spot.
     */
    private static void planTree(Bankai field, int baseX, int baseY, int baseZ) {
        for (int y = 0; y < TRUNK_HEIGHT; y++) {
            // Only trunk blocks are forced, so they may replace solid terrain. Branches and leaves
            // fill only air or replaceable blocks.
            for (int dx = -TRUNK_RADIUS; dx <= TRUNK_RADIUS; dx++)
                for (int dz = -TRUNK_RADIUS; dz <= TRUNK_RADIUS; dz++)
                    place(field, new BlockPos(baseX + dx, baseY + y, baseZ + dz), log(), true);
        }
        int[] heights = {26, 32, 38, 43};
        for (int index = 0; index < heights.length; index++) {
            int height = heights[index];
            // The top tier has three arms and the others have four. Each tier is rotated by a
            // further 0.55 radians so the arms do not line up.
            int arms = index == 3 ? 3 : 4;
            double offset = index * 0.55D;
            for (int side = 0; side < arms; side++) {
                double angle = offset + side * Math.PI * 2.0D / arms;
                // Branch length grows from 4 to 7 blocks across the tiers. Integer step / 3 raises
                // the branch as it goes: for length 7 the rises are 0,0,1,1,1,2,2.
                int length = 4 + index;
                int lastX = baseX;
                int lastZ = baseZ;
                for (int step = 1; step <= length; step++) {
                    int x = baseX + (int) Math.round(Math.cos(angle) * step);
                    int z = baseZ + (int) Math.round(Math.sin(angle) * step);
                    int y = baseY + height + step / 3;
                    place(field, new BlockPos(x, y, z), log(), false);
                    lastX = x;
                    lastZ = z;
                }
                // length / 3 equals the rise of the last branch step, so the leaf cluster centres
                // on the branch tip.
                int tipY = baseY + height + length / 3;
                for (int dx = -3; dx <= 3; dx++)
                    for (int dy = -2; dy <= 2; dy++)
                        for (int dz = -3; dz <= 3; dz++) {
                            // Weighting dy by 1.6 flattens the cluster vertically. Skipping
                            // distances under 1.0 leaves the tip log itself alone.
                            double distance = Math.sqrt(dx * dx + dy * dy * 1.6D + dz * dz);
                            if (distance > 2.6D || distance < 1.0D) continue;
                            place(field, new BlockPos(lastX + dx, tipY + dy, lastZ + dz), leaves(), false);
                        }
            }
        }
        // Each row is a crown's height above the base and its radius, giving crowns centred 38,
        // 44.5 and 30.5 blocks up.
        double[][] crowns = {
                {TRUNK_HEIGHT - 10.0D, 10.5D},
                {44.5D, 7.0D},
                {30.5D, 6.5D}
        };
        for (double[] crown : crowns) {
            double centerY = baseY + crown[0];
            double radius = crown[1];
            // The shell is 1.5 blocks thick. For radius 10.5 it keeps offsets whose distance lies
            // between 9.0 and 10.5.
            double inner = radius - 1.5D;
            int extent = (int) Math.ceil(radius);
            for (int dx = -extent; dx <= extent; dx++)
                for (int dz = -extent; dz <= extent; dz++)
                    for (int dy = -extent; dy <= extent; dy++) {
                        double distance = Math.sqrt(dx * dx + dz * dz + dy * dy);
                        if (distance > radius || distance < inner) continue;
                        // For a centre of 44.5, Mth.floor rounds the crown centre down to 44
                        // blocks above the base.
                        place(field, new BlockPos(baseX + dx, Mth.floor(centerY) + dy, baseZ + dz), leaves(), false);
                    }
        }
    }

    private static BlockState log() {
        return Blocks.OAK_LOG.defaultBlockState();
    }

    private static BlockState leaves() {
        // Persistent leaves are not removed by vanilla leaf decay, so the crowns stay without logs
        // close by.
        return Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
    }

    /**
     * Claims a position for this domain and queues the block if the rules allow it. The first
     * claim within a domain wins. Positions in unloaded chunks or outside the world border are
     * skipped, as are positions recorded by another active domain in the same level.
     */
    private static void place(Bankai field, BlockPos pos, BlockState state, boolean force) {
        // Stores an immutable copy as the map key, since a BlockPos passed in may be mutable.
        BlockPos fixed = pos.immutable();
        if (field.original.containsKey(fixed)) return;
        if (!field.level.hasChunkAt(fixed) || !field.level.getWorldBorder().isWithinBounds(fixed)) return;
        BlockState current = field.level.getBlockState(fixed);
        for (Bankai other : BANKAIS.values()) {
            if (other != field && other.level == field.level && other.original.containsKey(fixed)) return;
        }
        Bankai prior = null;
        // When a restoring domain still holds this position, the last one found in the list is
        // used. Its recorded original counts as the current block, so the real terrain is what is
        // checked and later restored.
        for (Bankai other : RESTORING_TREES) {
            if (other.level == field.level && other.original.containsKey(fixed)) prior = other;
        }
        if (prior != null) current = prior.original.get(fixed);
        if (force) {
            // A forced placement still skips unbreakable blocks (negative destroy speed) and
            // blocks with block entities.
            if (current.getDestroySpeed(field.level, fixed) < 0.0F || current.hasBlockEntity()) return;
        } else if (!(current.isAir() || current.canBeReplaced())) {
            return;
        }
        // Moves ownership of the position. The older domain then finds no original there and
        // restoreStep skips it.
        if (prior != null) prior.original.remove(fixed);
        field.original.put(fixed, current);
        field.build.add(new Placement(fixed, state));
    }

    /**
     * Places up to 160 queued blocks per tick in queue order, so the trunk goes up before branches
     * and crowns. A placement whose chunk is unloaded is dropped, but its recorded original stays
     * and is written back on restore.
     */
    private static void buildStep(Bankai field) {
        int budget = BUILD_PER_TICK;
        while (budget-- > 0 && !field.build.isEmpty()) {
            Placement placement = field.build.poll();
            if (!field.level.hasChunkAt(placement.pos())) continue;
            field.level.setBlockAndUpdate(placement.pos(), placement.state());
        }
        // tickBankai calls this only while the queue is non-empty, so this burst fires on the tick
        // the queue drains.
        if (field.build.isEmpty() && !field.ended) {
            field.level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    field.center.x + 0.5D, field.center.y + TRUNK_HEIGHT * 0.5D, field.center.z + 0.5D,
                    120, 9.0D, TRUNK_HEIGHT * 0.25D, 9.0D, 0.05D);
        }
    }

    private static void tickBankai(ServerLevel level, long now) {
        // Iterates over a copy because endBankai removes entries from BANKAIS.
        for (Bankai field : new ArrayList<>(BANKAIS.values())) {
            if (field.level != level) continue;
            Entity ownerEntity = level.getEntity(field.owner);
            if (!(ownerEntity instanceof ServerPlayer owner)
                    || !owner.isAlive() || owner.isSpectator() || owner.serverLevel() != level) {
                // When the owner entity is not a player in this level, null is passed, and
                // endBankai sends only the end visual if it can find the owner. A dead, spectating
                // or relocated player instead gets the end message and the cooldown.
                endBankai(ownerEntity instanceof ServerPlayer player ? player : null,
                        field, "message.dimensional_mana.endless_bankai_end");
                continue;
            }
            if (!field.build.isEmpty()) buildStep(field);
            // Expiry is checked after this tick's building step and before waves.
            if (now >= field.until) {
                endBankai(owner, field, "message.dimensional_mana.endless_bankai_end");
                continue;
            }
            if (now >= field.nextWave) {
                // Advances from the previous schedule, not from now, so waves start at born+64,
                // born+128 and so on. At most 28 waves fit before the expiry at born+1800 (64 × 28
                // = 1792).
                field.nextWave += WAVE_INTERVAL;
                releaseWave(owner, field, now);
            }
            tickWaves(owner, field, now);
            tickBoundary(owner, field, now);
            if (now >= field.nextField) {
                // Repeats the field visual every 40 ticks. sendField gives it a 60-tick lifetime,
                // so consecutive visuals overlap.
                field.nextField = now + 40L;
                sendField(owner, field);
            }
            if (now % 20L == 0L) ambient(level, field);
            if (now % 40L == 0L) SpellSyncPayload.send(owner);
        }
    }

    /**
     * Runs one restore batch for each ended domain in this level and drops it once every position
     * has been processed.
     */
    private static void tickRestoring(ServerLevel level, long now) {
        var iterator = RESTORING_TREES.iterator();
        while (iterator.hasNext()) {
            Bankai field = iterator.next();
            if (field.level != level) continue;
            if (!restoreStep(field)) continue;
            iterator.remove();
        }
    }

    /**
     * Starts a wave if the owner can pay. When mana checks are on and the reduced cost cannot be
     * met, the owner is told the rounded-up cost. When spendMana returns false, no wave starts. In
     * both cases the schedule has already advanced, so the next attempt is 64 ticks later.
     */
    private static void releaseWave(ServerPlayer owner, Bankai field, long now) {
        double cost = SpellAttributes.reducedManaCost(owner, WAVE_COST);
        if (ManaCheats.manaCostEnabled(owner) && !ManaCheats.hasMana(owner, cost)) {
            owner.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.endless_bankai_no_mana",
                    (int) Math.ceil(cost)), true);
            return;
        }
        if (!ManaData.spendMana(owner, WAVE_COST)) return;
        SpellCasting.syncMana(owner);
        Wave wave = new Wave();
        field.waves.add(wave);
        Vec3 center = field.center.add(0.0D, 0.4D, 0.0D);
        SpellVisualPayload.send(owner, SpellDefinition.ENDLESS_BANKAI, 22, -1,
                center, center.add(0.0D, BANKAI_RADIUS, 0.0D), (int) Math.ceil(BANKAI_RADIUS / WAVE_SPEED) + 2);
        owner.playNotifySound(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.55F, 0.62F);
    }

    /**
     * Grows each wave by 0.33 blocks per tick and applies it once to each entity it reaches. One
     * entity query is shared by all waves this tick. Each wave's hit set stops repeats, but
     * separate waves can hit the same entity.
     */
    private static void tickWaves(ServerPlayer owner, Bankai field, long now) {
        if (field.waves.isEmpty()) return;
        ServerLevel level = field.level;
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, domainBox(field),
                entity -> entity.isAlive() && !entity.isSpectator());
        var iterator = field.waves.iterator();
        while (iterator.hasNext()) {
            Wave wave = iterator.next();
            wave.radius = Math.min(BANKAI_RADIUS, wave.radius + WAVE_SPEED);
            // The owner is blessed once per wave, with 0.8 blocks of extra reach. The owner is
            // never treated as an enemy.
            if (!wave.hit.contains(owner.getUUID())
                    && horizontalDistance(field, owner) <= wave.radius + 0.8D
                    && insideSpan(field, owner)) {
                wave.hit.add(owner.getUUID());
                bless(owner, field, now);
            }
            for (LivingEntity victim : nearby) {
                if (victim == owner || wave.hit.contains(victim.getUUID())) continue;
                if (!NewSpellSystem.enemy(owner, victim) || !insideSpan(field, victim)) continue;
                if (horizontalDistance(field, victim) > wave.radius) continue;
                wave.hit.add(victim.getUUID());
                strike(owner, victim);
            }
            // The wave is removed on the tick it reaches 32, after that tick's hits.
            if (wave.radius >= BANKAI_RADIUS) iterator.remove();
        }
    }

    /**
     * Marks the player with the invulnerability expiry (now + 8 ticks), heals 4% of max health
     * (0.8 for 20 max health), clears harmful effects and fills saturation to 20.
     */
    private static void bless(ServerPlayer player, Bankai field, long now) {
        ServerLevel level = field.level;
        player.getPersistentData().putLong(INVULNERABLE_UNTIL, now + 8L);
        player.heal(player.getMaxHealth() * 0.04F);
        // Harmful effects are collected first and removed afterwards, so the active-effect
        // collection is not changed while it is being iterated.
        List<MobEffectInstance> harmful = new ArrayList<>();
        for (MobEffectInstance instance : player.getActiveEffects()) {
            if (instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) harmful.add(instance);
        }
        for (MobEffectInstance instance : harmful) player.removeEffect(instance.getEffect());
        player.getFoodData().setSaturation(20.0F);
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0D, player.getZ(),
                26, 0.6D, 0.9D, 0.6D, 0.35D);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 0.9D, player.getZ(),
                12, 0.45D, 0.7D, 0.45D, 0.04D);
        player.playNotifySound(SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.85F, 1.45F);
    }

    /**
     * Deals wave damage and, if the victim survives, marks it with the parasite effect and the
     * striking owner's UUID. parasiteOwner reads that UUID later.
     */
    private static void strike(ServerPlayer owner, LivingEntity victim) {
        ServerLevel level = (ServerLevel) victim.level();
        NewSpellSystem.damage(owner, victim, WAVE_DAMAGE, ElementType.NATURE);
        if (!victim.isAlive()) return;
        NewSpellSystem.effect(victim, NewSpellContent.PARASITE, PARASITE_TICKS);
        victim.getPersistentData().putUUID(PARASITE_OWNER, owner.getUUID());
        Vec3 at = victim.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, at.x, at.y, at.z, 10, 0.4D, 0.5D, 0.4D, 0.02D);
        level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 6, 0.3D, 0.4D, 0.3D, 0.15D);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.VINE_PLACE, SoundSource.PLAYERS, 0.55F, 1.55F);
    }

    /**
     * Tracks which living entities, other than the owner, are inside the domain and slows any
     * whose state flips between ticks. The query box is 4 blocks larger so entities just outside
     * are recorded as outside.
     */
    private static void tickBoundary(ServerPlayer owner, Bankai field, long now) {
        ServerLevel level = field.level;
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, domainBox(field).inflate(4.0D),
                entity -> entity.isAlive() && !entity.isSpectator());
        Set<UUID> seen = new HashSet<>();
        for (LivingEntity entity : nearby) {
            UUID id = entity.getUUID();
            if (id.equals(field.owner)) continue;
            boolean inside = horizontalDistance(field, entity) <= BANKAI_RADIUS && insideSpan(field, entity);
            seen.add(id);
            // An entity seen for the first time only has its state recorded, so appearing inside
            // the domain does not slow it.
            Boolean previous = field.inside.put(id, inside);
            // crossing the boundary in either direction slows the entity
            if (previous != null && previous != inside) applyBoundarySlow(level, entity, now);
        }
        // Forgets entities not found this tick. One that leaves the query box and returns starts
        // fresh, without a slow.
        field.inside.keySet().retainAll(seen);
    }

    /**
     * Sets the slow modifier and its 100-tick expiry. The modifier id is fixed, so repeated
     * crossings replace it instead of stacking, and the expiry restarts from now. Entities without
     * a movement-speed attribute get only particles and sound, with no entry in BOUNDARY_SLOWS.
     */
    private static void applyBoundarySlow(ServerLevel level, LivingEntity entity, long now) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.addOrUpdateTransientModifier(new AttributeModifier(
                    SLOW_ID, -BOUNDARY_SLOW, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            BOUNDARY_SLOWS.put(entity.getUUID(), new SlowState(level, now + BOUNDARY_SLOW_TICKS));
        }
        Vec3 at = entity.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, at.x, at.y, at.z, 8, 0.4D, 0.4D, 0.4D, 0.03D);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.VINE_PLACE, SoundSource.PLAYERS, 0.4F, 0.85F);
    }

    private static void ambient(ServerLevel level, Bankai field) {
        // The particle point circles the trunk once every 200 ticks at a radius of 7 blocks.
        // Called every 20 ticks, it moves 36 degrees per call.
        double phase = (level.getGameTime() % 200L) / 200.0D * Math.PI * 2.0D;
        double x = field.center.x + 0.5D + Math.cos(phase) * 7.0D;
        double z = field.center.z + 0.5D + Math.sin(phase) * 7.0D;
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, field.center.y + TRUNK_HEIGHT * 0.75D, z,
                4, 1.2D, 2.0D, 1.2D, 0.02D);
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, field.center.x + 0.5D, field.center.y + TRUNK_HEIGHT * 0.25D,
                field.center.z + 0.5D, 3, BANKAI_RADIUS * 0.05D, 6.0D,
                BANKAI_RADIUS * 0.05D, 0.01D);
    }

    private static void sendField(ServerPlayer owner, Bankai field) {
        Vec3 center = field.center.add(0.0D, 0.4D, 0.0D);
        SpellVisualPayload.send(owner, SpellDefinition.ENDLESS_BANKAI, 23, -1,
                center, center.add(0.0D, BANKAI_RADIUS, 0.0D), 60);
    }

    /**
     * Ends a domain at most once, guarded by ended. Queued but unplaced blocks are dropped. Their
     * recorded originals still get written back, which leaves those positions unchanged.
     */
    private static void endBankai(ServerPlayer player, Bankai field, String messageKey) {
        if (field.ended) return;
        field.ended = true;
        field.build.clear();
        field.waves.clear();
        field.inside.clear();
        // Snapshots the keys in insertion order (LinkedHashMap), so restoration runs trunk first,
        // then branches, then crowns.
        field.restore = new ArrayList<>(field.original.keySet());
        field.restoreCursor = 0;
        field.restoring = true;
        BANKAIS.remove(field.owner);
        RESTORING_TREES.add(field);
        // With a player and a message key, the player gets the message, the end visual, the
        // cooldown and a sync. Otherwise only the end visual goes out, and only if the owner is
        // still in the domain's level.
        if (player != null && messageKey != null) {
            player.displayClientMessage(Component.translatable(messageKey), true);
            SpellVisualPayload.send(player, SpellDefinition.ENDLESS_BANKAI, 24, -1, field.center, field.center, 1);
            SpellCasting.startCooldown(player, SpellDefinition.ENDLESS_BANKAI);
            SpellSyncPayload.send(player);
        } else if (field.level.getEntity(field.owner) instanceof ServerPlayer owner) {
            SpellVisualPayload.send(owner, SpellDefinition.ENDLESS_BANKAI, 24, -1, field.center, field.center, 1);
        }
    }

    /**
     * Writes back up to 480 original blocks per tick and returns true once the cursor passes the
     * end. For example, 1000 positions take three ticks (480, 480, 40). A position handed to a
     * newer domain has no original and is skipped. A position in an unloaded chunk is also skipped
     * and never retried.
     */
    private static boolean restoreStep(Bankai field) {
        int budget = RESTORE_PER_TICK;
        while (budget-- > 0 && field.restoreCursor < field.restore.size()) {
            BlockPos pos = field.restore.get(field.restoreCursor++);
            BlockState state = field.original.get(pos);
            if (state != null && field.level.hasChunkAt(pos)) field.level.setBlockAndUpdate(pos, state);
        }
        if (field.restoreCursor < field.restore.size()) return false;
        field.level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                field.center.x + 0.5D, field.center.y + 20.0D, field.center.z + 0.5D,
                90, 8.0D, 16.0D, 8.0D, 0.03D);
        return true;
    }

    public static boolean hasBankai(ServerPlayer player) {
        return BANKAIS.containsKey(player.getUUID());
    }

    /**
     * Returns the remaining domain ticks, clamped to zero, or 0 when the player has no active
     * domain.
     */
    public static int bankaiTicks(ServerPlayer player) {
        Bankai field = BANKAIS.get(player.getUUID());
        if (field == null) return 0;
        return (int) Math.max(0L, field.until - player.level().getGameTime());
    }

    /**
     * Deals extra damage to a parasite-marked target whenever a reaction hits it for positive
     * damage. The extra is 55% of the reaction damage before the target's spell resistance, so 20
     * becomes 11. It is attributed to the player who applied the mark when that player can be
     * found, and otherwise to the reaction caster. No particles or sound follow when the hit does
     * not resolve.
     */
    public static void parasiteReaction(LivingEntity reactionCaster, LivingEntity target, float reactionDamage) {
        if (target == null || !target.isAlive() || reactionDamage <= 0.0F) return;
        if (!target.hasEffect(NewSpellContent.PARASITE) || !(target.level() instanceof ServerLevel level)) return;
        LivingEntity owner = parasiteOwner(target, reactionCaster);
        double extra = SpellAttributes.applySpellResistance(target, reactionDamage * PARASITE_RATIO);
        if (extra <= 0.0D) return;
        if (!SpellDamage.hitResolved(level, owner, target, (float) extra)) return;
        Vec3 at = target.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, at.x, at.y, at.z, 12, 0.35D, 0.5D, 0.35D, 0.04D);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, at.x, at.y, at.z, 8, 0.35D, 0.45D, 0.35D, 0.03D);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.VINE_PLACE, SoundSource.PLAYERS, 0.5F, 1.75F);
    }

    /**
     * Returns the living entity whose UUID the mark stores, looked up in the target's level. Falls
     * back when there is no stored UUID or the entity is missing, not living, or dead.
     */
    private static LivingEntity parasiteOwner(LivingEntity target, LivingEntity fallback) {
        if (!(target.level() instanceof ServerLevel level)) return fallback;
        UUID id = target.getPersistentData().hasUUID(PARASITE_OWNER)
                ? target.getPersistentData().getUUID(PARASITE_OWNER) : null;
        if (id == null) return fallback;
        Entity entity = level.getEntity(id);
        return entity instanceof LivingEntity living && living.isAlive() ? living : fallback;
    }

    public static void stingOnWoodHit(LivingEntity target) {
        if (target == null || target.level().isClientSide || !target.isAlive()) return;
        if (!target.hasEffect(NewSpellContent.PARASITE)) return;
        // nextFloat is in [0, 1), so the stun applies only when it is below 0.33, about one hit in
        // three.
        if (target.getRandom().nextFloat() >= PARASITE_STUN_CHANCE) return;
        NewSpellSystem.effect(target, NewSpellContent.STUN, PARASITE_STUN_TICKS);
        if (target.level() instanceof ServerLevel level) {
            Vec3 at = target.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y + 0.4D, at.z, 6, 0.3D, 0.3D, 0.3D, 0.12D);
        }
    }

    /**
     * Kills a parasite-marked creature once its health falls below the threshold. For 20 max
     * health that means below 3, and for 400 max health below 24.
     */
    public static void tickParasite(LivingEntity entity) {
        if (!entity.hasEffect(NewSpellContent.PARASITE) || entity.level().isClientSide || !entity.isAlive()) return;
        double maxHealth = entity.getMaxHealth();
        double threshold = maxHealth <= 200.0D ? PARASITE_EXECUTE_LOW : PARASITE_EXECUTE_HIGH;
        if (entity.getHealth() >= maxHealth * threshold) return;
        if (!(entity.level() instanceof ServerLevel level)) return;
        Vec3 at = entity.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, at.x, at.y, at.z, 24, 0.5D, 0.6D, 0.5D, 0.06D);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BONE_MEAL_USE, SoundSource.PLAYERS, 0.9F, 1.6F);
        // Uses the generic-kill damage source with the largest float so ordinary damage reduction
        // cannot leave the creature alive.
        entity.hurt(level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    /**
     * True when any active domain has recorded the position. Domains that are only restoring are
     * not consulted.
     */
    public static boolean protects(BlockPos pos) {
        if (BANKAIS.isEmpty()) return false;
        for (Bankai field : BANKAIS.values()) if (field.original.containsKey(pos)) return true;
        return false;
    }

    public static void onExplode(ExplosionEvent.Detonate event) {
        if (BANKAIS.isEmpty()) return;
        // Keeps explosions from destroying blocks that an active tree has placed or claimed.
        event.getAffectedBlocks().removeIf(WoodSpells::protects);
    }

    /**
     * Order matters within a tick. A domain that tickBankai ends this tick begins restoring in the
     * same tick, and slow cleanup runs after the boundary checks that may have just set a slow.
     */
    public static void tickLevel(ServerLevel level, long now) {
        tickVines(level, now);
        tickBankai(level, now);
        tickRestoring(level, now);
        cleanupSlows(level, now);
    }

    /**
     * Keeps a slow while it has not expired and its entity is still in this level with a speed
     * attribute. Otherwise it drops the entry and removes the modifier. Removal searches every
     * level, since the entity may have changed dimension.
     */
    private static void cleanupSlows(ServerLevel level, long now) {
        var iterator = BOUNDARY_SLOWS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            SlowState state = entry.getValue();
            if (state.level() != level) continue;
            if (now < state.until()) {
                Entity entity = level.getEntity(entry.getKey());
                if (entity instanceof LivingEntity living && living.getAttribute(Attributes.MOVEMENT_SPEED) != null) continue;
            }
            iterator.remove();
            Entity entity = findEntity(level, entry.getKey());
            if (entity instanceof LivingEntity living) {
                AttributeInstance speed = living.getAttribute(Attributes.MOVEMENT_SPEED);
                if (speed != null) speed.removeModifier(SLOW_ID);
            }
        }
    }

    private static Entity findEntity(ServerLevel level, UUID id) {
        for (ServerLevel other : level.getServer().getAllLevels()) {
            Entity entity = other.getEntity(id);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * Removes only the vines the player owns in its current level. An active domain ends with the
     * message and cooldown.
     */
    public static void clear(ServerPlayer player) {
        UUID id = player.getUUID();
        VINES.removeIf(vine -> vine.owner.equals(id) && vine.level == player.serverLevel());
        Bankai field = BANKAIS.get(id);
        if (field != null) endBankai(player, field, "message.dimensional_mana.endless_bankai_end");
    }

    /**
     * Removes every vine, ends every active domain without a message or cooldown, then writes back
     * every pending original block at once, ignoring the per-tick budget. Ending runs first so the
     * active domains are already in RESTORING_TREES when the restore loop runs.
     */
    public static void clearAll() {
        VINES.clear();
        for (Bankai field : new ArrayList<>(BANKAIS.values())) endBankai(null, field, null);
        for (Bankai field : new ArrayList<>(RESTORING_TREES)) {
            if (field.restore == null) continue;
            for (BlockPos pos : field.restore) {
                BlockState state = field.original.get(pos);
                if (state != null && field.level.hasChunkAt(pos)) field.level.setBlockAndUpdate(pos, state);
            }
        }
        BANKAIS.clear();
        RESTORING_TREES.clear();
        BOUNDARY_SLOWS.clear();
    }

    /**
     * Spans 32 blocks each side horizontally, one extra block on the positive side to cover the
     * trunk's centre block, and from 4 below the base to 6 above the trunk top. This matches
     * insideSpan vertically.
     */
    private static AABB domainBox(Bankai field) {
        Vec3 center = field.center;
        return new AABB(center.x - BANKAI_RADIUS, center.y - 4.0D, center.z - BANKAI_RADIUS,
                center.x + BANKAI_RADIUS + 1.0D, center.y + TRUNK_HEIGHT + 6.0D, center.z + BANKAI_RADIUS + 1.0D);
    }

    private static double horizontalDistance(Bankai field, LivingEntity entity) {
        double dx = entity.getX() - (field.center.x + 0.5D);
        double dz = entity.getZ() - (field.center.z + 0.5D);
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Compares the entity's bounding-box centre height against the same vertical span as
     * domainBox.
     */
    private static boolean insideSpan(Bankai field, LivingEntity entity) {
        double y = entity.getBoundingBox().getCenter().y;
        return y >= field.center.y - 4.0D && y <= field.center.y + TRUNK_HEIGHT + 6.0D;
    }

    /**
     * Projects the point onto the segment and clamps the projection to the segment's ends. A
     * degenerate segment returns start. For example, with start (0,0,0), end (10,0,0) and point
     * (4,0,3), t = 0.4 and the result is (4,0,0), 3 blocks away. A point at x = -2 clamps to
     * start.
     */
    private static Vec3 closestOnSegment(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 delta = end.subtract(start);
        double lengthSqr = delta.lengthSqr();
        if (lengthSqr < 0.000001D) return start;
        double t = Mth.clamp(point.subtract(start).dot(delta) / lengthSqr, 0.0D, 1.0D);
        return start.add(delta.scale(t));
    }

    private record Placement(BlockPos pos, BlockState state) {}

    private record SlowState(ServerLevel level, long until) {}

    /**
     * A vine is a ground segment owned by a player's UUID. Its first attack comes 18 ticks after
     * casting, and it expires 900 ticks after casting.
     */
    private static final class ThornVine {
        final ServerLevel level;
        final UUID owner;
        final Vec3 start;
        final Vec3 end;
        final long born;
        final long until;
        long nextAttack;

        ThornVine(ServerLevel level, UUID owner, Vec3 start, Vec3 end, long born) {
            this.level = level;
            this.owner = owner;
            this.start = start;
            this.end = end;
            this.born = born;
            this.until = born + VINE_DURATION;
            this.nextAttack = born + VINE_ATTACK_INTERVAL;
        }
    }

    /**
     * The mutable state of one domain. waves holds the expanding rings, inside holds each entity's
     * last inside-or-outside state, and build holds the pending placements. original maps every
     * claimed position to the block it replaced and decides what gets restored. restore and
     * restoreCursor are set only when the domain ends. nextField starts at born, so the tick after
     * casting resends the field visual.
     */
    private static final class Bankai {
        final ServerLevel level;
        final UUID owner;
        final Vec3 center;
        final long born;
        final long until;
        long nextWave;
        long nextField;
        final List<Wave> waves = new ArrayList<>();
        final Map<UUID, Boolean> inside = new HashMap<>();
        final ArrayDeque<Placement> build = new ArrayDeque<>();
        final Map<BlockPos, BlockState> original = new LinkedHashMap<>();
        List<BlockPos> restore;
        int restoreCursor;
        boolean restoring;
        boolean ended;

        Bankai(ServerLevel level, UUID owner, Vec3 center, long born) {
            this.level = level;
            this.owner = owner;
            this.center = center;
            this.born = born;
            this.until = born + BANKAI_DURATION;
            this.nextWave = born + WAVE_INTERVAL;
            this.nextField = born;
        }
    }

    /**
     * A ring expanding from radius 0, with the UUIDs it has already struck or blessed.
     */
    private static final class Wave {
        double radius;
        final Set<UUID> hit = new HashSet<>();
    }

    /**
     * A private constructor, since the class holds only static state and methods.
     */
    private WoodSpells() {}
}
