/*
 * An item that stacks to one and, when used on the server, spawns a single QuetzalEntity two
 * blocks above the player. The client returns at once, and all checks and effects run server-side.
 * Use is refused with a translated message if summoning is disabled in ModConfig, or if a
 * QuetzalEntity already lies within 96 blocks of the player's box. A successful spawn records the
 * player's UUID as summoner, plays a sound, bursts 100 particles and consumes one item unless the
 * player's f_35937_ flag is set.
 */
package cn.ixvemex.generated.mod4a201094;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class AstralSigilItem extends Item {
    public AstralSigilItem() {
        super(new Properties().m_41487_(1).m_41486_());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        if (!ModConfig.SUMMON_ENABLED.get()) {
            player.m_5661_(Component.m_237115_("message.mod_4a201094.summoning_disabled"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        if (level instanceof ServerLevel serverLevel) {
            var nearby = serverLevel.m_45976_(
                    QuetzalEntity.class,
                    player.m_20191_().m_82400_(96.0D));
            if (!nearby.isEmpty()) {
                player.m_5661_(Component.m_237115_("message.mod_4a201094.already_present"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
        }

        QuetzalEntity boss = GeneratedMod.QUETZAL.get().m_20615_(level);
        // If creation fails, nothing is spawned and the item is not consumed.
        if (boss == null) {
            return InteractionResultHolder.m_19100_(stack);
        }

        BlockPos spawn = player.m_20183_().m_6630_(2);
        // Adding 0.5 centres the boss on the block; it faces the player's yaw with pitch 0.
        boss.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
        // Set before m_7967_ adds the entity, so the summoner is already known when it joins the
        // level.
        boss.setSummoner(player.m_20148_());
        level.m_7967_(boss);
        level.m_5594_(null, spawn, SoundEvents.f_11860_, SoundSource.HOSTILE, 1.2F, 0.75F);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_,
                    spawn.m_123341_() + 0.5D, spawn.m_123342_() + 1.0D, spawn.m_123343_() + 0.5D,
                    100, 1.5D, 1.5D, 1.5D, 0.2D);
        }
        // Consumed only after a successful spawn. When f_35937_ is true, the stack is kept.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19096_(stack);
    }
}
