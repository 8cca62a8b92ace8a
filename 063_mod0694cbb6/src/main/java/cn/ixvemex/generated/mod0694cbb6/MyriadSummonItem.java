/*
 * An item that, when used on a block or aimed at one, spawns a Myriad sword boss beside the hit
 * face, bound to a blade chosen from a pool. Both use paths lead into summon, which acts only on
 * the server and checks the player, level and space, then domain or Ω availability and the blade,
 * before it initializes and adds the boss. Every failure returns before the stack shrinks, so the
 * item is consumed only after the entity has been added. The two flags pick the mode and the
 * tooltip key.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Shared summon item. Incarnation mode chooses one loaded blade; DAO mode also chooses
 * a domain and a blade for it; Ω mode summons the Ω form.
 */
public final class MyriadSummonItem extends Item {
    private final boolean daoManifestation;
    private final boolean omega;

    public MyriadSummonItem() { this(false, false); }
    public MyriadSummonItem(boolean daoManifestation) { this(daoManifestation, false); }

    public MyriadSummonItem(boolean daoManifestation, boolean omega) {
        super(new Properties().m_41487_(16).m_41497_(Rarity.EPIC).m_41486_());
        // Ω takes precedence: with both flags set, DAO mode is turned off, so at most one special
        // mode is active.
        this.daoManifestation = daoManifestation && !omega;
        this.omega = omega;
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }

    @Override public InteractionResult m_6225_(UseOnContext context) {
        if (context.m_43723_() == null) return InteractionResult.PASS;
        // The target position is the clicked block shifted by the clicked face, so the boss
        // appears next to that face.
        return summon(context.m_43725_(), context.m_43723_(), context.m_43722_(), context.m_8083_().m_121945_(context.m_43719_()));
    }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.NONE);
        // Aiming at anything other than a block summons nothing; the server side only sends the
        // player a hint.
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            if (!level.f_46443_) player.m_5661_(Component.m_237113_("请对着前方空旷的地面使用万剑化身召唤。"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        InteractionResult result = summon(level, player, stack, hit.m_82425_().m_121945_(hit.m_82434_()));
        return new InteractionResultHolder.Of<>(result, stack);
    }

    private InteractionResult summon(Level level, Player player, ItemStack stack, BlockPos pos) {
        // On the client the call reports success without acting; all spawning happens on the
        // server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer summoner) || !(level instanceof ServerLevel server)) return InteractionResult.FAIL;
        if (player.m_5833_() || player.m_36335_().m_41519_(this)) return InteractionResult.FAIL;
        MyriadSwordBoss boss = GeneratedMod.MYRIAD_SWORD_BOSS.get().m_20615_(server);
        if (boss == null) return InteractionResult.FAIL;
        // Adding 0.5 centres the boss on the block in x and z, and its yaw is the player's
        // rotation value plus 180.
        boss.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, player.m_146908_() + 180.0F, 0.0F);
        // The summon is refused with a message about standing room if any of the four world checks
        // on the boss box or on the block below pos fails; the entity has not been added yet, so
        // nothing needs undoing.
        if (!server.m_6857_().m_61935_(boss.m_20191_()) || !server.m_45786_(boss) || server.m_46855_(boss.m_20191_()) || server.m_8055_(pos.m_7495_()).m_60812_(server, pos.m_7495_()).m_83281_()) {
            player.m_5661_(Component.m_237113_("这里没有足够站立空间，请换一片空旷地面。"), true);
            return InteractionResult.FAIL;
        }

        // In DAO mode a domain is drawn with the player's random source; a null result means none
        // is enabled, which stops the summon before anything is consumed.
        ResourceLocation domain = daoManifestation ? MyriadDaoForm.chooseDomain(player.m_217043_()) : null;
        if (daoManifestation && domain == null) {
            player.m_5661_(Component.m_237113_("没有已启用的神环类SE，召唤物品未消耗。"), true);
            return InteractionResult.FAIL;
        }
        if (omega && !MyriadOmegaForm.available()) {
            player.m_5661_(Component.m_237113_("三花聚顶或神环不可用，Ω召唤物品未消耗。"), true);
            return InteractionResult.FAIL;
        }
        // The domain, which is null outside DAO mode, and the Ω flag both steer the blade choice;
        // an empty stack means no blade fits.
        ItemStack boundBlade = MyriadBladePool.choose(server, player.m_217043_(), domain, omega);
        if (boundBlade.m_41619_()) {
            player.m_5661_(Component.m_237113_(daoManifestation
                    ? "没有可用的拔刀剑或可追加的本模组SE，请检查启用配置；召唤物品未消耗。"
                    : "没有符合配置的已注册拔刀剑，召唤物品未消耗。"), true);
            return InteractionResult.FAIL;
        }
        boss.initialize(summoner, boundBlade, domain, omega);
        // Only the special modes run the Forge finalize-spawn hook, and they stop if a listener
        // cancelled the spawn; health is then set to the m_21233_ value.
        if (daoManifestation || omega) {
            ForgeEventFactory.onFinalizeSpawn(
                    boss, server, server.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
            if (boss.isSpawnCancelled()) return InteractionResult.FAIL;
            boss.m_21153_(boss.m_21233_());
        }
        if (!server.m_7967_(boss)) return InteractionResult.FAIL;
        // Health is set again after the entity has joined the level, but only while the boss still
        // passes both state checks.
        if ((daoManifestation || omega) && boss.m_6084_() && !boss.m_213877_())
            boss.m_21153_(boss.m_21233_());
        // The stack shrinks by one only for players who fail the m_7500_ check, and the cooldown
        // tracker gets this item with 40 on every successful summon.
        if (!player.m_7500_()) stack.m_41774_(1);
        player.m_36335_().m_41524_(this, 40);
        player.m_5661_(boss.m_7755_().m_6881_()
                .m_7220_(Component.m_237113_("已现身，持刀：")).m_7220_(boundBlade.m_41786_())
                .m_7220_(Component.m_237113_("。击败获得奖励；被它击败保留物品。")), false);
        return InteractionResult.CONSUME;
    }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(omega ? "tooltip.slashblade_brainhole_sa_se.myriad_omega_summon"
                : daoManifestation
                ? "tooltip.slashblade_brainhole_sa_se.myriad_dao_summon"
                : "tooltip.slashblade_brainhole_sa_se.myriad_incarnation_summon"));
    }
}
