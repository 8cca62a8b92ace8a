/*
 * A hold-to-draw bow that fires projectiles from EmiyaProjectileEntity.createBlackBowArrow and
 * needs no ammunition. use refuses to draw when EmiyaState has not unlocked the player or
 * RhongomyniadServerHandler reports a cinematic cast in progress. onUseTick chimes once at full
 * draw. releaseUsing turns the ticks held into power and fires either a fan volley (sneaking at
 * full draw) or one arrow whose speed and damage scale with power. Being inside a UbwManager
 * active domain adds arrows to the volley and raises single-shot damage.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 黑弓
 *
 * <ul>
 *   <li><b>长按蓄力</b>：松手发射单发魔力箭，蓄力越久速度与伤害越高</li>
 *   <li><b>潜行 + 满弓松手</b>：扇形齐射多支魔力箭</li>
 *   <li>固有结界内齐射箭数更多、单发伤害更高</li>
 * </ul>
 */
public final class EmiyaBlackBowItem extends Item {
    /** 满弓蓄力 tick（约 0.9 秒） */
    public static final int FULL_DRAW_TICKS = 18;

    public EmiyaBlackBowItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .fireResistant()
                .rarity(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            if (!EmiyaState.isUnlocked(serverPlayer)) {
                serverPlayer.displayClientMessage(
                        Component.translatable("message.mod_47ef859b.emiya_locked"), true
                );
                // Returning before startUsingItem means no draw begins on the server for a locked
                // player or during a cast.
                return InteractionResultHolder.fail(stack);
            }
            if (RhongomyniadServerHandler.isCinematicCasting(serverPlayer.getUUID())) {
                return InteractionResultHolder.fail(stack);
            }
            // 简洁开弓音效，无粒子
            level.playSound(null, player.blockPosition(),
                    SoundRegistry.UBW_TRACE_SPARKS.get(), SoundSource.PLAYERS, 0.45F, 1.35F);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (!(level instanceof ServerLevel) || !(entity instanceof ServerPlayer player)) {
            return;
        }
        // The use duration counts down from 72000, so this is the number of ticks since drawing
        // began. The equality test makes the chime play exactly once, on tick 18.
        int held = getUseDuration(stack, entity) - remainingUseDuration;
        if (held == FULL_DRAW_TICKS) {
            // 满弓提示音（无粒子）
            ((ServerLevel) level).playSound(null, player.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.65F, 1.75F);
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (level.isClientSide || !(entity instanceof ServerPlayer player) || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        int held = getUseDuration(stack, entity) - timeLeft;
        // A release before 4 ticks fires nothing.
        if (held < 4) {
            return;
        }
        // For example, 9 ticks gives 0.5, 4 ticks gives 0.222 raised to 0.25, and 30 ticks caps at
        // 1.0. Reaching 0.98 needs 18 ticks, since 17 ticks gives only 0.944.
        float power = Mth.clamp(held / (float) FULL_DRAW_TICKS, 0.25F, 1.0F);
        boolean hawkeyeFull = power >= 0.98F;
        boolean arrowRain = player.isShiftKeyDown() && hawkeyeFull;
        boolean inUbw = UbwManager.isInActiveDomain(player.getUUID());

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // This is the camera's sideways axis. When looking straight up or down the cross product
        // is near zero, so it falls back to +X instead of normalizing a zero vector.
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1.0E-4) {
            right = new Vec3(1, 0, 0);
        } else {
            right = right.normalize();
        }
        Vec3 up = right.cross(look).normalize();

        if (arrowRain) {
            // 齐射：视线方向扇形展开多支魔力箭
            int count = inUbw ? 9 : 7;
            for (int i = 0; i < count; i++) {
                // frac spans -0.5 to 0.5. With 7 arrows it steps by 1/6, giving a sideways spread
                // of ±0.11 at the edges. The vertical term lifts the centre arrow by 0.0108 and
                // dips the edge arrows by 0.0192, bending the fan into an arc. count is 7 or 9, so
                // count - 1 is never zero.
                float frac = (float) i / (count - 1) - 0.5F;
                Vec3 dir = look.add(right.scale(frac * 0.22))
                        .add(up.scale((Math.abs(frac) - 0.18) * -0.06))
                        .normalize();
                // Volley arrows use a fixed speed of 3.65 and damage of 24. Each spawns 0.85
                // blocks along its own direction from the eye.
                EmiyaProjectileEntity arrow = EmiyaProjectileEntity.createBlackBowArrow(
                        serverLevel, player, eye.add(dir.scale(0.85)), dir, 3.65, 24.0F, true);
                serverLevel.addFreshEntity(arrow);
            }
            serverLevel.playSound(null, player.blockPosition(),
                    SoundRegistry.CALADBOLG_FIRE.get(), SoundSource.PLAYERS, 0.85F, 1.3F);
            player.displayClientMessage(
                    Component.literal("\u00a7b\u2726 \u9ed1\u5f13\u30fb\u9df9\u4e4b\u77b3\u9f4a\u5c04\uff08Magic Arrow Rain\uff09"), true);
        } else {
            // 单矢直射
            double speed = Mth.lerp(power, 2.2, 4.4);
            float baseDmg = Mth.lerp(power, 14.0F, 36.0F);
            if (hawkeyeFull) {
                baseDmg *= 1.4F;
            }
            if (inUbw) {
                baseDmg *= 1.2F;
            }
            EmiyaProjectileEntity arrow = EmiyaProjectileEntity.createBlackBowArrow(
                    serverLevel, player, eye.add(look.scale(0.85)), look, speed, baseDmg, hawkeyeFull);
            serverLevel.addFreshEntity(arrow);
            serverLevel.playSound(null, player.blockPosition(),
                    hawkeyeFull ? SoundRegistry.CALADBOLG_FIRE.get() : SoundEvents.ARROW_SHOOT,
                    SoundSource.PLAYERS, hawkeyeFull ? 0.72F : 1.0F, hawkeyeFull ? 1.42F : 1.2F);
        }
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // The draw never times out on its own and only ends when the player releases.
        return 72000; // 约 1 小时，实际随松手结束
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        EaDropProtection.guard(entity);
        return false;
    }

    @Override
    public Component getName(ItemStack stack) {
        return EmiyaDivineText.animatedWeaponTitle(
                Component.translatable(getDescriptionId(stack)).getString()
        );
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The -1 limit keeps trailing empty strings. animatedTooltipLine turns each of them into
        // an empty component, so blank lines survive as spacing.
        String[] lines = Component.translatable("item.mod_47ef859b.emiya_black_bow.desc")
                .getString().split("\\n", -1);
        for (int i = 0; i < lines.length; i++) {
            tooltipComponents.add(EmiyaDivineText.animatedTooltipLine(lines[i], i));
        }
    }
}
