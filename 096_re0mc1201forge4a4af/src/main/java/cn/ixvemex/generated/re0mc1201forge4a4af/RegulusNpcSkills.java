/*
 * Implements four attacks used by the Conyas NPC, each a static entry point that takes the NPC and
 * acts only in a ServerLevel. pickAndThrow fires one or three shots, each of which damages the
 * target through RegulusDamage, pushes it and breaks a small sphere of blocks around it. stomp
 * simply forwards to RegulusStomp. stopTarget pins a target by writing an owner id, a deadline and
 * a position into the target's persistent data; each call to tickStopped re-applies that hold
 * until the deadline delivers a huge hit or the owner is lost, and releaseStopped then clears the
 * keys. hurl launches a nearby creature, or else the target itself, through RegulusThrow.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Conyas 专用技能：投掷、踏地、停止、抛掷生物。
 */
public final class RegulusNpcSkills {
    // 投掷伤害
    private static final double BLOCK_DAMAGE = 150.0;
    /**
     * The air throw deals 400 and the block throw 150; in phase two both are doubled, giving 800
     * or 300 per shot.
     */
    private static final double AIR_DAMAGE = 400.0;
    private static final double PHASE_TWO_MULTIPLIER = 2.0;
    // 停止
    private static final int SEARCH_RADIUS = 5;
    /**
     * The STOP_* keys live in the target's own persistent data, so the stopped state travels with
     * that entity, and isStopped only checks the owner key.
     */
    private static final String STOP_OWNER = "regulus_npc_stop_owner";
    private static final String STOP_UNTIL = "regulus_npc_stop_until";
    private static final String STOP_X = "regulus_npc_stop_x";
    private static final String STOP_Y = "regulus_npc_stop_y";
    private static final String STOP_Z = "regulus_npc_stop_z";
    private static final String STOP_NOAI = "regulus_npc_stop_noai";
    /**
     * The deadline is the game time plus 100 ticks, which is five seconds at 20 ticks per second.
     */
    public static final int FREEZE_TICKS = 100;
    /**
     * tickStopped compares this value squared against squared distance, so the owner must stay
     * within 100 blocks (10000 squared).
     */
    private static final double KEEP_RANGE = 100.0;

    private RegulusNpcSkills() {
    }

    // ===== 投掷 =====

    public static void pickAndThrow(RegulusConyasEntity npc, LivingEntity target, boolean phase2) {
        Level level = npc.m_9236_();
        // Does nothing off the server, for a null target, or for a target that fails m_6084_.
        if (!(level instanceof ServerLevel server) || target == null || !target.m_6084_()) return;

        // In phase two each of the three shots rolls its own mode and digs its own crater, so one
        // call can deal up to 3 × 800 = 2400. The closing sound plays once, after all shots.
        int shots = phase2 ? 3 : 1;
        for (int i = 0; i < shots; i++) {
            throwOnce(npc, server, target, phase2);
        }
        server.m_6263_(null, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(),
                SoundEvents.f_12520_, SoundSource.HOSTILE, 1.0F, 0.7F);
    }

    private static void throwOnce(RegulusConyasEntity npc, ServerLevel server, LivingEntity target, boolean phase2) {
        // The launch point sits 0.2 below the NPC's m_146892_ point, and the aim goes to the
        // target's matching point.
        Vec3 from = npc.m_146892_().m_82520_(0, -0.2, 0);
        Vec3 to = target.m_146892_();
        Vec3 dir = to.m_82546_(from);
        // A squared length under 1e-4 (distance below 0.01) leaves no usable direction to
        // normalise, so that shot is skipped entirely.
        if (dir.m_82556_() < 1.0E-4) return;
        dir = dir.m_82541_();

        boolean airMode;
        // Draws 0 to 99, and values 0 to 29 choose air mode, so about 30% of shots are air shots
        // and 70% are block shots.
        airMode = npc.m_217043_().m_188503_(100) < 30;
        // — block-pick path source pick (30/70)
        if (!airMode) {
            // If none of the 24 tries finds a block, the shot still goes ahead with block damage.
            pickNearbyBlock(npc, server);
        } else {
            // — air-suspension path is purely visual
            server.m_8767_(ParticleTypes.f_123796_,
                    from.f_82479_, from.f_82480_, from.f_82481_, 12, 0.2, 0.25, 0.2, 0.06);
        }

        trail(server, from, to, airMode);
        server.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                SoundEvents.f_12473_, SoundSource.HOSTILE, 0.9F, airMode ? 1.5F : 0.8F);

        // 命中伤害
        float dmg = (float) ((airMode ? AIR_DAMAGE : BLOCK_DAMAGE) * (phase2 ? PHASE_TWO_MULTIPLIER : 1.0));
        // The damage is applied whether or not a block was actually removed.
        RegulusDamage.trueHurt(target, npc, dmg);
        // 击退（叠加到当前速度上）
        target.m_5997_(dir.f_82479_ * 1.7, 0.45, dir.f_82481_ * 1.7);
        target.f_19864_ = true;

        // 命中表现
        server.m_8767_(ParticleTypes.f_123812_, target.m_20185_(), target.m_20186_() + 0.9, target.m_20189_(),
                1, 0.2, 0.2, 0.2, 0.0);
        server.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 0.9, target.m_20189_(),
                24, 0.5, 0.5, 0.5, 0.4);
        server.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 0.9F, 0.6F);

        // 命中点炸出坑
        crater(server, target.m_20183_(), phase2 ? 3 : 2, phase2 ? 30 : 12);
    }

    private static void pickNearbyBlock(RegulusConyasEntity npc, ServerLevel server) {
        BlockPos base = npc.m_20183_();
        for (int attempt = 0; attempt < 24; attempt++) {
            // The x and z offsets fall in -5..5, while the +1 shifts y to -4..6, so the search
            // reaches one block higher than it reaches lower.
            BlockPos p = base.m_7918_(npc.m_217043_().m_188503_(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS,
                    npc.m_217043_().m_188503_(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS + 1,
                    npc.m_217043_().m_188503_(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS);
            if (!server.m_46749_(p)) continue;
            BlockState s = server.m_8055_(p);
            // Skips a candidate when m_60795_ is true, its fluid state fails m_76178_, or m_60800_
            // is negative. The next line also skips it when m_155947_ is true, the same filter
            // crater uses.
            if (s.m_60795_() || !s.m_60819_().m_76178_() || s.m_60800_(server, p) < 0.0F) continue;
            if (s.m_155947_()) continue;
            // The first candidate that passes is broken and the search stops.
            server.m_46961_(p, false);
            server.m_8767_(ParticleTypes.f_123796_,
                    p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 8, 0.3, 0.3, 0.3, 0.02);
            return;
        }
    }

    private static void trail(ServerLevel server, Vec3 from, Vec3 to, boolean airMode) {
        // The step count is the distance clamped to 4..24: a distance of 10 gives 10 steps, 2
        // gives 4, and 50 gives 24. The inclusive loop draws steps + 1 particles, covering both
        // endpoints.
        int steps = (int) Math.min(24, Math.max(4, from.m_82554_(to)));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_165921_(to, i / (double) steps);
            server.m_8767_(airMode ? ParticleTypes.f_123796_ : ParticleTypes.f_123810_,
                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private static void crater(ServerLevel server, BlockPos center, int radius, int maxBlocks) {
        int placed = 0;
        // All three loops stop once placed reaches maxBlocks, so the scan order (x, then y, then
        // z, each from negative to positive) decides which part of the sphere breaks first. placed
        // counts blocks broken.
        for (int x = -radius; x <= radius && placed < maxBlocks; x++) {
            for (int y = -radius; y <= radius && placed < maxBlocks; y++) {
                for (int z = -radius; z <= radius && placed < maxBlocks; z++) {
                    // Keeps only offsets inside the sphere. With radius 2, (2,0,0) is kept (4 ≤ 4)
                    // but (2,1,0) is skipped (5 > 4).
                    if (x * x + y * y + z * z > radius * radius) continue;
                    BlockPos p = center.m_7918_(x, y, z);
                    if (!server.m_46749_(p)) continue;
                    BlockState s = server.m_8055_(p);
                    if (s.m_60795_() || !s.m_60819_().m_76178_() || s.m_60800_(server, p) < 0.0F) continue;
                    if (s.m_155947_()) continue;
                    server.m_46961_(p, false);
                    placed++;
                }
            }
        }
    }

    // ===== 踏地冲击（共用） =====

    public static void stomp(RegulusConyasEntity npc, boolean phase2) {
        RegulusStomp.stomp(npc, phase2);
    }

    // ===== 停止 =====

    public static boolean stopTarget(RegulusConyasEntity npc, LivingEntity target) {
        // Rejects a missing target, the NPC itself, any RegulusNpc, and targets already frozen by
        // RegulusStop or already stopped here. A second stop therefore cannot overwrite the saved
        // position or deadline.
        if (target == null || target == npc || !target.m_6084_() || target instanceof RegulusNpc) return false;
        if (RegulusStop.isFrozen(target) || isStopped(target)) return false;
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel server)) return false;

        CompoundTag data = target.getPersistentData();
        // findEntity later parses this string as a UUID; if parsing fails, the next tickStopped
        // releases the target.
        data.m_128359_(STOP_OWNER, npc.m_20149_());
        // The deadline is absolute game time: a stop begun at time 5000 expires at 5100.
        data.m_128356_(STOP_UNTIL, server.m_46467_() + FREEZE_TICKS);
        data.m_128347_(STOP_X, target.m_20185_());
        data.m_128347_(STOP_Y, target.m_20186_());
        data.m_128347_(STOP_Z, target.m_20189_());
        if (target instanceof Mob mob) {
            // Saves the mob's earlier m_21525_ value so releaseStopped can restore it instead of
            // forcing a fixed value.
            data.m_128379_(STOP_NOAI, mob.m_21525_());
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
        }
        target.m_20242_(true);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        target.f_19864_ = true;

        // 打断玩家正在施放的咒术技能
        if (target instanceof ServerPlayer player) {
            // Removes the jujutsucraft CURSED_TECHNIQUE effect and zeroes the player's "skill"
            // entry.
            player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
            player.getPersistentData().m_128347_("skill", 0.0);
        }

        server.m_8767_(ParticleTypes.f_123810_, target.m_20185_(), target.m_20186_() + 0.9, target.m_20189_(),
                30, 0.35, 0.8, 0.35, 0.02);
        server.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11852_, SoundSource.HOSTILE, 0.8F, 0.6F);
        return true;
    }

    public static boolean isStopped(Entity entity) {
        // Any non-empty owner string counts as stopped; releaseStopped removes the key, which ends
        // the state.
        return !entity.getPersistentData().m_128461_(STOP_OWNER).isEmpty();
    }

    public static void tickStopped(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        String owner = data.m_128461_(STOP_OWNER);
        if (owner.isEmpty()) return;
        Level level = entity.m_9236_();
        if (!(level instanceof ServerLevel server)) return;
        // Releases the target if the owner cannot be found, fails m_6084_, is in another level, or
        // is beyond KEEP_RANGE, so the lethal hit only comes from an owner still nearby.
        Entity source = findEntity(server, owner);
        if (source == null || !source.m_6084_() || source.m_9236_() != server
                || source.m_20280_(entity) > KEEP_RANGE * KEEP_RANGE) {
            releaseStopped(entity);
            return;
        }
        long now = server.m_46467_();
        // At or after the deadline, the owner deals 1,000,000 through RegulusDamage, the effects
        // play, and the hold is cleared in the same call.
        if (now >= data.m_128454_(STOP_UNTIL)) {
            RegulusDamage.trueHurt(entity, source, 1_000_000.0F);
            server.m_8767_(ParticleTypes.f_123746_, entity.m_20185_(), entity.m_20186_() + 0.8, entity.m_20189_(),
                    30, 0.4, 0.8, 0.4, 0.06);
            server.m_8767_(ParticleTypes.f_123812_, entity.m_20185_(), entity.m_20186_() + 0.8, entity.m_20189_(),
                    1, 0.2, 0.4, 0.2, 0.0);
            server.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    SoundEvents.f_12563_, SoundSource.HOSTILE, 0.5F, 1.8F);
            releaseStopped(entity);
            return;
        }
        // Before the deadline, the entity is moved back to the saved coordinates with its current
        // rotation kept, players through the ServerPlayer-specific call. Motion is zeroed again on
        // every call.
        double x = data.m_128459_(STOP_X);
        double y = data.m_128459_(STOP_Y);
        double z = data.m_128459_(STOP_Z);
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(server, x, y, z, player.m_146908_(), player.m_146909_());
        } else {
            entity.m_7678_(x, y, z, entity.m_146908_(), entity.m_146909_());
        }
        entity.m_20256_(Vec3.f_82478_);
        entity.m_20242_(true);
        entity.f_19789_ = 0.0F;
        entity.f_19864_ = true;
    }

    /**
     * Removes every key. STOP_NOAI is restored only for Mob targets and only if it was saved, and
     * the physics flags are reset only when the entity passes m_6084_.
     */
    private static void releaseStopped(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(STOP_OWNER);
        data.m_128473_(STOP_UNTIL);
        data.m_128473_(STOP_X);
        data.m_128473_(STOP_Y);
        data.m_128473_(STOP_Z);
        if (entity instanceof Mob mob) {
            if (data.m_128441_(STOP_NOAI)) mob.m_21557_(data.m_128471_(STOP_NOAI));
            data.m_128473_(STOP_NOAI);
        }
        if (entity.m_6084_()) {
            entity.m_20242_(false);
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19789_ = 0.0F;
            entity.f_19864_ = true;
        }
    }

    // ===== 抛掷生物 =====

    public static void hurl(RegulusConyasEntity npc, LivingEntity target) {
        Level level = npc.m_9236_();
        if (!(level instanceof ServerLevel server) || target == null || !target.m_6084_()) return;
        // Other Regulus NPCs are never hurled.
        if (target instanceof RegulusNpc) return; // 守亲友

        LivingEntity ammo = findAmmo(npc, target);
        if (ammo != null) {
            // 把附近生物抛向目标
            Vec3 dir = target.m_146892_().m_82546_(ammo.m_20182_());
            if (dir.m_82556_() < 1.0E-4) dir = new Vec3(0, 1, 0);
            RegulusThrow.launchCreature(npc, ammo, dir);
            server.m_8767_(ParticleTypes.f_123796_,
                    ammo.m_20185_(), ammo.m_20186_() + 1.0, ammo.m_20189_(), 20, 0.4, 0.4, 0.4, 0.1);
        } else {
            // 无弹药时把目标移到头顶直接向上抛
            target.m_6021_(npc.m_20185_(), npc.m_20186_() + 2.0, npc.m_20189_());
            RegulusThrow.launchCreature(npc, target, new Vec3(0, 1, 0));
            server.m_8767_(ParticleTypes.f_123796_,
                    target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 24, 0.4, 0.5, 0.4, 0.1);
        }
        server.m_6263_(null, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(),
                SoundEvents.f_12314_, SoundSource.HOSTILE, 1.2F, 0.6F);
    }

    private static LivingEntity findAmmo(RegulusConyasEntity npc, LivingEntity target) {
        Level level = npc.m_9236_();
        if (!(level instanceof ServerLevel server)) return null;
        // 10 格内找弹药：优先 Wife，否则取第一个，绝不捡玩家。
        java.util.List<LivingEntity> candidates = server.m_6443_(LivingEntity.class,
                npc.m_20191_().m_82400_(10.0),
                e -> e != npc && e != target && e.m_6084_() && !(e instanceof Player)
                        && !(e instanceof RegulusConyasEntity));
        LivingEntity best = null;
        for (LivingEntity e : candidates) {
            // Keeps the first candidate but switches to the first Wife found, which ends the loop.
            // [zombie, wife, cow] gives the wife, [zombie, cow] gives the zombie, and an empty
            // list gives null, which sends hurl to its fallback.
            if (best == null || (e instanceof RegulusWifeEntity)) {
                best = e;
                if (e instanceof RegulusWifeEntity) break;
            }
        }
        return best;
    }

    private static Entity findEntity(ServerLevel server, String uuid) {
        UUID id;
        // A malformed id returns null, which tickStopped treats as a lost owner.
        try {
            id = UUID.fromString(uuid);
        } catch (IllegalArgumentException ex) {
            return null;
        }
        // Looks up the server's player list first, then falls back to the level's own m_8791_
        // lookup for other entities.
        if (server.m_7654_() != null) {
            ServerPlayer player = server.m_7654_().m_6846_().m_11259_(id);
            if (player != null) return player;
        }
        return server.m_8791_(id);
    }
}
