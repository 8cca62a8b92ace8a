/*
 * Handles a player's request to fire a twin beam: onRequest checks that the player is in a
 * ServerLevel and passes m_6084_, that the HEAD slot holds MOON_RAINBOW_HEAD, and that the
 * cooldown stored in the player's persistent data has run out, then calls fire. fire casts two
 * parallel rays that start side by side at the eye and hits each living entity along them at most
 * once through strike. It then works over the block positions along each ray and spawns particles,
 * and finally sends one Phase2Network.sendLaser message for clients to draw the beam. strike
 * lowers health directly and passes lethal hits to Phase2TrueDamage.finishDeath.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PlayerAnnihilationBeam {

    public static final double RANGE = 35.0D;
    /**
     * Counted in ticks: 9 * 20 = 180, read as 9 seconds by the division by 20 in the
     * remaining-time message.
     */
    public static final int COOLDOWN_TICKS = 9 * 20;
    public static final float DAMAGE = 29.0F;
    public static final int BEAM_VISUAL_TICKS = 20;
    /**
     * Distance to each side of the eye at which a ray starts, so the two rays run 0.84 apart.
     */
    public static final double EYE_OFFSET = 0.42D;

    /**
     * Persistent-data key holding the tick of the last accepted fire.
     */
    private static final String LAST_USE = "MoonHeadLaserLastUse";

    private PlayerAnnihilationBeam() {
    }

    /**
     * Each check returns early and none of them writes anything, so a refused request never
     * restarts the cooldown.
     */
    public static void onRequest(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level) || !player.m_6084_()) {
            return;
        }
        if (!player.m_6844_(EquipmentSlot.HEAD).m_150930_(GeneratedMod.MOON_RAINBOW_HEAD.get())) {
            player.m_5661_(
                    Component.m_237115_("key.boss_boss_1_png_boss_bos.laser.not_wearing"), true);
            return;
        }
        long now = level.m_46467_();
        long last = player.getPersistentData().m_128454_(LAST_USE);
        if (now - last < COOLDOWN_TICKS) {
            // Rounds up to whole seconds: 50 ticks after the last use, 180 - 50 = 130 ticks, 130 /
            // 20 = 6.5, and the message shows 7.
            int remain = (int) Math.ceil((COOLDOWN_TICKS - (now - last)) / 20.0D);
            player.m_5661_(
                    Component.m_237110_("key.boss_boss_1_png_boss_bos.laser.cooldown", remain), true);
            return;
        }
        // The timestamp is stored before firing begins, so the cooldown starts even if nothing is
        // hit.
        player.getPersistentData().m_128356_(LAST_USE, now);
        fire(level, player);
    }

    private static void fire(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 dir = player.m_20154_();
        // A near-zero look vector would make the rays and the side vector degenerate, so straight
        // +Z is used instead.
        if (dir.m_82556_() < 1.0E-6D) {
            dir = new Vec3(0.0D, 0.0D, 1.0D);
        }

        level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11736_,
                player.m_5720_(), 2.2F, 0.62F);
        level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_215771_,
                player.m_5720_(), 2.6F, 1.05F);
        player.m_21011_(InteractionHand.MAIN_HAND, true);

        // Horizontal offset between the two eyes, perpendicular to the look direction.
        Vec3 side = new Vec3(-dir.f_82481_, 0.0D, dir.f_82479_);
        // Looking straight up or down gives a zero horizontal perpendicular, so the X axis becomes
        // the offset direction.
        if (side.m_82556_() < 1.0E-6D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        // Normalised, then scaled so the offset is exactly EYE_OFFSET long.
        side = side.m_82541_().m_82490_(EYE_OFFSET);

        // Each eye fires its own ray; a victim is struck at most once per shot.
        Set<UUID> struck = new HashSet<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // -1 and 1 mirror the side offset, so there is one ray on each side.
        for (int eyeIndex : new int[] {-1, 1}) {
            Vec3 from = eye.m_82549_(side.m_82490_(eyeIndex));
            Vec3 to = from.m_82549_(dir.m_82490_(RANGE));
            // The box spanning the segment, grown by 1, is only a coarse query; the predicate then
            // keeps victims whose box, grown by 0.5, is actually crossed by the segment.
            AABB scan = new AABB(from, to).m_82400_(1.0D);
            List<LivingEntity> victims = level.m_6443_(LivingEntity.class,
                    scan,
                    victim -> victim != player
                            && victim.m_6084_()
                            && victim.m_20191_().m_82400_(0.5D).m_82371_(from, to).isPresent());
            for (LivingEntity victim : victims) {
                // The shared UUID set stops a victim that both rays cross from being struck twice.
                if (struck.add(victim.m_20148_())) {
                    strike(victim, player);
                }
            }
            // Samples start 1 block out and step 0.4, giving about 85 points per ray. Because the
            // step is smaller than a block, one position can be visited more than once. The checks
            // below skip a position before m_7740_ is reached.
            for (double t = 1.0D; t <= RANGE; t += 0.4D) {
                Vec3 q = from.m_82549_(dir.m_82490_(t));
                cursor.m_122169_(q.f_82479_, q.f_82480_, q.f_82481_);
                if (!level.m_46805_(cursor) || level.m_46859_(cursor)) {
                    continue;
                }
                BlockState state = level.m_8055_(cursor);
                if (state.m_60713_(Blocks.f_50752_) || state.m_60800_(level, cursor) < 0.0F) {
                    continue;
                }
                level.m_7740_(cursor, true, null, 3);
            }
            // A coarser 1.4 step gives about 25 particles per ray.
            for (double t = 1.0D; t <= RANGE; t += 1.4D) {
                Vec3 q = from.m_82549_(dir.m_82490_(t));
                level.m_8767_(ParticleTypes.f_123810_, q.f_82479_, q.f_82480_, q.f_82481_, 1,
                        0.05D, 0.05D, 0.05D, 0.0D);
            }
        }

        // Sent once per shot from the centre eye position rather than once per ray, with a 20-tick
        // display time.
        Phase2Network.sendLaser(level, player.m_19879_(), eye, dir, BEAM_VISUAL_TICKS);
    }

    private static void strike(LivingEntity victim, ServerPlayer owner) {
        if (victim.m_20147_() || !victim.m_6084_()) {
            return;
        }
        // Players for whom m_7500_ or m_5833_ holds take no damage.
        if (victim instanceof Player p && (p.m_7500_() || p.m_5833_())) {
            return;
        }
        // Health is lowered directly, bypassing armor and other damage reduction.
        float after = victim.m_21223_() - DAMAGE;
        // With 20 health, 20 - 29 = -9 goes to finishDeath with a source built from the owner.
        // With 40 health the victim is simply left at 11.
        if (after <= 0.0F) {
            Phase2TrueDamage.finishDeath(victim, owner.m_269291_().m_269075_(owner));
        } else {
            victim.m_21153_(after);
        }
        victim.f_19802_ = 0;
    }
}
