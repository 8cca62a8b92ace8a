/*
 * Unbreakable greatsword with two right-click attacks that run only on the server. A plain
 * right-click casts a 26-block ray, deals 180 damage to each eligible living entity along the
 * beam, draws a two-strand particle helix, and sets a 45-tick cooldown. Sneaking casts a 32-block
 * ray and, if a block is hit, passes the hit point to SwordArray.castVariant with 7.0 and 300,
 * then sets a 140-tick cooldown. Both attacks play the same sound afterwards.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AwakeningGreatswordItem extends SwordItem {
    public AwakeningGreatswordItem() {
        // Netherite tier with a 91 attack-damage bonus and a -2.2 attack-speed modifier.
        super(Tiers.NETHERITE, 91, -2.2F, new Item.Properties().m_41486_());
    }

    @Override public boolean isDamageable(ItemStack stack) { return false; }
    @Override public boolean m_41465_() { return false; }
    @Override public boolean m_142522_(ItemStack stack) { return false; }
    @Override public void setDamage(ItemStack stack, int damage) { super.setDamage(stack, 0); }
    /**
     * Neither hook calls the superclass, so nothing the parent does on a hit or on mining takes
     * place.
     */
    @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return true; }
    @Override public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return true; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(ModText.component("她的赠礼。永不损坏。"));
        lines.add(ModText.component("右键：天坠斩（180 点伤害）"));
        lines.add(ModText.component("潜行 + 右键：永恒绽放（300 点伤害）"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Off-hand use, or any active cooldown on this item, returns the stack without acting.
        // Both attacks set the cooldown on the same item, so they share it.
        if (hand != InteractionHand.MAIN_HAND || player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // The client skips this block and only reaches the final return.
        if (level instanceof ServerLevel server) {
            Vec3 eye = player.m_146892_();
            Vec3 look = player.m_20154_();
            // The 32-block ray checks block colliders and ignores fluids. It is computed for both
            // branches, but only the sneaking branch reads it.
            BlockHitResult result = server.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(32.0)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (player.m_6144_()) {
                // A MISS means no block was hit within 32 blocks. The cast is then refused with an
                // action-bar message, and no cooldown is set.
                if (result.m_6662_() == HitResult.Type.MISS) {
                    player.m_5661_(ModText.component("请瞄准 32 格内的实心地面。"), true);
                    return InteractionResultHolder.m_19100_(stack);
                }
                // Lifts the center 0.1 above the hit point on the surface.
                Vec3 center = result.m_82450_().m_82520_(0.0, 0.1, 0.0);
                SwordArray.castVariant(player, center, 7.0, 300.0F, false, false);
                player.m_36335_().m_41524_(this, 140);
            } else {
                HitResult hit = server.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(26.0)),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                Vec3 end = hit.m_82450_();
                // Broad phase: candidates come from the box around the eye–end segment, grown by
                // 1.3. Each must be a WarFactions enemy, and another player qualifies only when
                // player.m_7099_(other) is true.
                for (LivingEntity target : server.m_6443_(LivingEntity.class, new AABB(eye, end).m_82400_(1.3),
                        entity -> WarFactions.enemy(player, entity) && (!(entity instanceof Player other) || player.m_7099_(other)))) {
                    AABB box = target.m_20191_().m_82400_(0.7);
                    // Narrow phase: the target's box, grown by 0.7, must contain the eye or be
                    // crossed by the segment, and m_142582_ must pass. An entity inside the broad
                    // box but off the beam is therefore skipped.
                    if ((!box.m_82390_(eye) && box.m_82371_(eye, end).isEmpty()) || !player.m_142582_(target)) continue;
                    target.m_6469_(server.m_269111_().m_269075_(player), 180.0F);
                }
                // side is perpendicular to the look vector and the vertical. Looking straight up
                // or down makes it nearly zero (squared length under 0.01), so the x axis is used
                // instead.
                Vec3 side = look.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
                if (side.m_82556_() < 0.01) side = new Vec3(1.0, 0.0, 0.0);
                Vec3 spiral = side.m_82537_(look).m_82541_();
                // Steps 0.45 along the beam and places two particles on opposite sides of a
                // 0.7-radius circle, turning 1.7 radians per block. A full 26-block beam takes 58
                // steps, or 116 particles.
                for (double traveled = 0.0; traveled <= eye.m_82554_(end); traveled += 0.45) {
                    for (int helix = 0; helix < 2; helix++) {
                        double angle = traveled * 1.7 + helix * Math.PI;
                        Vec3 particle = eye.m_82549_(look.m_82490_(traveled))
                                .m_82549_(side.m_82490_(Math.cos(angle) * 0.7))
                                .m_82549_(spiral.m_82490_(Math.sin(angle) * 0.7));
                        server.m_8767_(helix == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_276452_,
                                particle.f_82479_, particle.f_82480_, particle.f_82481_, 1, 0.0, 0.0, 0.0, 0.01);
                    }
                }
                player.m_36335_().m_41524_(this, 45);
            }
            // A null player source sends the sound to every nearby player, including the user.
            server.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, player.m_5720_(), 1.4F, 0.7F);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
