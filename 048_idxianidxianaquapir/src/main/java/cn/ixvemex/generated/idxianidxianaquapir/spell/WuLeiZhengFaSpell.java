/*
 * Summons a thunder cloud near the caster after a fixed 100-tick channel. canBeCastedBy and
 * checkPreCastConditions both call validateTarget, which rejects the cast if the cloud centre
 * overlaps an existing cloud or if the air share of the cylinder above that centre is at or below
 * 0.5. The air share is cached per caster in a static map. While the caster channels,
 * onServerCastTick sends a charge packet, particles and sound every 5 ticks. onCast checks for
 * overlap once more and spawns the cloud, castSpell then records a cooldown shortened by sweet dew
 * and syncs it, and getUniqueInfo builds tooltip values from config through ThunderRules.
 */
package cn.ixvemex.generated.idxianidxianaquapir.spell;

import cn.ixvemex.generated.idxianidxianaquapir.XianMod;
import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.entity.ThunderCloudEntity;
import cn.ixvemex.generated.idxianidxianaquapir.network.XianNetwork;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSchools;
import cn.ixvemex.generated.idxianidxianaquapir.util.ThunderRules;
import cn.ixvemex.generated.idxianidxianaquapir.util.XianMagicSpeed;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.network.casting.SyncCooldownPacket;
import io.redspace.ironsspellbooks.setup.Messages;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 五雷正法（传说阶）：长时间引导后在施法者附近召唤一片雷云。
 * <ul>
 *     <li>引导期间定时向追踪者广播蓄雷状态，并生成电火花粒子与静电声；</li>
 *     <li>生成处若与已有雷云重叠，或周围空气占比 ≤ 50%，均拒绝施放；</li>
 *     <li>施放后按配置的冷却时间（经甘露效果缩短）记录冷却。</li>
 * </ul>
 */
public final class WuLeiZhengFaSpell extends XianSchoolSpell {

    private static final ResourceLocation ID = XianMod.id("wu_lei_zheng_fa");

    private static final int MAX_LEVEL = 3;
    /** 引导 100 刻（5 秒）后才真正起雷云。 */
    private static final int CAST_TIME = 100;
    /** 生成处空气方块占比必须（严格）大于该值，否则拒绝施放。 */
    private static final double MIN_AIR_RATIO = 0.50D;

    /**
     * The 600-second cooldown here is only the default-config value. getSpellCooldown and
     * castSpell read the tick count from XianConfig instead.
     */
    private final DefaultConfig config = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(XianSchools.XIAN_SCHOOL_ID)
            .setMaxLevel(MAX_LEVEL)
            .setCooldownSeconds(600.0)
            .build();

    public WuLeiZhengFaSpell() {
        // 父类字段；实际法力消耗由 getManaCost 按配置计算。
        this.baseManaCost = 1000;
        this.manaCostPerLevel = 0;
        this.baseSpellPower = 1;
        this.spellPowerPerLevel = 0;
        this.castTime = CAST_TIME;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return ID;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return this.config;
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    public int getMaxLevel() {
        return MAX_LEVEL;
    }

    @Override
    public int getMinRarity() {
        return SpellRarity.LEGENDARY.getValue();
    }

    /** 基础冷却时间取自配置。 */
    @Override
    public int getSpellCooldown() {
        return XianConfig.WU_LEI_COOLDOWN_TICKS.get();
    }

    /** 法力消耗取自配置的基础值与每级增量。 */
    @Override
    public int getManaCost(int level) {
        // ThunderRules clamps the level to at least 1 and negative config values to 0. For
        // example, a base of 500, a per-level cost of 100 and level 0 give 500 + 100 × 1 = 600.
        return ThunderRules.manaCost(
                XianConfig.WU_LEI_MANA_BASE.get(),
                XianConfig.WU_LEI_MANA_COST_PER_LEVEL.get(),
                level);
    }

    @Override
    public int getEffectiveCastTime(int level, LivingEntity caster) {
        // Returns 100 ticks for every level and caster, so sweet dew does not shorten this
        // channel.
        return CAST_TIME;
    }

    /**
     * 父类处理完后，若 triggerCooldown 为真，按配置冷却（经甘露效果缩短）写入施法者的冷却并同步给客户端。
     */
    @Override
    public void castSpell(Level level, int spellLevel, ServerPlayer player, CastSource castSource, boolean triggerCooldown) {
        // The parent runs first; the configured cooldown is added afterwards, and only when
        // triggerCooldown is true.
        super.castSpell(level, spellLevel, player, castSource, triggerCooldown);
        if (!triggerCooldown) {
            return;
        }
        // For example, a base of 1200 ticks with sweet dew level 2 gives round(1200 × 0.6) = 720
        // ticks.
        int cooldown = XianMagicSpeed.cooldown(player, XianConfig.WU_LEI_COOLDOWN_TICKS.get());
        MagicData magicData = MagicData.getPlayerMagicData(player);
        magicData.getPlayerCooldowns().addCooldown(this, cooldown);
        // The packet sends the same shortened value to the client so its cooldown display matches
        // the server.
        Messages.sendToPlayer(new SyncCooldownPacket(this.getSpellId(), cooldown), player);
    }

    @Override
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, Player player) {
        // The spawn-point check runs only when the parent already allows the cast, so its failure
        // reasons take precedence.
        CastResult result = super.canBeCastedBy(spellLevel, castSource, playerMagicData, player);
        if (!result.isSuccess()) {
            return result;
        }
        CastResult targetResult = validateTarget(spellLevel, player);
        // validateTarget returns null on success, and then the parent's successful result is
        // passed on unchanged.
        return targetResult != null ? targetResult : result;
    }

    /** 服务端在施放前再做一次生成点校验。 */
    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData playerMagicData) {
        // The client side and a null caster always pass; the real check happens on the server.
        if (level.f_46443_ || caster == null) {
            return true;
        }
        return validateTarget(spellLevel, caster) == null;
    }

    /**
     * 生成点校验：与已有雷云重叠、或周围空气占比过低，都明确提示原因。
     * 空气占比经缓存，因为单次扫描的方块数量很大。
     * @return null 表示通过；否则为带提示的失败结果
     */
    @Nullable
    private CastResult validateTarget(int spellLevel, LivingEntity caster) {
        Level level = caster.m_9236_();
        if (level.f_46443_) {
            // Clients skip the check, which keeps the large block scan on the server only.
            return null;
        }
        Vec3 center = ThunderCloudEntity.centerFor(caster, spellLevel);
        // Overlap is checked before the air share, so an overlapping spot reports the overlap
        // message and never triggers a scan.
        if (ThunderCloudEntity.overlaps(level, center, spellLevel)) {
            return new CastResult(CastResult.Type.FAILURE,
                    Component.m_237115_("ui.immortal_spells.thunder_overlap").m_130940_(ChatFormatting.RED));
        }
        // The comparison uses <=, so a ratio of exactly 0.5 is rejected.
        if (cachedAirRatio(level, caster.m_20148_(), center) <= MIN_AIR_RATIO) {
            return new CastResult(CastResult.Type.FAILURE,
                    Component.m_237115_("ui.immortal_spells.thunder_too_enclosed").m_130940_(ChatFormatting.RED));
        }
        return null;
    }

    /** 空气占比缓存：按施法者缓存，维度与中心方块不变且不超过 5 刻时直接复用。 */
    private static final Map<UUID, AirProbe> AIR_PROBES = new LinkedHashMap<>();
    /**
     * A probe taken at game time 100 is reused through time 105 and recomputed at 106.
     */
    private static final int PROBE_REUSE_TICKS = 5;
    private static final int PROBE_CACHE_MAX = 16;

    /**
     * Holds the dimension, the centre floored to a block, the game time of the scan and the
     * resulting ratio.
     */
    private record AirProbe(ResourceKey<Level> dimension, int x, int y, int z, long gameTime,
            double ratio) {
    }

    private static double cachedAirRatio(Level level, UUID caster, Vec3 center) {
        // Flooring lets small movements inside one block hit the cache: x = 10.2 and x = 10.9 both
        // give 10, and x = -0.5 gives -1.
        int x = Mth.m_14107_(center.f_82479_);
        int y = Mth.m_14107_(center.f_82480_);
        int z = Mth.m_14107_(center.f_82481_);
        AirProbe cached = AIR_PROBES.get(caster);
        long now = level.m_46467_();
        if (cached != null
                && cached.dimension() == level.m_46472_()
                && cached.x() == x && cached.y() == y && cached.z() == z
                && now - cached.gameTime() <= PROBE_REUSE_TICKS) {
            // A hit requires the same dimension, the same centre block and an age of at most 5
            // ticks.
            return cached.ratio();
        }
        // On a miss, the full cylinder is scanned and the result replaces this caster's entry.
        double ratio = airRatio(level, center);
        AIR_PROBES.put(caster, new AirProbe(level.m_46472_(), x, y, z, now, ratio));
        // The LinkedHashMap keeps insertion order, and putting an existing key again does not move
        // it. Eviction therefore drops the caster first inserted, not the one probed longest ago,
        // until 16 entries remain.
        while (AIR_PROBES.size() > PROBE_CACHE_MAX) {
            Iterator<UUID> eldest = AIR_PROBES.keySet().iterator();
            if (!eldest.hasNext()) {
                break;
            }
            eldest.next();
            eldest.remove();
        }
        return ratio;
    }

    /**
     * 以生成点为底、向上 36 层、水平半径 32 格的圆柱内空气方块占比。
     * 超出世界高度的层不计入分母。
     */
    public static double airRatio(Level level, Vec3 center) {
        // The radius is 32 blocks. There are 37 layers, from originY through originY + 36
        // inclusive, and each layer holds roughly 3,200 block positions, so one scan reads over a
        // hundred thousand blocks.
        int radius = Mth.m_14107_(32.0D);
        int originY = Mth.m_14107_(center.f_82480_);
        int minY = level.m_141937_();
        // The top limit is one below the max build height, so that height itself is excluded.
        int maxY = level.m_151558_() - 1;
        int radiusSq = radius * radius;
        long air = 0L;
        long total = 0L;
        int baseX = Mth.m_14107_(center.f_82479_);
        int baseZ = Mth.m_14107_(center.f_82481_);
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy <= 36; dy++) {
            int y = originY + dy;
            // Layers outside the world add nothing to total. If every layer is outside, total
            // stays 0 and the method returns 0, which fails the 0.5 check.
            if (y < minY || y > maxY) {
                continue;
            }
            for (int dx = -radius; dx <= radius; dx++) {
                int dxSq = dx * dx;
                for (int dz = -radius; dz <= radius; dz++) {
                    // Comparing squared distances skips the square root: dx = 20, dz = 25 gives
                    // 1025 > 1024, so that position is outside the circle.
                    if (dxSq + dz * dz > radiusSq) {
                        continue;
                    }
                    // One mutable position is reused for every read instead of creating a new
                    // BlockPos each time.
                    mutable.m_122178_(baseX + dx, y, baseZ + dz);
                    BlockState state = level.m_8055_(mutable);
                    total++;
                    if (state.m_60795_()) {
                        air++;
                    }
                }
            }
        }
        // For example, 2,000 air blocks out of 3,000 gives about 0.667, which passes the 0.5
        // threshold.
        return total == 0L ? 0.0D : (double) air / total;
    }

    /**
     * 引导期间把蓄雷姿态广播给追踪者与施法者自己，并生成电火花粒子与静电声。
     */
    @Override
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // Packets, particles and sounds are produced only on a server level.
        if (!(level instanceof ServerLevel serverLevel) || entity == null) {
            return;
        }
        // 同步包与粒子每 5 刻发送一次，不逐 tick 广播。
        if (entity.f_19797_ % 5 != 0) {
            return;
        }
        XianNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                new XianNetwork.ThunderChargePacket(entity.m_19879_()));
        // 按实体 tickCount 计算的进度 0→1，粒子越来越多、越来越散。
        double progress = Math.min(1.0D, entity.f_19797_ / (double) CAST_TIME);
        double spread = 0.7D + 0.5D * progress;
        serverLevel.m_8767_(ParticleTypes.f_175830_,
                entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.6D, entity.m_20189_(),
                4 + (int) (6.0D * progress),
                spread, 0.9D, spread, 0.06D);
        // 每秒一次静电声。
        if (entity.f_19797_ % 20 == 0) {
            // Multiples of 20 are also multiples of 5, so this runs on ticks that passed the
            // earlier gate.
            serverLevel.m_5594_(null, entity.m_20183_(), SoundEvents.f_12089_,
                    SoundSource.PLAYERS, 0.35F, 1.6F);
        }
    }

    /**
     * 引导结束后在服务端召唤雷云；此时若与已有雷云重叠，则不召唤。
     */
    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // On the client, or on a level that isn't a ServerLevel, only the parent's onCast runs.
        if (!level.f_46443_ && entity != null && level instanceof ServerLevel serverLevel) {
            Vec3 center = ThunderCloudEntity.centerFor(entity, spellLevel);
            // Overlap is checked again because another cloud can appear during the 100-tick
            // channel. The air share is not checked again here.
            if (ThunderCloudEntity.overlaps(level, center, spellLevel)) {
                // 读条途中出现重叠的情况，仅提示玩家无效施法。
                if (entity instanceof ServerPlayer player) {
                    player.m_5661_(Component.m_237115_("ui.immortal_spells.thunder_overlap")
                            .m_130940_(ChatFormatting.RED), true);
                }
            } else {
                // The caster's power multiplier at the moment of release is passed into the cloud.
                ThunderCloudEntity.spawn(serverLevel, entity, spellLevel, getEntityPowerMultiplier(entity));
            }
        }
        // The parent's onCast runs in every case, including when no cloud was spawned.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /** 施法描述：雷云直径、单道雷击伤害与持续时间。 */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Level 0 is shown with the values for level 1, matching the clamp in ThunderRules.
        int level = Math.max(1, spellLevel);
        // Without a caster, the tooltip assumes a power multiplier of 1.
        double power = caster == null ? 1.0D : getEntityPowerMultiplier(caster);

        int diameter = ThunderRules.cloudDiameter(XianConfig.WU_LEI_CLOUD_BASE_DIAMETER.get(),
                XianConfig.WU_LEI_CLOUD_DIAMETER_PER_LEVEL.get(),
                XianConfig.WU_LEI_CLOUD_DIAMETER_CAP.get(), level);
        float strikeDamage = ThunderRules.strikeDamage(XianConfig.WU_LEI_STRIKE_BASE_DAMAGE.get(),
                XianConfig.WU_LEI_STRIKE_DAMAGE_PER_LEVEL.get(), level, power);
        return List.of(
                Component.m_237110_("ui.immortal_spells.thunder_radius", diameter).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.thunder_strike", format(strikeDamage)).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_("ui.immortal_spells.thunder_duration", 60).m_130940_(ChatFormatting.AQUA));
    }

    private static String format(float value) {
        // Whole numbers print without a decimal and others with one digit: 8.0 becomes "8" and
        // 7.46 becomes "7.5". Locale.ROOT keeps the decimal separator as a dot.
        return value == Math.rint(value) ? Integer.toString((int) value) : String.format(Locale.ROOT, "%.1f", value);
    }
}
