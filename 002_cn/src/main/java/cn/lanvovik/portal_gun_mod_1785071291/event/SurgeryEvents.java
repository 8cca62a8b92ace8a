/*
 * Server-side handlers for the surgery table and the implanted shield. onIncomingDamage cancels
 * damage to a living entity inside the box of an implanted player who has energy left; it spends
 * one point, spawns a bound ShieldEntity, plays effects and bounces projectiles. onPlayerTick pins
 * a player flagged as lying to the table and calls SurgeryTableBlock.stopSurgery once the table or
 * position stops qualifying. Death also calls stopSurgery, login resends the lying flag, and a
 * second death handler stores the floored death coordinates.
 */
package cn.lanvovik.portal_gun_mod_1785071291.event;

import cn.lanvovik.portal_gun_mod_1785071291.block.SurgeryTableBlock;
import cn.lanvovik.portal_gun_mod_1785071291.component.ModAttachments;
import cn.lanvovik.portal_gun_mod_1785071291.component.SavedCoordinate;
import cn.lanvovik.portal_gun_mod_1785071291.entity.ModEntities;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.ShieldEntity;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SyncSurgeryLyingPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "generated_mod")
public class SurgeryEvents {

    /** 受保护玩家水平 3×3 范围内（含玩家自身）的生物受伤时，扣除护罩能量并抵消本次伤害 */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // 仅在服务端处理
        if (target.level().isClientSide() || !(target.level() instanceof ServerLevel sl)) {
            return;
        }
        // Damage tagged as bypassing invulnerability is never absorbed and costs no energy.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        // 3×3 区域保护：找出范围包含目标的、已植入护罩的玩家
        ServerPlayer protector = null;
        // The first implanted player in the level's list whose box holds the target pays, so
        // overlapping protectors never share the cost. An implanted player is inside its own box
        // and therefore protects itself.
        for (ServerPlayer p : sl.players()) {
            if (p.getData(ModAttachments.getShieldImplanted().get())
                    && insideProtectionBox(p, target)) {
                protector = p;
                break;
            }
        }
        if (protector == null) {
            return;
        }
        int energy = protector.getData(ModAttachments.getShieldEnergy().get());
        // With no energy left, the damage goes through untouched.
        if (energy <= 0) {
            return;
        }
        // 扣除能量并提示保护者
        protector.setData(ModAttachments.getShieldEnergy().get(), energy - 1);
        protector.displayClientMessage(Component.translatable(
                "block.portal_gun_mod_1785071291.surgery_table.shield_absorbed"), true);
        // 生成护盾实体：随机偏移量+随机朝向，绑定到保护者
        double angle = sl.random.nextDouble() * Math.PI * 2.0;
        double radius = 0.8 + sl.random.nextDouble() * 0.7;
        Vec3 offset = new Vec3(Math.cos(angle) * radius,
                sl.random.nextDouble() * 0.8,
                Math.sin(angle) * radius);
        Vec3 shieldPos = protector.position().add(offset);
        ShieldEntity shield = new ShieldEntity(ModEntities.SHIELD.get(), sl);
        shield.setYRot(sl.random.nextFloat() * 360f);
        shield.bindToOwner(protector.getUUID(), offset);
        shield.setPos(shieldPos.x, shieldPos.y, shieldPos.z);
        sl.addFreshEntity(shield);
        // 在受击实体半身高度处播放粒子与音效
        Vec3 hitPos = new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());
        sl.sendParticles(new DustParticleOptions(new Vector3f(0.3f, 0.6f, 1.0f), 1.0f),
                hitPos.x, hitPos.y, hitPos.z, 24, 0.4, 0.4, 0.4, 0.1);
        sl.playSound(null, hitPos.x, hitPos.y, hitPos.z,
                SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 1.3f);
        // 投射物：从受击点向外弹开（加随机扰动，避免每次都原路返回）
        if (event.getSource().getDirectEntity() instanceof Projectile projectile) {
            Vec3 awayFromCenter = projectile.position().subtract(hitPos);
            // A projectile sitting on hitPos gives a near-zero vector with no usable direction, so
            // a random vector replaces it.
            if (awayFromCenter.lengthSqr() < 1.0E-4) {
                awayFromCenter = new Vec3(sl.random.nextDouble() - 0.5,
                        sl.random.nextDouble() - 0.5, sl.random.nextDouble() - 0.5);
            }
            Vec3 jitter = new Vec3(sl.random.nextDouble() - 0.5,
                    sl.random.nextDouble() - 0.5, sl.random.nextDouble() - 0.5);
            // Each jitter component lies in [-0.5, 0.5) and is scaled by 1.2 before being added to
            // the unit direction, tilting it by up to 0.6 per axis. After renormalizing, the
            // projectile leaves at 4 blocks per tick.
            Vec3 deflect = awayFromCenter.normalize().add(jitter.scale(1.2)).normalize();
            projectile.setDeltaMovement(deflect.scale(4.0));
            projectile.hasImpulse = true;  // 标记速度需要同步到客户端
        }
        // 完全抵消本次伤害
        event.setCanceled(true);
    }

    /** 判断实体是否在保护者周围的水平 3×3（上下各 1 格）范围内 */
    private static boolean insideProtectionBox(Player protector, Entity entity) {
        double dx = entity.getX() - protector.getX();
        double dz = entity.getZ() - protector.getZ();
        double dy = entity.getY() - protector.getY();
        // Horizontal bounds of ±1.5 make a square 3 blocks wide centred on the protector, and foot
        // heights may differ by at most 1. Example: dx 1.5 is inside and 1.6 is outside.
        return Math.abs(dx) <= 1.5 && Math.abs(dz) <= 1.5 && dy >= -1.0 && dy <= 1.0;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getData(ModAttachments.getSurgeryLying().get())) return;
        BlockPos table = player.getData(ModAttachments.getSurgeryTablePos().get());
        // Surgery ends when the stored table position is missing, the block there is no longer a
        // surgery table, or the player sneaks. It also ends when the player is more than 4 blocks
        // from the table block (squared over 16) or more than 6 from its centre (squared over 36).
        if (table == null || !(player.level().getBlockState(table).getBlock() instanceof SurgeryTableBlock)
                || player.isShiftKeyDown() || player.blockPosition().distSqr(table) > 16
                || player.distanceToSqr(Vec3.atCenterOf(table)) > 36) {
            SurgeryTableBlock.stopSurgery(player);
            return;
        }
        Vec3 lying = SurgeryTableBlock.lyingPosition(table);
        // 冻结在平躺位置，朝向/视角锁定
        player.setYRot(player.level().getBlockState(table).getValue(SurgeryTableBlock.FACING).toYRot());
        player.setXRot(0);
        // Setting the previous-tick position to the lying spot as well removes interpolated
        // motion, so the player does not appear to slide between ticks.
        player.teleportTo(lying.x, lying.y, lying.z);
        player.xo = lying.x;
        player.yo = lying.y;
        player.zo = lying.z;
        player.setDeltaMovement(Vec3.ZERO);
        player.setForcedPose(Pose.SWIMMING);
        player.setOnGround(true);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.getData(ModAttachments.getSurgeryLying().get())) {
            SurgeryTableBlock.stopSurgery(player);
        }
    }

    /** 记录玩家死亡坐标 */
    @SubscribeEvent
    public static void onPlayerDeathRecord(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player p) || p.level().isClientSide()) return;
        int dimId = ModAttachments.dimensionId(p.level().dimension());
        // Coordinates are floored to block positions, so x -0.3 becomes -1, and each death
        // overwrites the previous record.
        p.setData(ModAttachments.getLastDeath().get(),
                new SavedCoordinate("last_death", (int) Math.floor(p.getX()),
                        (int) Math.floor(p.getY()), (int) Math.floor(p.getZ()), dimId));
    }

    /** 重登时仍躺在手术台上，则把平躺状态同步给客户端 */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.getData(ModAttachments.getSurgeryLying().get())) {
            // Only a true flag is sent, so the client can restore its lying state after
            // reconnecting; onPlayerTick keeps the server-side position locked.
            PacketDistributor.sendToPlayer(player, new SyncSurgeryLyingPayload(true));
        }
    }
}
