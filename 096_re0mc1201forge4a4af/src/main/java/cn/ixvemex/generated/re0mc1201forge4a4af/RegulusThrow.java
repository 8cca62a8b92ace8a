/*
 * Turns whatever a player throws into motion that the server advances every tick. cast picks one
 * of six throw paths from the stack. Item, air, egg and fluid throws become compound entries in a
 * list kept in the player's persistent data; launch appends them, and tick with tickProjectile
 * moves them, strikes entities along each segment and carves terrain near the player. Carried
 * players and stored creatures instead get flight markers in their own persistent data, which
 * tickThrown reads to move them each tick until landThrown or clearThrown removes those keys.
 * findThrower turns the stored owner UUID string back into an entity.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Throws whatever the player holds in the main hand.
 * <ul>
 *   <li>Throwables (blocks/items): accelerate, carve terrain, hit living targets.</li>
 *   <li>Liquids: spawn 5 fluid cones in a radial pattern.</li>
 *   <li>Living targets: launched as physical-attack projectiles.</li>
 * </ul>
 *
 * Pooled projectile state lives in the player persistent tag (at most 8 entries before the
 * pool is reset). Thrown entities carry their own flight markers in their persistent data.
 */
public final class RegulusThrow {
    /**
     * Key of the ListTag of projectile compounds in the player's persistent data. launch writes
     * it, tick rewrites it with the survivors, and clear or an emptied pool removes it.
     */
    private static final String LIST_KEY = "regulus_throw_list";
    /**
     * Current position of a pooled projectile, overwritten with the segment end after every tick.
     */
    private static final String K_X = "x";
    private static final String K_Y = "y";
    private static final String K_Z = "z";
    /**
     * Flight direction. tickProjectile never re-normalizes it, so a step is speed blocks long only
     * because every caller of launch passes a normalized vector.
     */
    private static final String K_DX = "dx";
    private static final String K_DY = "dy";
    private static final String K_DZ = "dz";
    /**
     * Per-tick step length, travelled total and drop threshold. tickProjectile keeps an entry only
     * while travel stays below limit.
     */
    private static final String K_SPEED = "speed";
    private static final String K_TRAVEL = "travel";
    private static final String K_LIMIT = "limit";
    /**
     * Multiplier passed to damageOf and breakTerrain.
     */
    private static final String K_POWER = "power";
    private static final String K_KIND = "kind";
    /**
     * Item snapshot stored only for a non-empty stack. Fluid cones pass null, so they never carry
     * one.
     */
    private static final String K_STACK = "stack";
    /** How many eggs were thrown together (only meaningful while kind == "egg"). */
    private static final String K_COUNT = "count";
    /** One-shot flag so a multi-egg projectile only shatters once, at the first impact. */
    private static final String K_SHATTERED = "shattered";

    /**
     * Owner UUID as a string on the thrown entity. tickThrown and throwerOf act only when it is
     * non-empty.
     */
    public static final String THROWN_KEY = "regulus_thrown_owner";
    /**
     * Per-entity flight state. landThrown and clearThrown always remove these keys together with
     * THROWN_KEY.
     */
    private static final String T_DX = "regulus_thrown_dx";
    private static final String T_DY = "regulus_thrown_dy";
    private static final String T_DZ = "regulus_thrown_dz";
    private static final String T_SPEED = "regulus_thrown_speed";
    private static final String T_TRAVEL = "regulus_thrown_travel";
    /**
     * Game time, written on the struck entity, before which it cannot be hit by a thrown creature
     * again. It is set to now + 20.
     */
    private static final String HIT_COOLDOWN_KEY = "regulus_thrown_hit_cd";

    /**
     * Fluid volleys use the string from RegulusStacks.giantFluid directly as the kind, so only the
     * values "water" and "lava" reach their special branches.
     */
    private static final String KIND_ITEM = "item";
    private static final String KIND_WATER = "water";
    private static final String KIND_LAVA = "lava";
    private static final String KIND_AIR = "air";
    /** Spawn-egg projectile: shatters on the first block it hits, no entity damage. */
    private static final String KIND_EGG = "egg";

    /**
     * Pooled projectiles move 2.2 + 0.08·n blocks on tick n. For example, tick 10 moves 3.0
     * blocks.
     */
    private static final double START_SPEED = 2.2;
    private static final double ACCELERATION = 0.08;
    private static final double BASE_DAMAGE = 22.0;
    /** Power multiplier per compressed air thrown. */
    private static final double AIR_POWER = 6.0;

    /** Effectively unlimited range, but still finite. */
    private static final double MAX_DISTANCE = 3.844E08;
    /** Range of each fluid cone. */
    private static final double CONE_DISTANCE = 2048;
    /** Player-thrown creatures accelerate as if falling, but far harder, then cannon at enemies. */
    private static final double CREATURE_START_SPEED = 4.0;
    /**
     * Non-player cargo starts at 4.0 and gains 0.32 per tick with no cap. After 10 ticks it moves
     * 7.2 blocks per tick.
     */
    private static final double CREATURE_ACCELERATION = 0.32;
    /**
     * Held human cargo starts and stays close to a sprint (2.5), then accelerates like a
     * constrained projectile.
     */
    private static final double PLAYER_START_SPEED = 1.6;
    /**
     * Player cargo goes 1.72, 1.84, … per tick. The 2.5 cap first clips on tick 8, where 1.6 +
     * 0.96 would give 2.56.
     */
    private static final double PLAYER_ACCELERATION = 0.12;
    private static final double PLAYER_MAX_SPEED = 2.5;
    private static final double PLAYER_MAX_TRAVEL = 384.0;
    /**
     * Base of thrownDamage's power curve.
     */
    private static final double THROWN_HIT_BASE = 180.0;
    private static final double KEEP_DISTANCE = 500.0;
    /** Cap any one server tick of projectile terrain work. */
    private static final int MAX_BLOCKS_PER_TICK = 256;
    /**
     * Spawn-egg projectiles break a small sphere of blocks on impact.
     */
    private static final double EGG_IMPACT_RADIUS = 2.0;
    /**
     * Blocks harder than this survive the egg impact sphere.
     */
    private static final double EGG_IMPACT_HARDNESS = 15.0;
    /**
     * Once the pool already holds 8 entries, launch starts a fresh list and drops every old entry,
     * not just the oldest. For example, with 4 pooled, a fluid volley adds cones to reach 8, and
     * the fifth cone resets the pool so only it remains.
     */
    private static final int MAX_PROJECTILES = 8;
    /**
     * hitEntities clips its search box to a cube of this half-size around the player.
     */
    private static final double QUERY_RANGE = 256.0;
    /**
     * Half-size of the cube around the thrown creature's start point that bounds its collision
     * search.
     */
    private static final double CREATURE_QUERY_RANGE = 96.0;
    /**
     * Per-axis bound checked by insideWorld. Projectiles and cargo stepping past it are dropped or
     * cleared.
     */
    private static final double MAX_COORD = 30_000_000.0;

    private RegulusThrow() {
    }

    /**
     * Dispatch order matters: the first matching check wins. A carried-player stack is therefore
     * never treated as a spawn egg, and anything unmatched falls to throwSingle. throwCount is
     * used only by the egg, air, fluid and single paths.
     */
    public static void cast(ServerPlayer player) {
        ItemStack stack = player.m_21205_();
        // An empty hand only sends a message. Nothing is launched or consumed.
        if (stack.m_41619_()) {
            player.m_5661_(Component.m_237113_("§c手上没有东西，扔不出去。"), true);
            return;
        }
        // With m_6144_ true, the whole stack is thrown, clamped to 1..64. For example, a 20-count
        // stack gives 20, and a 100-count stack gives 64. Otherwise only one item is thrown.
        int throwCount = player.m_6144_() ? Math.max(1, Math.min(stack.m_41613_(), 64))
                : 1;

        if (RegulusStacks.isCarriedPlayer(stack)) {
            throwCarriedPlayer(player, stack);
            return;
        }
        if (isSpawnEgg(stack)) {
            throwEgg(player, stack, throwCount);
            return;
        }
        if (stack.m_150930_(RegulusItems.PICKED_ENTITY.get())) {
            throwCreature(player, stack);
            return;
        }
        if (stack.m_150930_(RegulusItems.COMPRESSED_AIR.get())) {
            throwAir(player, stack, throwCount);
            return;
        }
        // A non-empty result marks a fluid stack. The string itself becomes each cone's kind.
        String fluid = RegulusStacks.giantFluid(stack);
        if (!fluid.isEmpty()) {
            throwFluidVolley(player, stack, fluid, throwCount);
            return;
        }
        throwSingle(player, stack, throwCount);
    }

    /**
     * All thrown items share one projectile whose power multiplies throw count by giant-block
     * count. For example, 3 giant blocks of count 4 give power 12 on a single entry.
     */
    private static void throwSingle(ServerPlayer player, ItemStack stack, int throwCount) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        String name = stack.m_41786_().getString();

        // Only GIANT_BLOCK stacks contribute a block count. Negative counts are clamped to 0, and
        // counts of 0 or 1 leave the multiplier at 1.
        int blockCount = stack.m_150930_(RegulusItems.GIANT_BLOCK.get())
                ? Math.max(0, RegulusStacks.giantCount(stack))
                : 0;
        double multiplier = throwCount * (blockCount > 1 ? blockCount : 1.0);
        // launch runs before m_41774_, so the stack snapshot it stores is taken from the stack as
        // it was before the throw was taken off.
        launch(player, stack, multiplier, KIND_ITEM, MAX_DISTANCE, eye, look);
        stack.m_41774_(throwCount);

        level.m_8767_(ParticleTypes.f_123813_, eye.f_82479_ + look.f_82479_, eye.f_82480_ + look.f_82480_,
                eye.f_82481_ + look.f_82481_, 2, 0.1, 0.1, 0.1, 0.0);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 0.6F);
        // The tip is empty for a single item of at most one block. The multiplier shown is
        // truncated to an int with a floor of 1.
        String gTip = throwCount <= 1 && blockCount <= 1 ? ""
                : "§7（" + (throwCount > 1 ? throwCount + " 个" : "")
                        + (blockCount > 1 ? ((throwCount > 1 ? " · " : "")
                                + blockCount + " 格") : "")
                        + "，伤害 ×" + (int) Math.max(1.0, multiplier) + "）";
        player.m_5661_(Component.m_237113_("§c扔出：" + name + gTip), true);
    }

    /** 扔出刷怪蛋：可带数量；第一次撞到方块时蛋碎，并破坏半径 2、硬度 15 以内的方块球。 */
    private static void throwEgg(ServerPlayer player, ItemStack stack, int throwCount) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        String name = stack.m_41786_().getString();
        // However many eggs are thrown, only one projectile is created, with power 1. The count
        // travels in K_COUNT and only scales the shatter particles.
        launch(player, stack, 1.0, KIND_EGG, MAX_DISTANCE, eye, look, throwCount);
        stack.m_41774_(throwCount);
        level.m_8767_(ParticleTypes.f_123759_, eye.f_82479_ + look.f_82479_, eye.f_82480_ + look.f_82480_,
                eye.f_82481_ + look.f_82481_, 6, 0.15, 0.15, 0.15, 0.02);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11877_, SoundSource.PLAYERS, 1.0F, 0.9F);
        player.m_5661_(Component.m_237113_(
                "§b扔出 " + throwCount + " 个" + name), true);
    }

    /** 任意刷怪蛋（原版与 mod 都算）。 */
    private static boolean isSpawnEgg(ItemStack stack) {
        // The registry-path check also accepts items whose id ends in "_spawn_egg" even when they
        // are not SpawnEggItem instances.
        if (stack.m_41720_() instanceof SpawnEggItem) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135815_().endsWith("_spawn_egg");
    }

    private static void throwCarriedPlayer(ServerPlayer player, ItemStack stack) {
        // releaseCarried yields the carried player or null. On null, nothing is launched and the
        // stack is left alone.
        ServerPlayer carried = RegulusPickup.releaseCarried(player);
        if (carried == null) {
            player.m_5661_(Component.m_237113_("§c手上没有人，扔不出去。"), true);
            return;
        }
        ServerLevel level = player.m_284548_();
        Vec3 direction = player.m_20154_().m_82541_();
        // The look direction goes through launchCreature, so the player gets both the picked mark
        // and the flight markers before the stack is reduced by one.
        launchCreature(player, carried, direction);
        stack.m_41774_(1);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 24, 0.4, 0.4, 0.4, 0.15);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12314_, SoundSource.PLAYERS, 1.0F, 0.7F);
        player.m_5661_(Component.m_237113_(
                "§c把 " + carried.m_7755_().getString() + " 扔了出去。"
                        + "撞到方块会落地，撞到人会砸出巨额真伤。"), true);
    }

    private static void throwAir(ServerPlayer player, ItemStack stack, int throwCount) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // Each compressed air adds 6 to power. For example, throwing 5 gives a single projectile
        // of power 30.
        launch(player, stack, AIR_POWER * throwCount, KIND_AIR, MAX_DISTANCE, eye, look);
        stack.m_41774_(throwCount);
        level.m_8767_(ParticleTypes.f_123812_, eye.f_82479_ + look.f_82479_, eye.f_82480_ + look.f_82480_,
                eye.f_82481_ + look.f_82481_, 1, 0.2, 0.2, 0.2, 0.0);
        level.m_8767_(ParticleTypes.f_123796_, eye.f_82479_ + look.f_82479_, eye.f_82480_ + look.f_82480_,
                eye.f_82481_ + look.f_82481_, 40, 0.3, 0.3, 0.3, 0.35);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9F, 1.6F);
        player.m_5661_(Component.m_237113_(throwCount > 1
                ? "§b压缩空气撕开了 " + throwCount + " 道真空刃！"
                : "§b压缩空气撕开了一条真空刃！"), true);
    }

    /** 一大坨液体散成 5 道锥发射；总倍数 = 格数 × 一次扔出的份数，平分到 5 道上（每道至少 1）。 */
    private static void throwFluidVolley(ServerPlayer player, ItemStack stack,
            String kind, int throwCount) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // (-z, 0, x) is horizontal and perpendicular to look. When looking straight up or down it
        // collapses to near zero, so the x axis is used instead to keep the normalization defined.
        Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_);
        if (right.m_82556_() < 1.0E-4) {
            right = new Vec3(1, 0, 0);
        }
        right = right.m_82541_();
        // up is perpendicular to both right and look, so the four outer cones sit left, right,
        // above and below the centre cone.
        Vec3 up = right.m_82537_(look).m_82541_();

        // Outer cones tilt by 0.08 of a unit vector sideways before re-normalization, roughly 4.6
        // degrees.
        double spread = 0.08;
        double[][] offsets = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        int blocks = Math.max(1, RegulusStacks.giantCount(stack));
        int power = blocks * throwCount;
        // The total is split over 5 cones, with each cone floored at 1. For example, 10 blocks
        // thrown twice gives power 20 and 4 per cone. 3 blocks give 0.6, raised to 1 per cone, so
        // the cones together hit harder than the total.
        double sub = Math.max(1.0, (double) power / offsets.length);
        for (double[] offset : offsets) {
            Vec3 direction = look.m_82549_(right.m_82490_(offset[0] * spread))
                    .m_82549_(up.m_82490_(offset[1] * spread)).m_82541_();
            // A null stack means applyPayload only handles the water and lava kinds for these
            // cones. Each cone is dropped after 2048 blocks.
            launch(player, null, sub, kind, CONE_DISTANCE, eye, direction);
        }
        stack.m_41774_(throwCount);
        boolean lava = KIND_LAVA.equals(kind);
        level.m_8767_(lava ? ParticleTypes.f_123756_ : ParticleTypes.f_123769_,
                eye.f_82479_ + look.f_82479_, eye.f_82480_ + look.f_82480_, eye.f_82481_ + look.f_82481_,
                40, 0.6, 0.6, 0.6, 0.25);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11778_, SoundSource.PLAYERS, 1.0F, lava ? 0.6F : 1.2F);
        player.m_5661_(Component.m_237113_(
                (lava ? "§6扔出一大坨岩浆，散成 5 道岩浆锥！"
                        : "§b扔出一大块水，散成 5 道水锥！")
                        + "§7（" + (throwCount > 1 ? throwCount + " 份 · " : "")
                        + blocks + " 格，伤害 ×" + power + "）"), true);
    }

    private static void throwCreature(ServerPlayer player, ItemStack stack) {
        ServerLevel level = player.m_284548_();
        // spawnStored places the creature at the player's eye. A null result consumes nothing.
        Entity creature = RegulusPickup.spawnStored(level, stack, player.m_146892_());
        if (creature == null) {
            player.m_5661_(Component.m_237113_("§c这个东西扔不出去。"), true);
            return;
        }
        Vec3 direction = player.m_20154_().m_82541_();
        // Living entities also get markPicked through launchCreature. Other entities receive only
        // the flight markers.
        if (creature instanceof LivingEntity living) {
            launchCreature(player, living, direction);
        } else {
            markThrown(creature, player, direction);
        }
        stack.m_41774_(1);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 24, 0.4, 0.4, 0.4, 0.15);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12314_, SoundSource.PLAYERS, 1.0F, 0.7F);
        player.m_5661_(Component.m_237113_(
                "§c把 " + creature.m_7755_().getString() + " 扔了出去。"
                        + "300 格以下撞到方块会落地；扔过 300 格就一路往上飞，越飞越疼，最后被高空压碎。"), true);
    }

    /** Marks a living target as thrown by the given thrower; a near-zero direction throws straight up. */
    public static void launchCreature(Entity thrower, LivingEntity target, Vec3 direction) {
        // Dead targets (m_6084_ false) and missing participants are ignored silently.
        if (thrower == null || target == null || !target.m_6084_()) {
            return;
        }
        // A direction with squared length below 1e-6 cannot be normalized, so the target is sent
        // straight up instead.
        Vec3 heading = direction.m_82556_() < 1.0E-6 ? new Vec3(0.0, 1.0, 0.0) : direction.m_82541_();
        RegulusPickup.markPicked(target, thrower.m_20149_());
        markThrown(target, thrower, heading);
    }

    private static void markThrown(Entity thrown, Entity owner, Vec3 direction) {
        CompoundTag data = thrown.getPersistentData();
        // Players start at 1.6 and everything else at 4.0. The matching acceleration and cap are
        // applied in tickThrown.
        double speed = thrown instanceof ServerPlayer ? PLAYER_START_SPEED : CREATURE_START_SPEED;
        data.m_128359_(THROWN_KEY, owner.m_20149_());
        data.m_128347_(T_DX, direction.f_82479_);
        data.m_128347_(T_DY, direction.f_82480_);
        data.m_128347_(T_DZ, direction.f_82481_);
        data.m_128347_(T_SPEED, speed);
        data.m_128347_(T_TRAVEL, 0.0);
        // m_20242_ is set true here and again every tick in tickThrown. landThrown and clearThrown
        // set it back to false.
        thrown.m_20242_(true);
        // Initial velocity along the heading. tickThrown later zeroes velocity each tick and moves
        // the entity by position instead.
        thrown.m_20256_(direction.m_82490_(speed));
        thrown.f_19864_ = true;
        thrown.f_19789_ = 0.0F;
    }

    /**
     * Drops every pooled projectile of this player at once.
     */
    public static void clear(ServerPlayer player) {
        player.getPersistentData().m_128473_(LIST_KEY);
    }

    /**
     * Append a projectile for the player and let the pool drive it. Multiple throws therefore are
     * independent movement/damage states.
     */
    private static void launch(ServerPlayer player, ItemStack thrown, double power,
            String kind, double maxDistance, Vec3 origin, Vec3 direction) {
        launch(player, thrown, power, kind, maxDistance, origin, direction, 0);
    }

    /** Spawn-egg variant carrying how many eggs the stack threw together. */
    private static void launch(ServerPlayer player, ItemStack thrown, double power,
            String kind, double maxDistance, Vec3 origin, Vec3 direction, int eggCount) {
        // Type 10 asks for a list of compounds. The same constant is used when tick reads the list
        // back.
        CompoundTag data = player.getPersistentData();
        // 10 = compound tag type
        ListTag projectiles = data.m_128437_(LIST_KEY, 10);
        // The reset replaces the list wholesale. This is what caps the pool at 8.
        if (projectiles.size() >= MAX_PROJECTILES) {
            projectiles = new ListTag();
        }
        CompoundTag projectile = new CompoundTag();
        projectile.m_128347_(K_X, origin.f_82479_);
        projectile.m_128347_(K_Y, origin.f_82480_);
        projectile.m_128347_(K_Z, origin.f_82481_);
        projectile.m_128347_(K_DX, direction.f_82479_);
        projectile.m_128347_(K_DY, direction.f_82480_);
        projectile.m_128347_(K_DZ, direction.f_82481_);
        projectile.m_128347_(K_SPEED, START_SPEED);
        projectile.m_128347_(K_TRAVEL, 0.0);
        projectile.m_128347_(K_LIMIT, maxDistance);
        projectile.m_128347_(K_POWER, power);
        projectile.m_128359_(K_KIND, kind);
        // Non-egg launches pass 0, which is stored as 1.
        projectile.m_128405_(K_COUNT, Math.max(1, eggCount));
        if (thrown != null && !thrown.m_41619_()) {
            // Only a single item of the stack is serialized, so the stored snapshot has count 1.
            projectile.m_128365_(K_STACK, thrown.m_255036_(1).m_41739_(new CompoundTag()));
        }
        projectiles.add(projectile);
        // The list is written back because the reset branch builds a new list that is not yet
        // stored under LIST_KEY.
        data.m_128365_(LIST_KEY, projectiles);
    }

    /** Advance every pooled projectile; does nothing when the pool is empty. */
    public static void tick(ServerPlayer player) {
        // Entries are mutated in place by tickProjectile. Copying the survivors keeps their
        // updated position, speed and travel, and drops finished ones.
        CompoundTag data = player.getPersistentData();
        ListTag projectiles = data.m_128437_(LIST_KEY, 10);
        if (projectiles.isEmpty()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        ListTag remaining = new ListTag();
        for (int index = 0; index < projectiles.size(); index++) {
            CompoundTag projectile = projectiles.m_128728_(index);
            if (tickProjectile(player, level, projectile)) {
                remaining.add(projectile);
            }
        }
        // Removing the key when nothing survives lets the empty check above return early on later
        // ticks.
        if (remaining.isEmpty()) {
            data.m_128473_(LIST_KEY);
        } else {
            data.m_128365_(LIST_KEY, remaining);
        }
    }

    /** Returns whether the projectile stays in the pool. */
    private static boolean tickProjectile(ServerPlayer player, ServerLevel level,
            CompoundTag state) {
        // Acceleration is added before the step, so the first segment is already 2.28 blocks.
        // Travel adds the new speed, so on tick n it equals 2.2n + 0.04n(n+1).
        double speed = state.m_128459_(K_SPEED) + ACCELERATION;
        double travel = state.m_128459_(K_TRAVEL) + speed;
        Vec3 from = new Vec3(state.m_128459_(K_X), state.m_128459_(K_Y), state.m_128459_(K_Z));
        Vec3 direction = new Vec3(state.m_128459_(K_DX), state.m_128459_(K_DY),
                state.m_128459_(K_DZ));
        Vec3 to = from.m_82549_(direction.m_82490_(speed));
        // A non-finite value or a target past MAX_COORD drops the entry immediately, without
        // damage or terrain work for that tick.
        if (!isFinite(speed) || !isFinite(travel) || !isFinite(from)
                || !isFinite(direction) || !isFinite(to) || !insideWorld(to)) {
            return false;
        }
        double power = state.m_128459_(K_POWER);
        String kind = state.m_128461_(K_KIND);
        // The payload stack is rebuilt from its tag every tick. Without K_STACK it is the empty
        // stack.
        ItemStack thrown = state.m_128441_(K_STACK)
                ? ItemStack.m_41712_(state.m_128469_(K_STACK)) : ItemStack.f_41583_;
        // Damage uses the post-step travel and speed. For example, the first tick gives about 51 ×
        // power.
        float hit = damageOf(travel, speed, power);
        // Terrain and trail effects only run within 256 blocks of the thrower.
        boolean nearPlayer = to.m_82557_(player.m_20182_()) <= 65536.0;

        // Eggs skip hitEntities entirely, so they never damage entities. Once beyond 256 blocks
        // they only advance and neither shatter nor break terrain.
        if (KIND_EGG.equals(kind)) {
            if (nearPlayer) {
                // K_SHATTERED makes the clip check and the impact sphere happen once. After that
                // the egg keeps flying and carving terrain through breakTerrain.
                if (!state.m_128471_(K_SHATTERED)) {
                    // The clip follows block colliders and ignores fluids, so an egg passes
                    // through water without shattering.
                    BlockHitResult eggHit = level.m_45547_(new ClipContext(from, to,
                            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                    if (eggHit.m_6662_() != HitResult.Type.MISS) {
                        shatterEgg(level, eggHit.m_82450_(), state.m_128451_(K_COUNT));
                        state.m_128379_(K_SHATTERED, true);
                        // The impact sphere has its own budget of 64 blocks, separate from
                        // breakTerrain's per-call budget.
                        breakSphere(level, eggHit.m_82450_(), EGG_IMPACT_RADIUS,
                                EGG_IMPACT_HARDNESS, 64);
                    }
                }
                breakTerrain(level, from, to, hit, power);
                spawnTrail(level, from, to, speed, kind);
            }
            state.m_128347_(K_SPEED, speed);
            state.m_128347_(K_TRAVEL, travel);
            state.m_128347_(K_X, to.f_82479_);
            state.m_128347_(K_Y, to.f_82480_);
            state.m_128347_(K_Z, to.f_82481_);
            // The entry is kept only while travel stays below its limit. A fluid cone (2048)
            // reaches exactly 2048 on tick 200 (440 + 1608) and is dropped then.
            return travel < state.m_128459_(K_LIMIT);
        }

        // Entity hits run at any distance from the player, but hitEntities clips its search box to
        // QUERY_RANGE around the player, so far segments find nothing.
        hitEntities(player, level, from, to, direction, hit, kind, thrown);
        if (nearPlayer) {
            breakTerrain(level, from, to, hit, power);
            spawnTrail(level, from, to, speed, kind);
        }
        state.m_128347_(K_SPEED, speed);
        state.m_128347_(K_TRAVEL, travel);
        state.m_128347_(K_X, to.f_82479_);
        state.m_128347_(K_Y, to.f_82480_);
        state.m_128347_(K_Z, to.f_82481_);
        return travel < state.m_128459_(K_LIMIT);
    }

    /**
     * Damage grows quadratically with both travelled distance and speed, then scales with power.
     * For example, travel 20 and speed 2 give 22 × 2 × 2 = 88 per unit of power. The float cast is
     * capped at 10,000,000.
     */
    private static float damageOf(double travel, double speed, double power) {
        double distanceScale = 1.0 + Math.pow(travel / 20.0, 2.0);
        double speedScale = 1.0 + Math.pow(speed / 2.0, 2.0);
        double damage = BASE_DAMAGE * distanceScale * speedScale * power;
        return (float) Math.min(10_000_000, damage);
    }

    private static void hitEntities(ServerPlayer player, ServerLevel level, Vec3 from, Vec3 to,
            Vec3 direction, float damage, String kind, ItemStack thrown) {
        if (!isFinite(from) || !isFinite(to)) {
            return;
        }
        Vec3 playerPosition = player.m_20182_();
        // The swept segment is padded by 1.5 and combined with a QUERY_RANGE cube around the
        // player. A null result skips the whole tick.
        AABB box = new AABB(from, to).m_82400_(1.5).m_82323_(new AABB(playerPosition, playerPosition)
                .m_82400_(QUERY_RANGE));
        if (box == null) {
            return;
        }
        for (Entity entity : level.m_6249_(player, box, target ->
                target instanceof LivingEntity && target != player && target.m_6084_())) {
            // A broad-phase candidate counts only if the segment actually passes through its
            // bounding box grown by 0.35.
            if (entity.m_20191_().m_82400_(0.35).m_82371_(from, to).isEmpty()) {
                continue;
            }
            LivingEntity target = (LivingEntity) entity;
            // Fame is read before forceHurt, so any kill credit uses the value from before this
            // hit.
            double fameAtCast = RegulusFame.fameOf(player);
            boolean forced = RegulusDamage.forceHurt(target, player, damage);
            // Knockback is horizontal along the flight direction with a fixed 0.45 upward part.
            // There is no per-target cooldown here, so a target overlapping several ticks'
            // segments is hit each time.
            double impulse = 2.4;
            target.m_5997_(direction.f_82479_ * impulse, 0.45, direction.f_82481_ * impulse);
            target.f_19864_ = true;
            applyPayload(level, player, target, kind, thrown, damage);
            level.m_8767_(ParticleTypes.f_123812_, target.m_20185_(), target.m_20186_() + 0.8,
                    target.m_20189_(), 2, 0.3, 0.3, 0.3, 0.0);
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 0.8,
                    target.m_20189_(), 30, 0.5, 0.5, 0.5, 0.4);
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 0.6F);
            // A kill is credited when forceHurt reports true or m_21224_ holds after the hit.
            if (forced || target.m_21224_()) {
                RegulusFame.creditKill(player, target, fameAtCast);
            }
        }
    }

    private static void shatterEgg(ServerLevel level, Vec3 at, int eggCount) {
        // The egg count is clamped to 1..64, giving between 12 and 138 particles.
        int count = Math.max(1, Math.min(64, eggCount));
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                10 + count * 2, 0.5, 0.35, 0.5, 0.05);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11752_,
                SoundSource.PLAYERS, 1.0F, 0.9F);
    }

    /**
     * Payload is chosen in a fixed order: fluid kinds first, then potion effects, then properties
     * of the item's block, then keywords in the registry path. The first match returns, so a
     * potion never also triggers a keyword effect.
     */
    private static void applyPayload(ServerLevel level, ServerPlayer player, LivingEntity target,
            String kind, ItemStack thrown, float damage) {
        if (KIND_LAVA.equals(kind)) {
            target.m_20254_(10);
            return;
        }
        if (KIND_WATER.equals(kind)) {
            target.m_20095_();
            target.m_146917_(0);
            return;
        }
        // An empty stack stops here. This covers every fluid cone whose kind is neither water nor
        // lava.
        if (thrown.m_41619_()) {
            return;
        }
        List<MobEffectInstance> effects = PotionUtils.m_43547_(thrown);
        if (!effects.isEmpty()) {
            for (MobEffectInstance effect : effects) {
                // Each effect is re-applied at a quarter of its duration, at least 20 ticks. For
                // example, 3600 becomes 900, and 40 becomes 20.
                int duration = Math.max(20, effect.m_19557_() / 4);
                target.m_7292_(new MobEffectInstance(effect.m_19544_(), duration,
                        effect.m_19564_()));
            }
            return;
        }
        // Items without a block map to a block whose default state is skipped by m_60795_, so they
        // go straight to the registry-path checks.
        BlockState state = Block.m_49814_(thrown.m_41720_()).m_49966_();
        if (!state.m_60795_()) {
            if (state.m_60819_().m_205070_(FluidTags.f_13132_)) {
                target.m_20254_(10);
                return;
            }
            if (state.m_60819_().m_205070_(FluidTags.f_13131_)) {
                target.m_20095_();
                target.m_146917_(0);
                return;
            }
            if (state.m_204336_(BlockTags.f_13076_) || state.m_204336_(BlockTags.f_13087_)
                    || state.m_60713_(Blocks.f_50450_)) {
                target.m_20254_(8);
                return;
            }
            if (state.m_204336_(BlockTags.f_13047_) || state.m_204336_(BlockTags.f_144279_)
                    || state.m_60713_(Blocks.f_152499_)) {
                target.m_146917_(200);
                return;
            }
        }
        // A missing id gives an empty path, which matches none of the keyword checks below.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(thrown.m_41720_());
        String path = id == null ? "" : id.m_135815_();
        // Keyword checks are plain substring tests on the registry path, tried in order. The first
        // group wins when a path contains words from several groups.
        if (path.contains("tnt") || path.contains("bomb") || path.contains("dynamite")
                || path.contains("explosive")) {
            // Explosion strength is 1.5 + 2·log10(damage), with damage floored at 10 and strength
            // capped at 14. For example, damage 10 gives 3.5 and damage 1000 gives 7.5. The cap is
            // reached at damage 10^6.25.
            float power = (float) Math.min(14.0, 1.5 + Math.log10(Math.max(10.0, damage)) * 2.0);
            level.m_254849_(player, target.m_20185_(), target.m_20186_(), target.m_20189_(), power,
                    Level.ExplosionInteraction.TNT);
        } else if (path.contains("lava") || path.contains("magma") || path.contains("fire")
                || path.contains("flame") || path.contains("blaze") || path.contains("ember")
                || path.contains("torch")) {
            target.m_20254_(8);
        } else if (path.contains("water") || path.contains("ice") || path.contains("snow")
                || path.contains("frost") || path.contains("freeze")
                || path.contains("powder_snow")) {
            target.m_20095_();
            target.m_146917_(200);
        }
    }

    /**
     * Each sample point that lands in a non-empty loaded block carves a sphere whose size and
     * hardness limit come from the current damage. All samples share one MAX_BLOCKS_PER_TICK
     * budget.
     */
    private static void breakTerrain(ServerLevel level, Vec3 from, Vec3 to, float damage,
            double power) {
        // The radius is clamped to 0.35..3. For example, damage 100 and power 1 give 2 × 0.85 −
        // 0.55 = 1.15. Power below 0.5 still counts as 0.5.
        double radius = Math.min(3.0, Math.max(0.35,
                (Math.log10(Math.max(1.0, damage)) * 0.85 - 0.55) * Math.max(0.5, power)));
        // Blocks up to damage/3 hardness break, never less than 2. For example, damage 51 breaks
        // hardness up to 17.
        double maxHardness = Math.max(2.0, damage / 3.0);
        double distance = from.m_82554_(to);
        // There are two samples per block of segment, at most 32, with both endpoints included. A
        // 2.28-block segment gives 5 intervals and 6 points.
        int samples = (int) Math.min(32.0, Math.ceil(distance * 2.0));
        if (samples <= 0) {
            return;
        }
        int budget = MAX_BLOCKS_PER_TICK;
        for (int index = 0; index <= samples && budget > 0; index++) {
            Vec3 point = from.m_165921_(to, (double) index / samples);
            BlockPos center = BlockPos.m_274446_(point);
            // Unloaded positions and m_60795_ blocks are skipped, so spheres start only where the
            // path meets something.
            if (!level.m_46749_(center) || level.m_8055_(center).m_60795_()) {
                continue;
            }
            budget -= breakSphere(level, point, radius, maxHardness, budget);
        }
    }

    /** Remove bounded terrain; returns how many blocks were removed. Containers, portals, liquids and bedrock remain. */
    private static int breakSphere(ServerLevel level, Vec3 center, double radius,
            double maxHardness, int budget) {
        // A budget already used up by earlier samples ends the work before any lookup.
        if (budget <= 0) {
            return 0;
        }
        BlockPos anchor = BlockPos.m_274446_(center);
        if (!level.m_46749_(anchor)) {
            return 0;
        }
        int removed = 0;
        // The cube is scanned out to ceil(radius). The 0.5 slack keeps a slightly larger shape:
        // radius 2 admits offsets with squared length up to 4.5, so (1,1,1) is included but
        // (2,1,0) is not.
        int range = (int) Math.ceil(radius);
        for (int dx = -range; dx <= range && removed < budget; dx++) {
            for (int dy = -range; dy <= range && removed < budget; dy++) {
                for (int dz = -range; dz <= range && removed < budget; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius + 0.5) {
                        continue;
                    }
                    BlockPos position = anchor.m_7918_(dx, dy, dz);
                    if (!level.m_46749_(position)) {
                        continue;
                    }
                    BlockState state = level.m_8055_(position);
                    // m_60795_ blocks and positions whose fluid state fails m_76178_ are skipped,
                    // so waterlogged blocks stay.
                    if (state.m_60795_() || !state.m_60819_().m_76178_()) {
                        continue;
                    }
                    float hardness = state.m_60800_(level, position);
                    // Negative hardness, hardness above the limit, and m_155947_ blocks are all
                    // skipped.
                    if (hardness < 0.0F || hardness > maxHardness || state.m_155947_()) {
                        continue;
                    }
                    level.m_46961_(position, false);
                    removed++;
                }
            }
        }
        // The count is subtracted from the caller's budget. The loops also stop as soon as removed
        // reaches budget.
        return removed;
    }

    private static void spawnTrail(ServerLevel level, Vec3 from, Vec3 to, double speed, String kind) {
        // One point per block of speed, at most 16, with both endpoints included. Speed 2.28 gives
        // 3 intervals and 4 points.
        int samples = (int) Math.min(16.0, Math.ceil(speed));
        if (samples <= 0) {
            return;
        }
        for (int index = 0; index <= samples; index++) {
            Vec3 point = from.m_165921_(to, (double) index / samples);
            if (KIND_WATER.equals(kind)) {
                level.m_8767_(ParticleTypes.f_123769_, point.f_82479_, point.f_82480_, point.f_82481_,
                        2, 0.15, 0.15, 0.15, 0.03);
            } else if (KIND_LAVA.equals(kind)) {
                level.m_8767_(ParticleTypes.f_123756_, point.f_82479_, point.f_82480_, point.f_82481_,
                        2, 0.15, 0.15, 0.15, 0.03);
            } else if (KIND_AIR.equals(kind)) {
                level.m_8767_(ParticleTypes.f_123796_, point.f_82479_, point.f_82480_, point.f_82481_,
                        3, 0.12, 0.12, 0.12, 0.05);
            } else {
                level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_,
                        1, 0, 0, 0, 0);
                // Item and egg trails add a second particle only on every third point, starting at
                // the first.
                if (index % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, point.f_82479_, point.f_82480_, point.f_82481_,
                            1, 0.05, 0.05, 0.05, 0.02);
                }
            }
        }
    }

    // --- 扔生物 ---

    /**
     * 服务端每 tick：沿出手时的方向直线推进被扔生物，途中撞到的其他生物受到按其血量计算的伤害；
     * 高度低于 300 时撞到方块（或目标位置未加载）就在附近落地，高度 300 及以上不做方块碰撞。
     * 飞行期间无重力。
     */
    public static void tickThrown(LivingEntity living) {
        // Only server levels run the flight. A missing owner key means the entity is not being
        // thrown.
        Level currentLevel = living.m_9236_();
        if (!(currentLevel instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = living.getPersistentData();
        String ownerUuid = data.m_128461_(THROWN_KEY);
        if (ownerUuid.isEmpty()) {
            return;
        }
        // The picked mark is refreshed every tick with the stored owner string.
        RegulusPickup.markPicked(living, ownerUuid);
        // The owner may be null if it cannot be found. The collision filter then excludes no
        // owner, and forceHurt is attributed to the thrown entity itself.
        Entity owner = findThrower(level, ownerUuid);
        boolean playerCargo = living instanceof ServerPlayer;
        double acceleration = playerCargo ? PLAYER_ACCELERATION : CREATURE_ACCELERATION;
        double speed = data.m_128459_(T_SPEED) + acceleration;
        if (playerCargo) {
            speed = Math.min(speed, PLAYER_MAX_SPEED);
        }
        double travel = data.m_128459_(T_TRAVEL) + speed;
        // The stored direction is used as written. launchCreature normalizes it, so each step is
        // speed blocks long.
        Vec3 direction = new Vec3(data.m_128459_(T_DX), data.m_128459_(T_DY), data.m_128459_(T_DZ));
        Vec3 from = living.m_20182_();
        Vec3 to = from.m_82549_(direction.m_82490_(speed));
        // Invalid or out-of-world motion ends the flight in place through clearThrown, without
        // moving the entity.
        if (!isFinite(speed) || !isFinite(travel) || !isFinite(direction) || !isFinite(from)
                || !isFinite(to) || !insideWorld(to)) {
            clearThrown(living);
            return;
        }

        // 低空时目标位置未加载就原地落地；撞到方块就在撞点附近落地。
        boolean aboveCeiling = from.f_82480_ >= 300 || to.f_82480_ >= 300;
        // Below the ceiling, a target in an unloaded chunk lands the entity next to its current
        // position instead of moving it there.
        if (!aboveCeiling && !level.m_46749_(BlockPos.m_274446_(to))) {
            landThrown(living, level, owner, from, direction);
            return;
        }
        hitCreatureCollision(level, living, owner, from, to);
        aboveCeiling = from.f_82480_ >= 300 || to.f_82480_ >= 300;
        if (!aboveCeiling) {
            // The clip runs at half the entity's height so that low ledges and ceilings are both
            // caught. A hit lands the entity at the impact point rather than at to.
            BlockHitResult collision = level.m_45547_(new ClipContext(
                    from.m_82520_(0, living.m_20206_() * 0.5, 0), to.m_82520_(0, living.m_20206_() * 0.5, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, living));
            if (collision.m_6662_() != HitResult.Type.MISS) {
                landThrown(living, level, owner, collision.m_82450_(), direction);
                return;
            }
        }
        // Position is moved directly and velocity zeroed, so vanilla physics adds no drift between
        // steps. Speed and travel are stored only after a successful move.
        moveThrown(living, level, to);
        living.m_20256_(Vec3.f_82478_);
        living.f_19864_ = true;
        living.f_19789_ = 0.0F;
        living.m_20242_(true);
        data.m_128347_(T_SPEED, speed);
        data.m_128347_(T_TRAVEL, travel);
    }

    /** 被扔生物撞到其他生物时的伤害：最大生命每 20 点为一档（至少 1 档），伤害 = 180 × 档数^1.5。 */
    public static float thrownDamage(LivingEntity living) {
        // Tiers are fractional, not whole: max health 30 gives 1.5 tiers and about 331 damage. 80
        // gives 4 tiers and 1440, and anything at or below 20 gives 180.
        double maxHealth = Math.max(1.0, living.m_21233_());
        double health = Math.max(1.0, maxHealth / 20.0);
        return (float) Math.min(10_000_000, THROWN_HIT_BASE * Math.pow(health, 1.5));
    }

    private static void hitCreatureCollision(ServerLevel level, LivingEntity thrown, Entity owner,
            Vec3 from, Vec3 to) {
        // The search is padded by 0.6 and limited to a 96-block cube around the start point. A
        // null box skips the tick.
        AABB sweep = new AABB(from, to).m_82400_(0.6).m_82323_(new AABB(from, from).m_82400_(CREATURE_QUERY_RANGE));
        if (sweep == null) {
            return;
        }
        for (Entity entity : level.m_6249_(thrown, sweep, candidate ->
                candidate instanceof LivingEntity && candidate != thrown
                        && candidate != owner && candidate.m_6084_())) {
            if (entity.m_20191_().m_82400_(0.3).m_82371_(from, to).isEmpty()) {
                continue;
            }
            CompoundTag targetData = entity.getPersistentData();
            long now = level.m_46467_();
            // The cooldown key is shared by every thrown creature, so a target is struck at most
            // once per 20 ticks no matter which one hits it.
            if (targetData.m_128454_(HIT_COOLDOWN_KEY) > now) {
                continue;
            }
            LivingEntity target = (LivingEntity) entity;
            targetData.m_128356_(HIT_COOLDOWN_KEY, now + 20L);
            float damage = thrownDamage(thrown);
            // Fame is read before the damage, matching how hitEntities credits kills.
            double fame = owner instanceof ServerPlayer serverPlayer ? RegulusFame.fameOf(serverPlayer) : 0.0;
            boolean forced = RegulusDamage.forceHurt(target, owner != null ? owner : thrown, damage);
            // tickThrown zeroes the thrown entity's velocity after every step. Unless something
            // else sets it in between, this falls back to the direction from the thrown entity to
            // the target.
            Vec3 motion = thrown.m_20184_();
            if (motion.m_82556_() < 1.0E-4) {
                motion = target.m_20182_().m_82546_(thrown.m_20182_());
            }
            Vec3 horizontal = new Vec3(motion.f_82479_, 0, motion.f_82481_);
            // Knockback is 2.2 horizontally with a fixed 0.7 upward part, and applies only when
            // the motion is non-zero.
            if (motion.m_82556_() > 1.0E-4) {
                horizontal = horizontal.m_82541_();
                target.m_5997_(horizontal.f_82479_ * 2.2, 0.7, horizontal.f_82481_ * 2.2);
                target.f_19864_ = true;
            }
            level.m_8767_(ParticleTypes.f_123812_, target.m_20185_(), target.m_20186_() + 0.9,
                    target.m_20189_(), 1, 0.2, 0.2, 0.2, 0.0);
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 0.9,
                    target.m_20189_(), 26, 0.5, 0.5, 0.5, 0.4);
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 0.6F);
            // Only a player owner can be credited with the kill.
            if ((forced || target.m_21224_()) && owner instanceof ServerPlayer serverPlayer) {
                RegulusFame.creditKill(serverPlayer, target, fame);
            }
        }
    }

    private static void landThrown(LivingEntity living, ServerLevel level, Entity owner, Vec3 at,
            Vec3 direction) {
        CompoundTag data = living.getPersistentData();
        data.m_128473_(THROWN_KEY);
        data.m_128473_(T_SPEED);
        data.m_128473_(T_TRAVEL);
        data.m_128473_(T_DX);
        data.m_128473_(T_DY);
        data.m_128473_(T_DZ);
        living.m_20242_(false);
        living.m_20256_(Vec3.f_82478_);
        living.f_19789_ = 0.0F;
        living.f_19864_ = true;
        // The point is pulled 0.4 back along the flight direction so the entity ends outside the
        // block it hit, then dropped onto ground by safeLanding.
        Vec3 landing = safeLanding(level, at.m_82546_(direction.m_82490_(0.4)));
        moveThrown(living, level, landing);
        level.m_8767_(ParticleTypes.f_123796_, landing.f_82479_, landing.f_82480_ + 0.4, landing.f_82481_,
                16, 0.4, 0.3, 0.4, 0.05);
        level.m_6263_(null, landing.f_82479_, landing.f_82480_, landing.f_82481_,
                SoundEvents.f_12442_, SoundSource.PLAYERS, 0.9F, 0.7F);
        // Only a player owner is told about the landing. An unresolved owner gets no message.
        if (owner instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_5661_(Component.m_237113_(
                    "§e" + living.m_7755_().getString() + "§7 撞在方块上，以被捡起前的状态落地了。"),
                    true);
        }
    }

    /** Looks up to 8 blocks down for solid ground and stands the point on top of it. */
    private static Vec3 safeLanding(ServerLevel level, Vec3 preferred) {
        // The search starts one block below the point, so the block holding the point itself is
        // never chosen as floor. For example, y 70.3 with solid ground at y 68 returns y 69, with
        // x and z kept.
        BlockPos base = BlockPos.m_274446_(preferred);
        for (int offset = 1; offset <= 8; offset++) {
            BlockPos floor = base.m_6625_(offset);
            // An unloaded block ends the search, and the preferred point is returned unchanged.
            if (!level.m_46749_(floor)) {
                break;
            }
            BlockState state = level.m_8055_(floor);
            // Air, fluid-bearing blocks and blocks failing m_60804_ are passed over as floor.
            if (state.m_60795_() || !state.m_60819_().m_76178_()
                    || !state.m_60804_(level, floor)) {
                continue;
            }
            return new Vec3(preferred.f_82479_, floor.m_123342_() + 1.0, preferred.f_82481_);
        }
        return preferred;
    }

    private static void moveThrown(LivingEntity living, ServerLevel level, Vec3 to) {
        // Players are moved with m_8999_ and given the level explicitly. Other entities use
        // m_7678_. Both keep the current yaw and pitch.
        if (living instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_8999_(level, to.f_82479_, to.f_82480_, to.f_82481_,
                    serverPlayer.m_146908_(), serverPlayer.m_146909_());
        } else {
            living.m_7678_(to.f_82479_, to.f_82480_, to.f_82481_, living.m_146908_(), living.m_146909_());
        }
    }

    /** 两个实体之间的水平距离平方。 */
    public static double horizontalDistanceSqr(Entity first, Entity second) {
        // Height is ignored. For example, entities at x,z (0,0) and (3,4) give 25 whatever their
        // y.
        double dx = first.m_20185_() - second.m_20185_();
        double dz = first.m_20189_() - second.m_20189_();
        return dx * dx + dz * dz;
    }

    private static boolean isFinite(double value) {
        // Rejects NaN and both infinities. Tag values can hold any double, so every step is
        // checked before use.
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    private static boolean isFinite(Vec3 value) {
        return isFinite(value.f_82479_) && isFinite(value.f_82480_) && isFinite(value.f_82481_);
    }

    private static boolean insideWorld(Vec3 value) {
        // The y axis is held to the same 30,000,000 bound, so in practice only runaway values fail
        // on it.
        return Math.abs(value.f_82479_) <= MAX_COORD
                && Math.abs(value.f_82481_) <= MAX_COORD
                && Math.abs(value.f_82480_) <= MAX_COORD;
    }

    /**
     * Ends a flight where the entity stands. It removes the same keys as landThrown but moves
     * nothing and sends no message.
     */
    public static void clearThrown(LivingEntity living) {
        CompoundTag data = living.getPersistentData();
        data.m_128473_(THROWN_KEY);
        data.m_128473_(T_SPEED);
        data.m_128473_(T_TRAVEL);
        data.m_128473_(T_DX);
        data.m_128473_(T_DY);
        data.m_128473_(T_DZ);
        living.m_20242_(false);
        living.m_20256_(Vec3.f_82478_);
        living.f_19789_ = 0.0F;
        living.f_19864_ = true;
    }

    public static Entity throwerOf(LivingEntity living) {
        // Returns null off the server or when no owner is stored. Otherwise the result is whatever
        // findThrower resolves, which may also be null.
        if (living == null || !(living.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        String owner = living.getPersistentData().m_128461_(THROWN_KEY);
        return owner.isEmpty() ? null : findThrower(level, owner);
    }

    private static Entity findThrower(ServerLevel level, String ownerUuid) {
        if (ownerUuid == null || ownerUuid.isEmpty()) {
            return null;
        }
        UUID uuid;
        // A malformed UUID string yields null instead of an exception.
        try {
            uuid = UUID.fromString(ownerUuid);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        // Online players are looked up through the server first, which is not limited to this
        // level. Any other owner is found only by m_8791_ within this level.
        if (level.m_7654_() != null) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(uuid);
            if (player != null) {
                return player;
            }
        }
        return level.m_8791_(uuid);
    }
}
