/*
 * Defines a sword whose use action fires a 12-block beam along the player's look direction. The
 * server traces the beam against block colliders and gathers living targets near it. It damages at
 * most the three nearest, then plays particles and a sound, starts the cooldown and wears the
 * blade by one. The client does none of this and only returns the result.
 */
package cn.ixvemex.generated.mod4a201094;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class RiftBladeItem extends SwordItem {
    /**
     * Built with attack modifier 0, speed −2.4, durability 2031 and epic rarity.
     */
    public RiftBladeItem() { super(Tiers.NETHERITE, 0, -2.4F, new Item.Properties().m_41486_().m_41497_(Rarity.EPIC).m_41503_(2031)); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The configured seconds are converted to ticks, so 5 seconds becomes 100.
        int cooldown = ModConfig.BLADE_COOLDOWN_SECONDS.get() * 20;
        // While cooling down, it returns early without any skill effect.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        if (!level.f_46443_) {
            Vec3 start = player.m_146892_();
            Vec3 end = start.m_82549_(player.m_20252_(1.0F).m_82490_(12.0));
            BlockHitResult block = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // The beam stops at the first block hit, otherwise at the full 12 blocks.
            Vec3 finish = block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
            // The box spans the corners of start and finish, grown by 1.3. Any qualifying entity
            // inside it counts, not only those on the line.
            List<LivingEntity> victims = level.m_6443_(LivingEntity.class, new AABB(start, finish).m_82400_(1.3), e -> e != player && e.m_6084_() && canSkillHit(player, e));
            victims.sort((a, b) -> Double.compare(a.m_20280_(player), b.m_20280_(player)));
            // After sorting nearest first, only the first three are damaged.
            for (LivingEntity victim : victims.stream().limit(3).toList()) {
                victim.m_6469_(level.m_269111_().m_269075_(player), ModConfig.BLADE_SKILL_DAMAGE.get().floatValue());
            }
            if (level instanceof ServerLevel server) {
                Vec3 dir = finish.m_82546_(start).m_82541_();
                // Twenty-four points at 0.5 steps cover 12 blocks along the beam's direction, even
                // when a block hit cuts the beam short.
                for (int i = 0; i < 24; i++) {
                    Vec3 p = start.m_82549_(dir.m_82490_(i * 0.5));
                    server.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0.01);
                }
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11896_, SoundSource.PLAYERS, 0.65F, 1.7F);
            player.m_36335_().m_41524_(this, cooldown);
            stack.m_41622_(1, player, living -> living.m_21190_(hand));
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private boolean canSkillHit(Player player, LivingEntity target) {
        // Players can be hit only when the PVP setting allows it; allies and friendly checks are
        // skipped for them.
        if (target instanceof Player) return ModConfig.BLADE_PVP.get();
        return !target.m_7307_(player) && !target.m_6095_().m_20674_().m_21609_();
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        super.m_7373_(stack, level, lines, flag);
        // The configured damage and cooldown seconds fill the translated line, so the tooltip
        // follows config changes.
        lines.add(Component.m_237110_("tooltip.mod_4a201094.rift_blade_skill", ModConfig.BLADE_SKILL_DAMAGE.get(), ModConfig.BLADE_COOLDOWN_SECONDS.get()).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
