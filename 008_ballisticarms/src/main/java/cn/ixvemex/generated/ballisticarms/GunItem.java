/*
 * Implements a gun item that keeps its rounds-left count in the stack's custom data and fires on
 * the server. A hitscan trace does the damage, and a visible bullet projectile flies along the
 * same line. fire checks the cooldown, loads the magazine from inventory ammo if it was never
 * loaded, spends one round, calls shoot, then wears the stack and sets the cooldown. shoot traces
 * blocks and living entities along the look vector. Explosive guns explode at the impact point;
 * other guns settle the hit through applyHit and spawn a BulletEntity carrying the same shot
 * number, so LastShot keeps the bullet from hitting that entity again. Aiming is a static set of
 * player UUIDs shared by every gun: it shortens cooldown, widens entity hitboxes in the trace and
 * slows movement.
 */
package cn.ixvemex.generated.ballisticarms;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GunItem extends Item {
    /**
     * Custom-data key for rounds left. If the key is absent, the gun was never loaded, and fire
     * auto-loads it from inventory on the first shot.
     */
    private static final String MAG_KEY = "BallisticMag";

    private final float gunDamage;
    private final int cooldownTicks;
    /**
     * Only read when explosive is true, both for the explosion and for the tooltip line.
     */
    private final float explosionRadius;
    private final boolean explosive;
    private final int magSize;

    public final static Identifier AIM_MODIFIER_ID = BallisticArms.rl("aim_steady");
    /**
     * UUIDs of players currently aiming, in a concurrent set. Entries leave only through
     * setAiming(false) or clearAiming.
     */
    private static final Set<UUID> AIMING = ConcurrentHashMap.newKeySet();

    public GunItem(Item.Properties properties, float gunDamage, int cooldownTicks,
                   float explosionRadius, boolean explosive, int magSize) {
        super(properties);
        this.gunDamage = gunDamage;
        this.cooldownTicks = cooldownTicks;
        this.explosionRadius = explosionRadius;
        this.explosive = explosive;
        this.magSize = magSize;
    }

    /**
     * copyTag hands back a copy, so edits made to it reach the stack only when setMag stores it
     * again.
     */
    private CompoundTag magTag(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag();
    }
    /**
     * Tells a never-loaded stack (key absent) apart from one loaded down to 0.
     */
    private boolean hasMag(ItemStack stack) {
        CompoundTag tag = magTag(stack);
        return tag.contains(MAG_KEY);
    }
    private int getMag(ItemStack stack) {
        CompoundTag tag = magTag(stack);
        return tag.getIntOr(MAG_KEY, 0);
    }
    /**
     * Clamps negatives to 0. It writes back the whole copied tag, so any other custom-data keys
     * are kept.
     */
    private void setMag(ItemStack stack, int value) {
        CompoundTag nbt = magTag(stack);
        nbt.putInt(MAG_KEY, Math.max(0, value));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
    }

    /**
     * Adds up the counts of every AMMO stack across all inventory slots.
     */
    private static int countReserveAmmo(Player player) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(BallisticArms.AMMO.get())) n += s.getCount();
        }
        return n;
    }

    /**
     * Takes ammo from slots in index order until amount is met. Callers never ask for more than
     * countReserveAmmo reported.
     */
    private static void consumeReserveAmmo(Player player, int amount) {
        for (int i = 0; i < player.getInventory().getContainerSize() && amount > 0; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.is(BallisticArms.AMMO.get())) continue;
            int take = Math.min(s.getCount(), amount);
            s.shrink(take);
            amount -= take;
        }
    }

    /**
     * A refused aim-on (dead or elytra-flying) returns before touching the attribute. Aim-off
     * always removes the UUID and the modifier.
     */
    public static void setAiming(ServerPlayer player, boolean aiming) {
        if (aiming) {
            if (!player.isAlive() || player.isFallFlying()) return;
            AIMING.add(player.getUUID());
        } else {
            AIMING.remove(player.getUUID());
        }
        AttributeInstance instance = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (instance == null) return;
        if (aiming) {
            // Skips adding when the id is already present, so repeated aim packets do not stack a
            // second slowdown.
            if (!instance.hasModifier(AIM_MODIFIER_ID)) {
                // ADD_MULTIPLIED_BASE with -0.42 takes 42% of base speed away; a base of 0.1 loses
                // 0.042.
                instance.addTransientModifier(new AttributeModifier(
                        AIM_MODIFIER_ID, -0.42, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        } else {
            instance.removeModifier(AIM_MODIFIER_ID);
        }
    }

    public static boolean isAiming(Player player) {
        return AIMING.contains(player.getUUID());
    }

    /**
     * Only drops the UUID; any speed modifier on the player is left untouched.
     */
    public static void clearAiming(UUID uuid) {
        AIMING.remove(uuid);
    }

    /**
     * Returns FAIL on every path, so right-click never performs a normal use. Shooting arrives
     * through FirePayload instead.
     */
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        // 按住潜行使用 = 手动装弹。
        if (player.isShiftKeyDown() && !world.isClientSide()
                && player.getItemInHand(hand).getItem() instanceof GunItem gun) {
            gun.reloadGun(player, player.getItemInHand(hand));
        }
        return InteractionResult.FAIL;
    }

    /** 装弹主逻辑:创造模式直接装满,否则从背包弹药中补足弹匣。 */
    public void reloadGun(Player player, ItemStack stack) {
        // reloadGun is public, so it checks that the stack really is this gun before changing it.
        if (!stack.is(this)) return;
        int mag = hasMag(stack) ? getMag(stack) : 0;
        if (mag >= magSize) {
            player.displayClientMessage(Component.translatable("message.ballistic_arms.reload_full"), true);
            return;
        }
        // Creative players fill the magazine without using ammo, but still get the reload cooldown
        // and sound.
        if (player.isCreative()) {
            setMag(stack, magSize);
            finishReload(player, stack, magSize);
            return;
        }
        int reserve = countReserveAmmo(player);
        if (reserve <= 0) {
            player.displayClientMessage(Component.translatable("message.ballistic_arms.no_ammo"), true);
            return;
        }
        // Example: magSize 30, mag 12, reserve 10 gives take 10 and a new mag of 22.
        int take = Math.min(magSize - mag, reserve);
        consumeReserveAmmo(player, take);
        setMag(stack, mag + take);
        finishReload(player, stack, mag + take);
    }

    private void finishReload(Player player, ItemStack stack, int newMag) {
        // Reload time is 1.6 times the fire cooldown, with a floor of 12 ticks: cooldown 5 gives
        // 8, raised to 12; cooldown 20 gives 32.
        int reloadTicks = Math.max(12, (int) (cooldownTicks * 1.6));
        player.getCooldowns().addCooldown(stack, reloadTicks);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                BallisticArms.RELOAD_SOUND.get(), SoundSource.PLAYERS, 1.0f,
                0.95f + player.getRandom().nextFloat() * 0.1f);
        player.displayClientMessage(Component.translatable(
                "message.ballistic_arms.reload_done", newMag), true);
    }

    public void fire(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The cooldown check runs on both sides, so the client skips the swing too while the gun
        // is cooling down.
        if (player.getCooldowns().isOnCooldown(stack)) return;
        if (!level.isClientSide()) {
            ServerLevel sw = (ServerLevel) level;
            if (!player.isCreative()) {
                if (!hasMag(stack)) {
                    int reserve = countReserveAmmo(player);
                    if (reserve <= 0) {
                        player.displayClientMessage(Component.translatable("message.ballistic_arms.no_ammo"), true);
                        player.getCooldowns().addCooldown(stack, 10);
                        return;
                    }
                    // The first shot from a never-loaded gun loads min(magSize, reserve) with no
                    // reload cooldown, then fires at once.
                    int load = Math.min(magSize, reserve);
                    consumeReserveAmmo(player, load);
                    setMag(stack, load);
                }
                // A loaded but empty magazine dry-fires and sets a short 8-tick cooldown instead
                // of auto-reloading.
                if (getMag(stack) <= 0) {
                    sw.playSound(null, player.getX(), player.getY(), player.getZ(),
                            BallisticArms.DRY_FIRE_SOUND.get(), SoundSource.PLAYERS, 1f, 1.1f);
                    player.displayClientMessage(Component.translatable("message.ballistic_arms.mag_empty"), true);
                    player.getCooldowns().addCooldown(stack, 8);
                    return;
                }
                // Creative players skip this whole block and never spend rounds.
                setMag(stack, getMag(stack) - 1);
            }
            shoot(sw, player, stack);
            stack.hurtAndBreak(1, player, hand);
            int cd = cooldownTicks;
            // Aiming cuts the cooldown by 15%, never below 2: cooldown 20 gives 17, and 2 gives
            // round(1.7) = 2.
            if (isAiming(player)) cd = Math.max(2, (int) Math.round(cooldownTicks * 0.85));
            player.getCooldowns().addCooldown(stack, cd);
        }
        // Runs on both sides, after the server work.
        player.swing(hand);
    }

    private void shoot(ServerLevel sw, Player player, ItemStack stack) {
        // The look vector has unit length, so end lies exactly range blocks from the eye.
        double range = explosive ? 60 : 120;
        Vec3 start = player.getEyePosition();
        Vec3 direction = player.getLookAngle();
        Vec3 end = start.add(direction.x * range, direction.y * range, direction.z * range);

        // The shot number is taken before the trace so the hitscan and the bullet share it.
        int shotSeq = LastShot.begin();
        TraceResult trace = trace(sw, player, start, end, range);

        if (explosive) {
            // Impact order is entity entry point, then block hit, else the far end of the ray, so
            // a miss explodes in mid-air.
            Vec3 impact = trace.entityHit != null ? trace.entityHit
                    : (trace.blockPos != null ? trace.blockPos : end);
            sw.playSound(null, player.getX(), player.getY(), player.getZ(),
                    BallisticArms.GUNSHOT_SOUND.get(), SoundSource.PLAYERS, 1.25f, 0.58f);
            sw.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1f, 0.7f);
            // Returns straight after, so explosive guns spawn no bullet or shell and never use
            // applyHit.
            sw.explode(player, impact.x, impact.y, impact.z, explosionRadius,
                    Level.ExplosionInteraction.MOB);
            return;
        }

        // target is set only when the entity is nearer than any counted block hit.
        if (trace.target != null) {
            applyHit(sw, player, trace.target, gunDamage, trace.entityHit, direction);
            // Recorded after damage so the bullet with the same shotSeq skips this entity.
            LastShot.resolve(shotSeq, trace.target.getId());
        } else if (trace.blockPos != null) {
            sw.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                    trace.blockPos.x, trace.blockPos.y, trace.blockPos.z, 1, 0.03, 0.03, 0.03, 0);
        }

        Vec3 muzzle = start.add(direction.x * 0.6, direction.y * 0.6, direction.z * 0.6);
        BulletEntity bullet = new BulletEntity(sw, player, gunDamage, shotSeq);
        bullet.setPos(muzzle.x, muzzle.y, muzzle.z);
        // Bullet speed in blocks per tick grows with damage: damage 10 gives 3.5 + 0.8 = 4.3.
        double speed = 3.5 + gunDamage * 0.08;
        bullet.setDeltaMovement(direction.x * speed, direction.y * speed, direction.z * speed);
        sw.addFreshEntity(bullet);
        ejectShell(sw, player, direction);

        sw.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                muzzle.x, muzzle.y, muzzle.z, 6, 0.06, 0.06, 0.06, 0);
        sw.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                muzzle.x, muzzle.y, muzzle.z, 3, 0.05, 0.05, 0.05, 0);

        // Stronger guns sound lower, capped at -0.38: damage 10 gives 0.96, and damage above about
        // 17.3 stays at 0.80, plus up to 0.08 random.
        float basePitch = 1.18f - Math.min(0.38f, gunDamage * 0.022f);
        sw.playSound(null, player.getX(), player.getY(), player.getZ(),
                BallisticArms.GUNSHOT_SOUND.get(), SoundSource.PLAYERS, 1.05f,
                basePitch + player.getRandom().nextFloat() * 0.08f);
    }

    /** 命中统一结算(射线 & 飞行弹丸共用):mob 攻击伤害 → 未生效时直接扣血 → 击退 → 粒子 → 反馈 */
    static void applyHit(ServerLevel sw, LivingEntity shooter, LivingEntity target, float damage,
                         Vec3 at, Vec3 knockDir) {
        // Used by both the hitscan in shoot and BulletEntity.onHitEntity. With a null shooter or a
        // dead target it does nothing.
        if (shooter == null || !target.isAlive()) return;
        DamageSource source = sw.damageSources().mobAttack(shooter);
        boolean dealt = target.hurtServer(sw, source, damage);
        if (!dealt && target.isAlive()) {
            // 伤害未生效时,直接按伤害值扣血
            float after = Math.max(0f, target.getHealth() - damage);
            // Entered when hurtServer reports no damage. Health drops by the damage anyway, and at
            // zero the target dies and is removed.
            target.setHealth(after);
            if (after <= 0f) {
                target.die(source);
                target.discard();
            }
        }
        // A near-zero direction is skipped. The vector is negated because knockback pushes away
        // from the given vector, so the target moves along the shot.
        if (knockDir != null && knockDir.lengthSqr() > 1.0E-6) {
            target.knockback(0.35, -knockDir.x, -knockDir.z);
        }
        if (at != null) {
            sw.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                    at.x, at.y, at.z, 6, 0.06, 0.06, 0.06, 0);
        }
        if (shooter instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable(
                    "message.ballistic_arms.hit", target.getDisplayName(), (int) damage), true);
        }
    }

    /**
     * Every field stays null when nothing was hit. blockPos is the exact hit point, not block
     * coordinates.
     */
    private static final class TraceResult {
        LivingEntity target;
        Vec3 entityHit;
        Vec3 blockPos;
    }

    private TraceResult trace(ServerLevel sw, Player player, Vec3 start, Vec3 end, double range) {
        TraceResult r = new TraceResult();
        BlockHitResult blockHit = sw.clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Starts at range squared, so entities are compared against the wall distance when a wall
        // is hit, or against the full range.
        double wallD2 = range * range;
        if (blockHit != null && blockHit.getType() != HitResult.Type.MISS) {
            // 忽略距枪口 0.3 格以内的方块命中。
            double d2 = blockHit.getLocation().distanceToSqr(start);
            // A block hit that is too close is dropped completely: entities behind it still count,
            // and no impact puff appears.
            if (d2 > 0.09) { wallD2 = d2; r.blockPos = blockHit.getLocation(); }
        }
        // The box spans the whole ray plus 2 blocks. getEntities leaves out the player.
        AABB scan = new AABB(start, end).inflate(2.0);
        double best = wallD2;
        // 实体判定框外扩量;瞄准时外扩更多。
        double grip = isAiming(player) ? 0.45 : 0.3;
        java.util.List<Entity> candidates = sw.getEntities(player, scan,
                ent -> ent instanceof LivingEntity l && l.isAlive() && !l.isSpectator());
        for (Entity e : candidates) {
            AABB eb = e.getBoundingBox().inflate(grip);
            java.util.Optional<Vec3> clip = eb.clip(start, end);
            if (clip.isEmpty()) continue;
            double d2 = clip.get().distanceToSqr(start);
            // Keeps the entity whose box-entry point is nearest by squared distance, and only if
            // it is nearer than best.
            if (d2 < best) { best = d2; r.target = (LivingEntity) e; r.entityHit = clip.get(); }
        }
        return r;
    }

    private static void ejectShell(ServerLevel sw, Player player, Vec3 direction) {
        // Horizontal vector at right angles to the look direction. When looking straight up or
        // down it shrinks to near zero, and the fallback (1,0,0) is used.
        Vec3 right = new Vec3(-direction.z, 0, direction.x);
        double len2 = right.lengthSqr();
        right = len2 < 1.0E-6 ? new Vec3(1, 0, 0) : right.scale(1 / Math.sqrt(len2));
        Vec3 pos = player.getEyePosition().add(right.scale(0.45)).add(0, 0.2, 0);
        ShellEntity shell = new ShellEntity(sw);
        shell.setPos(pos.x, pos.y, pos.z);
        // Thrown 0.35 sideways with ±0.05 jitter and 0.28–0.36 upward.
        shell.setDeltaMovement(
                right.x * 0.35 + (player.getRandom().nextDouble() - 0.5) * 0.1,
                0.28 + player.getRandom().nextDouble() * 0.08,
                right.z * 0.35 + (player.getRandom().nextDouble() - 0.5) * 0.1);
        sw.addFreshEntity(shell);
    }

    /**
     * 命中去重:用 shotSeq 标识一次射击,记录射线已结算的实体,
     * 同一 shotSeq 的子弹再命中该实体时不再结算。
     *
     * 最多保留 64 条记录,旧的 shotSeq 自动淘汰。
     */
    static final class LastShot {
        /**
         * Maps shot number to the one entity id the hitscan settled; a second put for the same
         * shot would overwrite it.
         */
        private static final Map<Integer, Integer> RESOLVED = new ConcurrentHashMap<>();
        private static final Deque<Integer> ORDER = new ArrayDeque<>();
        /**
         * Starts at 0, so begin hands out 1 first. The -1 on placeholder bullets never matches any
         * entry.
         */
        private static int seq = 0;

        /** 给一次射击分配一个唯一序号。射线/弹丸共用同一个 seq 命名空间。 */
        static synchronized int begin() {
            return ++seq;
        }

        /** 命中 entity 后调:记录这次射击打中了哪个 entity,后续命中被拦截。 */
        static synchronized void resolve(int shotSeq, int entityId) {
            RESOLVED.put(shotSeq, entityId);
            // Holds to insertion order; the 65th resolve evicts the oldest shot from both
            // structures.
            ORDER.addLast(shotSeq);
            while (ORDER.size() > 64) RESOLVED.remove(ORDER.removeFirst());
        }

        static synchronized boolean isResolved(int shotSeq, int entityId) {
            Integer v = RESOLVED.get(shotSeq);
            // The Integer is unboxed for ==, so ids are compared by value.
            return v != null && v == entityId;
        }
    }

    /**
     * 飞行子弹:ThrowableItemProjectile + gravity 0。命中 entity 走 applyHit(同射线),
     * 命中 block 就地消失。
     */
    public static final class BulletEntity extends ThrowableItemProjectile {
        /**
         * Lifetime in server ticks. At the 4.3 blocks per tick worked above, that is about 340
         * blocks.
         */
        private static final int MAX_AGE = 80;
        private final double bulletDamage;
        private final int shotSeq;
        private int ticksAlive;

        /**
         * Constructor for registry or client creation: it has zero damage and shot number -1,
         * which isResolved never matches.
         */
        public BulletEntity(EntityType<BulletEntity> type, Level level) {
            super(type, level);
            this.bulletDamage = 0;
            this.shotSeq = -1;
        }

        public BulletEntity(ServerLevel level, LivingEntity owner, double damage, int shotSeq) {
            // Passing owner is what lets onHitEntity find the shooter through getOwner.
            super(BallisticArms.BULLET_ENTITY_TYPE.get(), owner, level, new ItemStack(BallisticArms.BULLET.get()));
            this.bulletDamage = damage;
            this.shotSeq = shotSeq;
        }

        @Override
        protected net.minecraft.world.item.Item getDefaultItem() {
            return BallisticArms.BULLET.get();
        }

        @Override
        protected double getDefaultGravity() {
            // Zero gravity keeps the bullet on the straight line the hitscan traced.
            return 0;
        }

        @Override
        public void tick() {
            super.tick();
            if (!(level() instanceof ServerLevel sw)) return;
            // 飞行中的小尾迹(服务端发包到客户端)
            Vec3 v = getDeltaMovement();
            for (int i = 1; i <= 3; i++) {
                // Three trail particles at 0.16, 0.32 and 0.48 of the last tick's motion behind
                // the bullet.
                double f = i * 0.16;
                sw.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                        getX() - v.x * f, getY() - v.y * f, getZ() - v.z * f, 1, 0.01, 0.01, 0.01, 0);
            }
            // Only the server reaches this line, so the age and the discard happen server-side.
            if (++ticksAlive > MAX_AGE) discard();
        }

        @Override
        protected void onHitEntity(EntityHitResult hitResult) {
            if (!(level() instanceof ServerLevel sw)) return;
            Entity target = hitResult.getEntity();
            // Non-living targets, dead targets and the shooter itself end the bullet without
            // damage.
            if (!(target instanceof LivingEntity living) || !living.isAlive() || target == getOwner()) {
                discard();
                return;
            }
            // 射线已对该实体结算过时,子弹不再重复结算。
            if (LastShot.isResolved(shotSeq, target.getId())) {
                discard();
                return;
            }
            Entity o = getOwner();
            // Only player owners deal damage; a bullet with any other owner just disappears.
            if (o instanceof Player shooter) {
                Vec3 from = position();
                Vec3 to = hitResult.getLocation();
                GunItem.applyHit(sw, shooter, living, (float) bulletDamage, to,
                        new Vec3(to.x - from.x, to.y - from.y, to.z - from.z).normalize());
            }
            discard();
        }

        @Override
        protected void onHitBlock(BlockHitResult hitResult) {
            if (level() instanceof ServerLevel sw) {
                sw.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                        getX(), getY(), getZ(), 2, 0.02, 0.02, 0.02, 0);
            }
            discard();
        }
    }

    /**
     * Spent-casing item entity that is never picked up; the server removes it once its age passes
     * 100 ticks.
     */
    public static final class ShellEntity extends ItemEntity {
        private static final int SHELL_LIFETIME = 100;
        public ShellEntity(EntityType<ShellEntity> type, Level level) {
            super(type, level);
            this.setNeverPickUp();
        }
        public ShellEntity(Level level) {
            super(BallisticArms.SHELL_ENTITY_TYPE.get(), level);
            this.setItem(new ItemStack(BallisticArms.SHELL.get()));
            this.setNeverPickUp();
        }
        @Override public void tick() {
            super.tick();
            if (!(level() instanceof ServerLevel)) return;
            if (this.getAge() > SHELL_LIFETIME) discard();
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> adder, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, adder, flag);
        adder.accept(Component.translatable("tooltip.ballistic_arms.controls"));
        adder.accept(Component.translatable("tooltip.ballistic_arms.mag",
                hasMag(stack) ? getMag(stack) : magSize, magSize));
        adder.accept(Component.translatable("tooltip.ballistic_arms.stats", gunDamage, cooldownTicks));
        if (explosive) {
            adder.accept(Component.translatable("tooltip.ballistic_arms.explosive", explosionRadius));
        }
    }
}
