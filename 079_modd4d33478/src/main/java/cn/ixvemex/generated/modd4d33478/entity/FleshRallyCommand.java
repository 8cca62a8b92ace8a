package cn.ixvemex.generated.modd4d33478.entity;

import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Flesh rally command: the maiden rallies nearby Flesh kin (not mothers, not riding mobs) and
 * buffs them as a pack: wider follow range, a harder bite, and a faster charge. A target is
 * handed out only when the maiden has a marked target and the kin has none.
 *
 * <p>The buff is expressed through attribute modifiers with stable UUIDs plus a timestamped
 * persistent-data marker. Expired buffs on nearby kin are removed when the maiden rallies,
 * and a repeat cast never stacks the modifiers.
 */
public final class FleshRallyCommand {
    private FleshRallyCommand() {}

    private static final String RALLY_UNTIL_KEY = "mod_d4d33478_rally_until";
    /** 21 seconds. */
    private static final int RALLY_DURATION_TICKS = 420;
    /** Rally reach around the maiden. */
    private static final double RALLY_RADIUS = 40.0;
    /**
     * Squared distance, 96 blocks.
     */
    private static final double MARK_RANGE_SQR = 96.0 * 96.0;

    // Stable UUIDs keep a repeat cast from stacking the bonus.
    private static final UUID RANGE_MODIFIER = UUID.nameUUIDFromBytes("mod_d4d33478.rally_follow_range".getBytes(StandardCharsets.UTF_8));
    private static final UUID DAMAGE_MODIFIER = UUID.nameUUIDFromBytes("mod_d4d33478.rally_attack_damage".getBytes(StandardCharsets.UTF_8));
    private static final UUID SPEED_MODIFIER = UUID.nameUUIDFromBytes("mod_d4d33478.rally_movement_speed".getBytes(StandardCharsets.UTF_8));
    private static final double RANGE_BONUS = 48.0;
    private static final double DAMAGE_BONUS = 0.15;
    private static final double SPEED_BONUS = 0.10;

    /** Rally the maiden's nearby flesh host. No-op on the client, when dead or when TFTH is absent. */
    public static void rally(FleshMaidenEntity maiden) {
        if (maiden.m_9236_().m_5776_() || !maiden.m_6084_() || !TfthCompat.isPresent()) return;
        if (!(maiden.m_9236_() instanceof ServerLevel level)) return;

        long now = level.m_46467_();
        long until = now + RALLY_DURATION_TICKS;
        LivingEntity marked = markedTarget(maiden);
        List<LivingEntity> kin = level.m_6443_(LivingEntity.class,
                maiden.m_20191_().m_82377_(RALLY_RADIUS, RALLY_RADIUS * 0.25, RALLY_RADIUS),
                entity -> entity != maiden && entity.m_6084_() && !entity.m_213877_()
                        && entity instanceof Mob && TfthCompat.isFleshKin(entity.m_6095_())
                        && !TfthCompat.isFleshMother(entity.m_6095_()));
        int commanded = 0;
        for (LivingEntity entity : kin) {
            if (!(entity instanceof Mob mob)) continue;
            CompoundTag tag = mob.getPersistentData();
            boolean mounted = mob.m_20159_();
            if (mounted) continue; // riding mobs are left alone

            applyModifier(mob.m_21051_(Attributes.f_22277_),
                    new AttributeModifier(RANGE_MODIFIER, "Flesh rally: far hate", RANGE_BONUS,
                            AttributeModifier.Operation.ADDITION), tag, "rally_range");
            applyModifier(mob.m_21051_(Attributes.f_22281_),
                    new AttributeModifier(DAMAGE_MODIFIER, "Flesh rally: hungrier bite", DAMAGE_BONUS,
                            AttributeModifier.Operation.MULTIPLY_TOTAL), tag, "rally_damage");
            applyModifier(mob.m_21051_(Attributes.f_22279_),
                    new AttributeModifier(SPEED_MODIFIER, "Flesh rally: charge", SPEED_BONUS,
                            AttributeModifier.Operation.MULTIPLY_TOTAL), tag, "rally_speed");
            // Each rally pushes the expiry forward, so repeated casts extend the buff instead of
            // stacking it.
            tag.m_128356_(RALLY_UNTIL_KEY, until);

            // Only hand out the marked target to idle kin that may attack it, in the same level.
            if (marked != null && mob.m_5448_() == null && mob.m_6779_(marked)
                    && mob.m_9236_() == maiden.m_9236_()) {
                mob.m_6710_(marked);
            }
            commanded++;
        }

        // Bounded stamp sweep: only kin around the maiden, never a server-wide scan.
        for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                maiden.m_20191_().m_82377_(RALLY_RADIUS * 1.6, 12.0, RALLY_RADIUS * 1.6),
                follower -> follower != maiden && follower instanceof Mob
                        && TfthCompat.isFleshKin(follower.m_6095_()))) {
            CompoundTag tag = entity.getPersistentData();
            long expires = tag.m_128454_(RALLY_UNTIL_KEY);
            // Zero means no marker; a future expiry means the buff is still active.
            if (expires <= 0L || expires > now) continue;
            // Safe cast: the search predicate only returns Mob instances.
            clearExpired((Mob) entity, tag, now);
        }
        if (commanded > 0) roarFeedback(maiden, level, commanded);
    }

    private static void clearExpired(Mob mob, CompoundTag tag, long now) {
        removeIfPresent(mob.m_21051_(Attributes.f_22277_), RANGE_MODIFIER);
        removeIfPresent(mob.m_21051_(Attributes.f_22281_), DAMAGE_MODIFIER);
        removeIfPresent(mob.m_21051_(Attributes.f_22279_), SPEED_MODIFIER);
        tag.m_128473_(RALLY_UNTIL_KEY);
    }

    private static void removeIfPresent(AttributeInstance attribute, UUID id) {
        if (attribute != null && attribute.m_22111_(id) != null) attribute.m_22120_(id);
    }

    private static void applyModifier(AttributeInstance attribute, AttributeModifier modifier,
                                      CompoundTag tag, String ignored) {
        // Skipping an already present modifier is what keeps a recast from stacking; the tag and
        // name arguments are not used.
        if (attribute == null || attribute.m_22111_(modifier.m_22209_()) != null) return;
        attribute.m_22118_(modifier);
    }

    private static LivingEntity markedTarget(FleshMaidenEntity maiden) {
        LivingEntity current = maiden.m_5448_();
        // The maiden's own live target within 96 blocks wins over any vengeance target.
        if (current != null && current.m_6084_() && !current.m_213877_()
                && maiden.m_20280_(current) <= MARK_RANGE_SQR) return current;
        LivingEntity vengeance = FleshMotherAlert.nearestVengeanceTarget(maiden);
        if (vengeance != null && maiden.m_20280_(vengeance) <= MARK_RANGE_SQR) return vengeance;
        return null;
    }

    private static void roarFeedback(FleshMaidenEntity maiden, ServerLevel level, int commanded) {
        Vec3 at = maiden.m_20182_().m_82520_(0, 1.2, 0);
        level.m_8767_(ParticleTypes.f_123809_, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.6, 0.5, 0.6, 0.0);
        level.m_8767_(FleshMaidenGoals.BLOOD_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.8, 0.6, 0.8, 0.02);
        maiden.m_9236_().m_5594_(null, maiden.m_20183_(), SoundEvents.f_12363_, SoundSource.HOSTILE,
                0.7f, 0.55f + maiden.m_9236_().m_213780_().m_188501_() * 0.1f);
        maiden.triggerAttackAnimation();
    }
}
