/*
 * Runs a placeable explosive machine through three synced states on the server: placed, triggered
 * (a fuse counting down) and flying (a split child on its way to land). Being placed, set on fire,
 * hit by fire or explosion damage, or an empowered trigger moves it to triggered through
 * beginPrimed, which also records whether the blast should split. Each server tick either taunts
 * nearby mobs, counts the fuse down, or advances the flight, and detonate ends every path.
 * Detonation deals direct damage, releases an electric arc if lightning charged the entity, then
 * may spawn four flying children that inherit the charge but not the split flag, so splitting
 * stops after one generation.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;
import cn.ixvemex.generated.machinerylegend.network.ArcBlastPayload;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class TntMachineEntity extends MachineryEntity {
    /** 已放置、尚未点燃的状态。 */
    public static final int STATE_PLACED = 0;
    /** 已点燃、引信倒计时中的状态。 */
    public static final int STATE_TRIGGERED = 1;
    /** 分裂后飞行中的状态，落地即引爆。 */
    public static final int STATE_FLYING = 2;
    /** 正常引燃后到自毁（4 秒）的倒计时。 */
    public static final int PLACE_FUSE_TICKS = 80;
    /** 强化触发或受爆炸伤害后的短引信（1 秒）。 */
    public static final int EMPOWER_FUSE_TICKS = 20;
    /**
     * Dealt once to each living target found inside the blast cube built from BLAST_RADIUS.
     */
    private static final float EXPLOSION_DAMAGE = 120.0F;
    private static final double BLAST_RADIUS = 4.5D;
    /**
     * Horizontal half-width of the arc box, so the arc covers 32 by 6 by 32 blocks around the
     * blast centre.
     */
    private static final double ARC_RADIUS = 16.0D;
    /** 电弧范围的半高（上下各 3 格）。 */
    private static final double ARC_HALF_HEIGHT = 3.0D;
    private static final float ARC_DAMAGE = 120.0F;
    /**
     * A split child reaches its landing point and detonates 40 ticks (2 seconds) after the split.
     */
    private static final int FLIGHT_TICKS = 40;
    /**
     * Children land this far from the blast centre along one horizontal axis.
     */
    private static final double SPLIT_DISTANCE = 5.0D;
    /**
     * Extra height added at the midpoint of a flight by the sine term in tickFlight.
     */
    private static final double FLIGHT_ARC_HEIGHT = 5.0D;
    /**
     * Mobs are searched in this entity's bounding box grown by this amount on every side.
     */
    private static final double TAUNT_RANGE = 12.0D;
    /**
     * NBT keys used by addAdditionalSaveData and readAdditionalSaveData; changing them makes
     * existing saves load as placed, uncharged and non-splitting.
     */
    private static final String STATE_TAG = "TntMachineState";
    private static final String FUSE_TAG = "TntMachineFuse";
    private static final String SPLIT_TAG = "TntMachineSplit";
    private static final String CHARGED_TAG = "TntMachineCharged";

    /**
     * Looked up at detonation time; if the registry lacks this key, tntDamageSource uses the
     * out-of-world source instead.
     */
    public static final ResourceKey<DamageType> TNT_MACHINE_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "tnt_machine"));
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.defineId(TntMachineEntity.class , EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_FUSE = SynchedEntityData.defineId(TntMachineEntity.class , EntityDataSerializers.INT);
    /**
     * The length the current countdown started from, set by beginPrimed and
     * readAdditionalSaveData, kept beside DATA_FUSE, which holds the ticks left.
     */
    private static final EntityDataAccessor<Integer> DATA_TOTAL_FUSE = SynchedEntityData.defineId(TntMachineEntity.class , EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_CHARGED = SynchedEntityData.defineId(TntMachineEntity.class , EntityDataSerializers.BOOLEAN);

    /** 引爆时是否向四个方向分裂出子体。 */
    private boolean splitOnExplode;
    /** 防止死亡钩子与引信归零重复引爆。 */
    private boolean detonated;
    /**
     * Flight endpoints live only in memory and are not saved; readAdditionalSaveData turns a saved
     * flying entity into a triggered one instead.
     */
    private Vec3 flightStart = Vec3.ZERO;
    private Vec3 flightEnd = Vec3.ZERO;
    /**
     * Counts up from 0 in tickFlight; the flight ends when it reaches FLIGHT_TICKS.
     */
    private int flightTick;

    public TntMachineEntity(EntityType<? extends TntMachineEntity> type , Level level) {
        super(type, level);}
    protected BlockState getDeathParticleState() {
        return Blocks.TNT.defaultBlockState();}
    protected boolean isShortCircuitImmune() {
        return true;}

    /**
     * A new entity starts placed and uncharged, with no fuse and a total of the normal 80-tick
     * fuse.
     */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STATE , STATE_PLACED);
        builder.define(DATA_FUSE , 0);
        builder.define(DATA_TOTAL_FUSE , PLACE_FUSE_TICKS);
        builder.define(DATA_CHARGED , false);}
    public int getState() {
        return this.entityData.get(DATA_STATE);
    }
    /**
     * State changes only through beginPrimed, startFlight and readAdditionalSaveData.
     */
    private void setState(int state) {
        this.entityData.set(DATA_STATE , state);}
    public int getFuse() {
        return this.entityData.get(DATA_FUSE);}
    private void setFuse(int fuse) {
        // Negative values are stored as 0, so a fuse is never below zero.
        this.entityData.set(DATA_FUSE , Math.max(0 , fuse));}
    /**
     * 获取总引信计时（至少为 1）。
     */

    public int getTotalFuse() {
        return Math.max(1 , this.entityData.get(DATA_TOTAL_FUSE));
    }
    private void setTotalFuse(int fuse) {
        this.entityData.set(DATA_TOTAL_FUSE , Math.max(1 , fuse));
    }
    /**
     * 判断是否triggered，确认当前条件是否成立。
     */

    public boolean isTriggered() {
        return this.getState() == STATE_TRIGGERED;
    }
    /**
     * 判断是否charged，确认当前条件是否成立。
     */

    public boolean isCharged() {
        return this.entityData.get(DATA_CHARGED);
    }
    /**
     * 设置充能状态，同步修改后的实体状态相关状态。
     */
    public void setCharged(boolean charged) {
        this.entityData.set(DATA_CHARGED , charged);
    }
    public boolean isFlying() {
        return this.getState() == STATE_FLYING;
    }
    /**
     * 更新实体状态与简单 AI。
     */
    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server; clients see state and fuse through the synced
        // data.
        if (this.level().isClientSide) {
            return;
        }
        switch (this.getState()) {
            case STATE_PLACED -> {
                // Catching fire in the placed state lights the normal fuse; an unlit, non-burning
                // machine taunts nearby mobs instead.
                if (this.isOnFire()) {
                    this.ignite(PLACE_FUSE_TICKS , false);
                } else {
                    this.tauntNearbyMobs();
                }
            }
            case STATE_TRIGGERED -> {
                int fuse = this.getFuse();
                // A fuse of 80 counts 80, 79, and so on down to 1 over 79 ticks, and detonates on
                // the 80th tick after ignition.
                if (fuse <= 1) {
                    this.setFuse(0);
                    this.detonate();
                } else {
                    this.setFuse(fuse - 1);
                }
            }
            case STATE_FLYING -> this.tickFlight();
            default -> {
            }
        }
    }
    /**
     * 以常规引信点燃。
     */
    public void primeFromBlueprint() {
        // Only a placed entity can be primed, and this path never splits.
        if (this.level().isClientSide || getState() != STATE_PLACED) {
            return;
        }
        ignite(PLACE_FUSE_TICKS , false);
    }
    /**
     * 引燃对象，并播放或触发相关效果。
     */
    public void ignite(int fuseTicks , boolean split) {
        // The placed-state guard keeps repeated fire damage or interactions from restarting a fuse
        // that is already running.
        if (this.level().isClientSide || getState() != STATE_PLACED) {
            return;
        }
        this.beginPrimed(fuseTicks , split);
        this.level().playSound(null , this.blockPosition() , SoundEvents.TNT_PRIMED , SoundSource.BLOCKS , 1.0F , 1.0F);
    }
    /**
     * Has no state check of its own, so triggerEmpowered can use it to re-prime an entity that is
     * already triggered.
     */
    private void beginPrimed(int fuseTicks , boolean split) {
        this.splitOnExplode = split;
        this.setState(STATE_TRIGGERED);
        this.setTotalFuse(fuseTicks);
        this.setFuse(fuseTicks);
    }
    /**
     * 处理 empowered 的实体行为。
     */
    @Override
    public void triggerEmpowered() {
        if (this.level().isClientSide) {
            return;
        }
        int state = this.getState();
        // Flying children and unknown states ignore the empowered trigger.
        if (state != STATE_PLACED && state != STATE_TRIGGERED) {
            return;
        }
        this.startEvocationEffect();
        // The fuse can only get shorter. A triggered entity with 50 ticks left drops to 20, one
        // with 7 left keeps 7, and a placed one gets 20; in every case split is turned on.
        int fuse = state == STATE_TRIGGERED ? Math.min(this.getFuse() , EMPOWER_FUSE_TICKS) : EMPOWER_FUSE_TICKS;
        this.beginPrimed(fuse , true);
    }
    /** 每 10 tick 嘲讽附近可攻击的生物，使其以本体为目标。 */
    private void tauntNearbyMobs() {
        // Runs only on ticks where tickCount is a multiple of 10.
        if (this.tickCount % 10 != 0) {
            return;
        }
        this.level().getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(TAUNT_RANGE),
                target -> target != this && target.isAlive() && RebellionLogic.canMachineAttack(this, target)).forEach(target -> {
            // Mobs already targeting this entity or any ObsidianEntity keep their current target.
            if (target.getTarget() == this || target.getTarget() instanceof ObsidianEntity) {
                return;
            }
            // A mob is redirected only if this entity can see it.
            if (this.hasLineOfSight(target)) {
                target.setTarget(this);
            }
        });
    }
    /**
     * 处理 interact 的实体行为。
     */
    @Override
    public InteractionResult mobInteract(Player player , InteractionHand hand) {
        // Only a placed machine reacts to interaction; otherwise PASS lets other handlers run.
        if (this.getState() != STATE_PLACED) {
            return InteractionResult.PASS;
        }
        ItemStack stack = player.getItemInHand(hand);
        boolean useFlintAndSteel = stack.is(Items.FLINT_AND_STEEL);
        // Accepts flint and steel, or an empty hand while sneaking; any other held item passes.
        if (!useFlintAndSteel && !(stack.isEmpty() && player.isShiftKeyDown())) {
            return InteractionResult.PASS;
        }
        // The client only reports success; the server does the ignition, the sound and the
        // durability cost.
        if (!this.level().isClientSide) {
            this.ignite(PLACE_FUSE_TICKS , false);
            if (useFlintAndSteel) {
                this.level().playSound(null , this.blockPosition() , SoundEvents.FLINTANDSTEEL_USE , SoundSource.BLOCKS , 1.0F , 1.0F);
                // Uses up 1 durability point of the flint and steel in the hand that was used.
                stack.hurtAndBreak(1 , player , LivingEntity.getSlotForHand(hand));
            }
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }
    /**
     * 处理受伤：雷击时充能，未点燃时被火焰或爆炸点燃。
     */
    @Override
    public boolean hurt(DamageSource source , float amount) {
        if (!this.level().isClientSide) {
            // Lightning charges the entity in any state, and the damage then still goes on to
            // super.hurt.
            if (source.is(DamageTypeTags.IS_LIGHTNING)) {
                this.setCharged(true);
            }
            if (this.getState() == STATE_PLACED) {
                // While placed, fire lights the normal 80-tick fuse and explosions the 20-tick
                // fuse. Returning false cancels the damage, so whatever lit the machine does not
                // also hurt it. Once the machine is lit, these sources reach super.hurt like any
                // other damage.
                if (source.is(DamageTypeTags.IS_FIRE)) {
                    this.ignite(PLACE_FUSE_TICKS , false);
                    return false;
                }
                if (source.is(DamageTypeTags.IS_EXPLOSION)) {
                    this.ignite(EMPOWER_FUSE_TICKS , false);
                    return false;
                }
            }
        }
        return super.hurt(source , amount);
    }
    /**
     * 处理 thunder命中的实体行为。
     */
    @Override
    public void thunderHit(net.minecraft.server.level.ServerLevel level , LightningBolt lightning) {
        // Lightning strikes charge the entity as well as the lightning damage handled in hurt.
        this.setCharged(true);
        super.thunderHit(level , lightning);
    }
    /**
     * 处理 die 的实体行为。
     */
    @Override
    public void die(DamageSource source) {
        // A triggered or flying machine that is killed still explodes, while a placed one just
        // dies. The detonated flag stops a second blast.
        if (!this.level().isClientSide && !this.detonated && this.isPrimed()) {
            this.detonate();
        }
        super.die(source);
    }
    /**
     * 立即起爆。
     */
    public void detonateAsFuel() {
        // Skips the state check, so even a placed machine explodes at once; detonate itself still
        // ignores the client.
        this.detonate();
    }
    /**
     * 判断是否primed，确认当前条件是否成立。
     */
    private boolean isPrimed() {
        int state = this.getState();
        return state == STATE_TRIGGERED || state == STATE_FLYING;
    }
    /**
     * 开始flight，初始化相关状态和表现。
     */
    public void startFlight(Vec3 target) {
        // The start point is the current position, so the caller must place the entity before
        // calling, as spawnSplitChildren does with moveTo. The fuse is set to 0 because flight,
        // not the fuse, decides when it explodes.
        this.flightStart = this.position();
        this.flightEnd = target;
        this.flightTick = 0;
        this.setState(STATE_FLYING);
        this.setFuse(0);
    }
    /**
     * 每刻使用插值与正弦弧线朝落点飞行，到达后引爆。
     */
    private void tickFlight() {
        this.flightTick++;
        // On the final tick the entity snaps exactly to the target before exploding, so it lands
        // there whatever the rounding.
        if (this.flightTick >= FLIGHT_TICKS) {
            this.setPos(this.flightEnd.x , this.flightEnd.y , this.flightEnd.z);
            this.detonate();
            return;
        }
        // Example: at tick 20, progress is 0.5 and sin(pi/2) is 1, so y is the midpoint height
        // plus 5; at tick 10, progress is 0.25 and the arc adds about 3.54.
        double progress = this.flightTick / (double) FLIGHT_TICKS;
        double x = this.flightStart.x + (this.flightEnd.x - this.flightStart.x) * progress;
        double z = this.flightStart.z + (this.flightEnd.z - this.flightStart.z) * progress;
        double y = this.flightStart.y + (this.flightEnd.y - this.flightStart.y) * progress
                + FLIGHT_ARC_HEIGHT * Math.sin(progress * Math.PI);
        this.setPos(x , y , z);
    }
    /** 不破坏方块的爆炸表现 + 120 伤炸死生物 + 充能时释放电弧。 */
    private void detonate() {
        // The flag is set before any damage is dealt, so a re-entrant call (for example die
        // triggered during this blast) returns at once.
        if (this.level().isClientSide || this.detonated) {
            return;
        }
        this.detonated = true;
        double centerX = this.getX();
        // The blast centre is the middle of the bounding box height, not the feet.
        double centerY = this.getY() + this.getBbHeight() * 0.5;
        double centerZ = this.getZ();
        // 爆炸本身仅作表现，生物伤害由下方直接结算。
        this.level().explode(this, centerX, centerY, centerZ, 0.0F, false, Level.ExplosionInteraction.NONE);
        DamageSource source = this.tntDamageSource();
        // An axis-aligned cube 9 blocks on a side rather than a sphere, so targets in its corners
        // up to about 7.8 blocks away are still hit.
        AABB blast = new AABB(centerX - BLAST_RADIUS, centerY - BLAST_RADIUS, centerZ - BLAST_RADIUS,
                centerX + BLAST_RADIUS, centerY + BLAST_RADIUS, centerZ + BLAST_RADIUS);
        for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, blast,
                entity -> entity != this && entity.isAlive() && RebellionLogic.canMachineAttack(this, entity))) {
            hurtIgnoringInvulnerability(target, source, EXPLOSION_DAMAGE);
        }
        // The arc goes off after the main blast damage, so a charged blast hits targets near the
        // centre twice.
        if (this.isCharged()) {
            this.releaseElectricArc(centerX , centerY , centerZ);
        }
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, centerX, centerY, centerZ, 1, 0.0, 0.0, 0.0, 0.0);
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.TNT.defaultBlockState()),
                    centerX, centerY, centerZ, 30, 1.2, 1.0, 1.2, 0.3);
        }
        this.level().playSound(null, centerX, centerY, centerZ, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F,
                (1.0F + (this.random.nextFloat() - this.random.nextFloat()) * 0.2F) * 0.7F);
        // Children spawn before this entity is discarded and start at the same centre.
        if (this.splitOnExplode) {
            this.spawnSplitChildren(centerX , centerY , centerZ);
        }
        // discard removes the entity without going through die, so the death-time detonation in
        // die does not run.
        this.discard();
    }
    private DamageSource tntDamageSource() {
        // If the custom damage type is not in the registry, the fell-out-of-world source is used.
        var holder = this.level().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).get(TNT_MACHINE_DAMAGE).orElse(null);
        return holder != null ? new DamageSource(holder, this) : this.level().damageSources().fellOutOfWorld();
    }
    /** 充能电弧：120 伤横向 16 格、上下各 3 格，并推送客户端闪电爆破特效。 */
    private void releaseElectricArc(double centerX , double centerY , double centerZ) {
        DamageSource source = this.tntDamageSource();
        AABB area = new AABB(centerX - ARC_RADIUS, centerY - ARC_HALF_HEIGHT, centerZ - ARC_RADIUS,
                centerX + ARC_RADIUS, centerY + ARC_HALF_HEIGHT, centerZ + ARC_RADIUS);
        for (LivingEntity target : this.level().getEntitiesOfClass(LivingEntity.class, area,
                entity -> entity != this && entity.isAlive() && RebellionLogic.canMachineAttack(this, entity))) {
            // 与主爆伤害相同；电弧是独立范围伤害，忽略主爆留下的无敌时间。
            hurtIgnoringInvulnerability(target, source, ARC_DAMAGE);
        }
        this.level().playSound(null , centerX , centerY , centerZ , GeneratedMod.TESLA_ATTACK.get() , SoundSource.BLOCKS , 3.0F , 1.0F);
        if (this.level() instanceof ServerLevel server) {
            // 240 sparks spread 9.6 blocks horizontally and 3 vertically, roughly matching the
            // damage box.
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, centerX, centerY, centerZ, 240, 9.6, 3.0, 9.6, 0.2);
            // One payload, with a single random seed, is built and sent to every recipient.
            var payload = new ArcBlastPayload(centerX , centerY , centerZ , this.random.nextLong());
            for (ServerPlayer player : server.players()) {
                // 96 格内的玩家收到特效
                if (player.distanceToSqr(centerX , centerY , centerZ) < 9216.0) {
                    PacketDistributor.sendToPlayer(player , payload);
                }
            }
        }
    }
    /** 炸炮分裂：在爆炸中心向东/西/北/南各弹出一个新鲜的被点燃炸药体。 */
    private void spawnSplitChildren(double centerX , double centerY , double centerZ) {
        // Each direction's step has exactly one nonzero axis of plus or minus 1, so targets sit 5
        // blocks away along x or z.
        for (Direction direction : new Direction[] {Direction.EAST, Direction.WEST, Direction.NORTH, Direction.SOUTH}) {
            // If create returns null, that direction is skipped and fewer than four children
            // appear.
            TntMachineEntity child = GeneratedMod.TNT_MACHINE.get().create(this.level());
            if (child == null) {
                continue;
            }
            // The child's feet are lowered by half its height so that its centre matches the blast
            // centre; the flight target uses the same Y, so children land level.
            double feetY = centerY - child.getBbHeight() * 0.5;
            child.moveTo(centerX , feetY , centerZ , this.getYRot() , 0.0F);
            child.setPersistenceRequired();
            // Children inherit the charge but leave splitOnExplode false, so they do not split
            // again.
            child.setCharged(this.isCharged());
            child.startFlight(new Vec3(centerX + direction.getStepX() * SPLIT_DISTANCE , feetY , centerZ + direction.getStepZ() * SPLIT_DISTANCE));
            this.level().addFreshEntity(child);
        }
    }
    /**
     * 写入需要常驻保存的实体状态。
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The flight endpoints, flight tick and detonated flag are not written here.
        super.addAdditionalSaveData(tag);
        tag.putInt(STATE_TAG, this.getState());
        tag.putInt(FUSE_TAG, this.getFuse());
        tag.putBoolean(SPLIT_TAG, this.splitOnExplode);
        tag.putBoolean(CHARGED_TAG, this.isCharged());
    }
    /**
     * 读取需要常驻保存的实体状态并同步显示。
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        int state = tag.getInt(STATE_TAG);
        this.splitOnExplode = tag.getBoolean(SPLIT_TAG);
        this.setCharged(tag.getBoolean(CHARGED_TAG));
        // Negative saved fuses are read as 0.
        int savedFuse = Math.max(0, tag.getInt(FUSE_TAG));
        // 从保存的剩余引信推算总量，至少为常规引信时长。
        this.setTotalFuse(Math.max(1, Math.max(savedFuse, PLACE_FUSE_TICKS)));
        // 飞行轨迹不保存，读档后转为引信等待态而非恢复飞行。
        if (state == STATE_FLYING) {
            this.setState(STATE_TRIGGERED);
            // A flying entity saved its fuse as 0 (startFlight sets it), so it reloads as
            // triggered with fuse 0 and explodes at its saved position on the first server tick.
            this.setFuse(Math.min(savedFuse, EMPOWER_FUSE_TICKS));
        } else {
            // Any saved state other than triggered, including unknown values, loads as placed.
            this.setState(state == STATE_TRIGGERED ? STATE_TRIGGERED : STATE_PLACED);
            this.setFuse(savedFuse);
        }
    }
}
