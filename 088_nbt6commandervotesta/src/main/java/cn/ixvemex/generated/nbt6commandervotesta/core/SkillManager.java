/*
 * Runs commander skills on the server. useSkill checks in turn that the system is on, that the
 * skill is configured and enabled, that its cooldown is over, and that the level limit and point
 * cost are met; only then does it call the matching skill method. Only when that method returns
 * null does it record the cast, set a cooldown scaled by the repeat-cast multiplier and take the
 * points. Artillery either hands out a designator item or schedules delayed strikes through
 * TickHandler. fillCrate and dropAirdropLoot place the configured loot.
 */
package cn.ixvemex.generated.nbt6commandervotesta.core;

import cn.ixvemex.generated.nbt6commandervotesta.GeneratedMod;
import cn.ixvemex.generated.nbt6commandervotesta.config.CommanderConfig;
import cn.ixvemex.generated.nbt6commandervotesta.entity.AirdropBeamEntity;
import cn.ixvemex.generated.nbt6commandervotesta.entity.SmokeWallEntity;
import cn.ixvemex.generated.nbt6commandervotesta.entity.SupplyCrateEntity;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 指挥官技能：统一校验（系统、模块、冷却、等级、积分），执行，再记冷却、连续释放惩罚与积分消耗。
 * 落点按释放者准心重新探测：空投 64 格、炮击 128 格需对准方块，烟幕可落在任意处。
 */
public final class SkillManager {
    /** 炮击指示器使用时传入的参数：直接炮击，不再发放指示器。 */
    public static final String DESIGNATOR = "designator";

    private SkillManager() {
    }

    /** 释放技能（身份由调用方校验）；返回错误文本，成功返回 null。 */
    public static String useSkill(ServerPlayer player, String id, String data) {
        CommanderConfig cfg = CommanderConfig.INSTANCE;
        CommanderConfig.MessagesCfg msgs = cfg.messages;
        MinecraftServer server = player.getServer();
        CommanderSavedData saved = CommanderSavedData.get(server);
        if (!saved.isEnabled()) return msgs.systemOff;
        CommanderConfig.SkillCfg skill = cfg.skill(id);
        if (skill == null || !skill.enabled) return msgs.skillModuleOff;
        // Cooldowns are kept in ticks, and the message shows them as seconds with one decimal; for
        // example, 30 ticks shows as "1.5".
        int cooldown = TickHandler.cooldownRemaining(player, id);
        if (cooldown > 0) {
            return CommanderConfig.fmt(msgs.skillCooldown, "seconds", String.format(Locale.ROOT, "%.1f", cooldown / 20.0));
        }
        // The level check applies only while the saved level limit is on, and the points check
        // only while points are enabled in the config.
        if (saved.isLevelLimitEnabled() && player.experienceLevel < skill.requiredLevel) {
            return CommanderConfig.fmt(msgs.skillLevel, "required", String.valueOf(skill.requiredLevel),
                    "current", String.valueOf(player.experienceLevel));
        }
        if (cfg.points.enabled && player.totalExperience < skill.pointCost) {
            return CommanderConfig.fmt(msgs.skillPoints, "cost", String.valueOf(skill.pointCost),
                    "current", String.valueOf(player.totalExperience));
        }
        // In toolkit mode, a wheel request only gives a designator and returns success with no
        // cooldown or cost. The designator itself passes DESIGNATOR and falls through to a real
        // strike.
        if (id.equals("artillery") && cfg.artillery.toolkit && !DESIGNATOR.equals(data)) {
            player.getInventory().add(new ItemStack(GeneratedMod.ARTILLERY_DESIGNATOR.get()));
            player.sendSystemMessage(CommanderConfig.line(msgs.designatorGiven));
            return null;
        }
        // Any id other than the five named cases runs the retreat buff.
        String error = switch (id) {
            case "scan" -> scan(player, cfg);
            case "airdrop" -> airdrop(player, cfg, data);
            case "smoke" -> smoke(player, cfg);
            case "artillery" -> artillery(player, cfg);
            case "assault" -> buff(player, cfg.assault);
            default -> buff(player, cfg.retreat);
        };
        // A failed skill returns before any cast, cooldown or cost is recorded, so the player can
        // retry at once.
        if (error != null) return error;
        UUID uuid = player.getUUID();
        // The multiplier is taken before recordCast, because penaltyMult already counts the cast
        // being made.
        int mult = penaltyMult(player);
        TickHandler.recordCast(server, uuid);
        // Cooldown ticks are seconds × 20 × mult; for example, 15 s at mult 2 gives 600 ticks.
        TickHandler.setCooldown(uuid, id, skill.cooldownSeconds * 20 * mult);
        if (cfg.points.enabled) player.giveExperiencePoints(-skill.pointCost);
        if (mult > 1 && TickHandler.markPenaltyNotified(uuid)) {
            player.sendSystemMessage(CommanderConfig.line(CommanderConfig.fmt(msgs.penaltyNotice, "mult", String.valueOf(mult))));
        }
        player.sendSystemMessage(CommanderConfig.line(CommanderConfig.fmt(msgs.skillUsed, "skill", skill.name.isBlank() ? id : skill.name)));
        return null;
    }

    /** 下一次释放的冷却倍数：窗口内超出免罚次数后，每多一次加一倍。 */
    public static int penaltyMult(ServerPlayer player) {
        CommanderConfig.PenaltyCfg penalty = CommanderConfig.INSTANCE.penalty;
        int window = Math.max(1, penalty.windowSeconds) * 20;
        TickHandler.clearPenaltyNotifyIfExpired(player.getServer(), player.getUUID(), window);
        int casts = TickHandler.penaltyCastCount(player.getServer(), player.getUUID(), window);
        // casts + 1 counts the cast about to happen. With freeCasts 2, 0 or 1 earlier casts give
        // 1, 2 casts give 2, and 3 casts give 3. The window is never below 20 ticks.
        return 1 + Math.max(0, casts + 1 - penalty.freeCasts);
    }

    /** 迫击炮来袭方位对应的偏航（来袭方向，yaw 0 为南）；look 跟随释放者视线，为 NaN。 */
    public static float mortarYaw(String bearing) {
        // A null bearing is treated as empty and, like any name other than the four compass
        // points, yields NaN.
        return switch (bearing == null ? "" : bearing) {
            case "south" -> 0F;
            case "west" -> 90F;
            case "north" -> 180F;
            case "east" -> -90F;
            default -> Float.NaN;
        };
    }

    private static BlockHitResult aimedBlock(ServerPlayer player, double range) {
        // pick ignores fluids. A miss, or a hit that is not a block, yields null, which callers
        // report as no target.
        HitResult hit = player.pick(range, 1.0F, false);
        return hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK ? block : null;
    }

    /** 侦察：半径内非友方的生物发光一段时间。 */
    private static String scan(ServerPlayer player, CommanderConfig cfg) {
        // The search box is the player's box grown by radius on every side, so the area is a cube,
        // not a sphere. The caster and anyone allied with them are left out.
        List<LivingEntity> found = player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(cfg.scan.radius), e -> e != player && !e.isAlliedTo(player));
        // The expiry is an absolute server tick, the value GlowMark.tick compares against; for
        // example, tick 1000 with a 10 s glow gives 1200.
        long until = player.getServer().getTickCount() + cfg.scan.glowSeconds * 20L;
        found.forEach(e -> GlowMark.mark(e, until));
        player.sendSystemMessage(CommanderConfig.line(CommanderConfig.fmt(cfg.messages.scanResult, "count", String.valueOf(found.size()))));
        return null;
    }

    /** 空投：落点立光柱；data 为空投种类 id（空或找不到时取第一种）。 */
    private static String airdrop(ServerPlayer player, CommanderConfig cfg, String data) {
        BlockHitResult hit = aimedBlock(player, 64);
        if (hit == null) return cfg.messages.skillNoTarget;
        ServerLevel level = player.serverLevel();
        BlockPos land = hit.getBlockPos().above();
        // A data id with no match, including null, falls back to the first configured kind. With
        // no kinds at all, type is null and a crate is dropped instead.
        CommanderConfig.AirdropType type = cfg.airdrop.types.stream().filter(t -> t.id.equals(data)).findFirst()
                .orElse(cfg.airdrop.types.isEmpty() ? null : cfg.airdrop.types.get(0));
        if (type != null && !type.entity.isBlank()) {
            try {
                // The id key is set after parsing, so the configured entity overrides any id
                // inside the NBT.
                CompoundTag tag = type.nbt.isBlank() ? new CompoundTag() : TagParser.parseTag(type.nbt);
                tag.putString("id", type.entity);
                Entity entity = EntityType.loadEntityRecursive(tag, level, e -> e);
                if (entity == null) return "unknown entity " + type.entity;
                entity.moveTo(land.getX() + 0.5, land.getY(), land.getZ() + 0.5, player.getYRot(), 0F);
                level.addFreshEntity(entity);
            } catch (Exception e) {
                return type.id + ": " + e.getMessage();
            }
        } else {
            level.addFreshEntity(new SupplyCrateEntity(level, land.above(cfg.airdrop.height), land, player.getUUID()));
        }
        // The beam is spawned at the landing block for beamSeconds × 20 ticks, whichever kind was
        // dropped.
        level.addFreshEntity(new AirdropBeamEntity(level, land, player.getUUID(), cfg.airdrop.beamSeconds * 20));
        return null;
    }

    /** 烟幕：在准心处放一道沿视线水平方向推进的烟雾墙，带上释放者的队伍。 */
    private static String smoke(ServerPlayer player, CommanderConfig cfg) {
        // The hit location is used even on a miss, so the wall can stand at the end of the ray
        // with nothing hit.
        Vec3 at = player.pick(cfg.smoke.range, 1.0F, false).getLocation();
        Vec3 look = player.getLookAngle().multiply(1, 0, 1);
        // Looking straight up or down leaves almost no horizontal part, so a squared length below
        // 1.0E-4 falls back to +Z.
        Vec3 dir = look.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : look.normalize();
        SmokeWallEntity wall = new SmokeWallEntity(player.level(), at, dir, player.getUUID());
        if (player.getTeam() != null) {
            player.getServer().getScoreboard().addPlayerToTeam(wall.getScoreboardName(), player.getTeam());
        }
        player.serverLevel().addFreshEntity(wall);
        return null;
    }

    /** 炮击：按间隔落下若干发，散布在落点周围（同点时全落在中心）。 */
    private static String artillery(ServerPlayer player, CommanderConfig cfg) {
        BlockHitResult hit = aimedBlock(player, 128);
        if (hit == null) return cfg.messages.skillNoTarget;
        CommanderConfig.ArtilleryCfg a = cfg.artillery;
        Vec3 target = Vec3.atBottomCenterOf(hit.getBlockPos().above());
        ServerLevel level = player.serverLevel();
        for (int i = 0; i < a.strikes; i++) {
            // Each offset is uniform in −scatter..scatter on x and z separately, which gives a
            // square spread; sameSpot puts every strike at the centre.
            double dx = a.sameSpot ? 0 : (level.random.nextDouble() * 2 - 1) * a.scatter;
            double dz = a.sameSpot ? 0 : (level.random.nextDouble() * 2 - 1) * a.scatter;
            Vec3 at = target.add(dx, 0, dz);
            // Strike i lands (i+1) × interval ticks later, with the interval at least 1; for
            // example, 3 strikes at an interval of 10 land at 10, 20 and 30.
            TickHandler.schedule(level.getServer(), (i + 1) * Math.max(1, a.intervalTicks), () -> strike(level, player, at, a));
        }
        return null;
    }

    /** 一发炮弹：半径内生物按距离受伤（伤害来源为指挥官炮击），附近玩家的镜头随之摇晃。 */
    private static void strike(ServerLevel level, ServerPlayer commander, Vec3 at, CommanderConfig.ArtilleryCfg a) {
        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4.0F, 1.0F);
        DamageSource source = CommanderDamageSources.artillery(level, commander);
        // The query box is a cube, and the distance check trims it to a sphere. Damage falls off
        // linearly: damage 20 with radius 8 gives 15 at 2 blocks. The caster is not excluded.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(a.radius))) {
            double d = e.position().distanceTo(at);
            if (d < a.radius) e.hurt(source, (float) (a.damage * (1 - d / a.radius)));
        }
        for (ServerPlayer p : level.players()) {
            // Shake fades to nothing at 24 blocks, whatever the blast radius; for example,
            // intensity 1 at 12 blocks gives 0.5, sent for 20 ticks.
            float strength = (float) (a.shakeIntensity * (1 - p.position().distanceTo(at) / 24));
            if (strength > 0) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new ModNetwork.Shake(strength, 20));
            }
        }
    }

    /** 突击/撤退：半径内的自己与队友获得配置的效果与速度。 */
    private static String buff(ServerPlayer player, CommanderConfig.BuffCfg buff) {
        // An unknown effect id gives null, and then only the speed effect is applied.
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(buff.effect));
        for (ServerPlayer p : player.serverLevel().getEntitiesOfClass(ServerPlayer.class, player.getBoundingBox().inflate(buff.radius),
                q -> q == player || q.isAlliedTo(player))) {
            if (effect != null) p.addEffect(new MobEffectInstance(effect, buff.seconds * 20, buff.amplifier));
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, buff.seconds * 20, buff.speedAmplifier));
        }
        return null;
    }

    /** 空投箱落地：按配置的物资装满箱子。 */
    public static void fillCrate(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) return;
        List<ItemStack> loot = loot();
        // Loot fills slots from 0 upward, and stacks beyond the chest's size are not placed.
        for (int i = 0; i < loot.size() && i < chest.getContainerSize(); i++) {
            chest.setItem(i, loot.get(i));
        }
    }

    /** 空投以物品形式落地：物资直接掉在落点。 */
    public static void dropAirdropLoot(ServerLevel level, BlockPos pos) {
        for (ItemStack stack : loot()) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        }
    }

    private static List<ItemStack> loot() {
        // Stacks are built anew from the config on each call, and stacks that come out empty, such
        // as a count of 0, are filtered out.
        return CommanderConfig.INSTANCE.airdrop.loot.stream().map(l -> {
            ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(l.item)), l.count);
            try {
                if (l.nbt != null && !l.nbt.isBlank()) stack.setTag(TagParser.parseTag(l.nbt));
            } catch (Exception ignored) {
                // reload 时 nbtFieldProblems 已指出写错的 nbt，此处按无 nbt 发放
            }
            return stack;
        }).filter(s -> !s.isEmpty()).toList();
    }
}
