/*
 * Runs the battle-qi abilities on the server: a cast is gated by immobilization and current qi,
 * then dispatched to the iai slash, flash step or sword qi. The iai slash and sword qi are
 * deferred through static per-UUID maps of game-time deadlines that tick() checks every call:
 * tick() fires a due slash and drops an expired sword-qi window, and onMeleeHit consumes a live
 * window for bonus damage. A perfect parry while wearing the charm adds a transient speed
 * modifier, tracked by a third deadline map. tick() also runs passive regen, trading mana for qi
 * once per second, and clear() drops all three entries and the modifier.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * 斗气武技的实际战斗效果。该类是服务器权威：客户端只负责按快捷键，
 * 施放、推进、命中判定以及行为后果全部在这里完成。
 */
public final class QiSkills {
    /** 拔刀斩前摇（0.5 秒）——窗口结束时才真正出刀。 */
    public static final int IAI_CHARGE_TICKS = 10;
    /** 拔刀斩前方命中距离。 */
    public static final double IAI_RANGE = 5.0D;
    /** 拔刀斩判定锥角（半角，弧度）——前方 120 度横扫视为命中。 */
    public static final double IAI_HALF_ANGLE = Math.toRadians(60.0D);
    /** 拔刀斩击退强度。 */
    private static final double IAI_KNOCKBACK = 0.85D;
    /** 闪身距离（终点若被方块挡住会回退）。 */
    public static final double FLASH_STEP_DISTANCE = 6.0D;
    /** 剑气窗口：10 秒。 */
    public static final int SWORD_QI_TICKS = 200;
    /** 击杀"已被破绽"敌人的斗技书掉落概率：5%。 */
    public static final float SKILL_BOOK_CHANCE = 0.05F;

    /**
     * Both adding and removing the modifier go through this id, so a repeated parry replaces the
     * existing modifier instead of stacking a second one.
     */
    private static final ResourceLocation SWORDSMAN_SPEED_ID = ResourceLocation.fromNamespaceAndPath("dimensional_mana", "swordsman_parry_speed");
    /**
     * ADD_MULTIPLIED_TOTAL with 0.25 scales the final movement speed by 1.25, so a base of 0.1
     * becomes 0.125.
     */
    private static final AttributeModifier SWORDSMAN_SPEED = new AttributeModifier(
            SWORDSMAN_SPEED_ID,
            0.25D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
    );

    /**
     * Holds the game tick on which the charged slash fires; while a key is present a charge is in
     * progress, and recasting overwrites it with a later deadline.
     */
    private static final Map<UUID, Long> PENDING_IAI = new HashMap<>();
    /**
     * Holds the last game tick on which sword qi is still active: expiry checks use a strict
     * "greater than", so the deadline tick itself still counts.
     */
    private static final Map<UUID, Long> PENDING_SWORD_QI = new HashMap<>();
    /** 完美格挡斗者徽章的移速窗口。 */
    private static final Map<UUID, Long> SPEED_UNTIL = new HashMap<>();

    private QiSkills() {
    }

    /** 施放当前快捷栏选中的武技（空白技能会提示无可用招式）。 */
    public static void castSelected(ServerPlayer player) {
        // Casting only happens on the server; client calls and a null player are ignored.
        if (player == null || player.level().isClientSide()) {
            return;
        }
        if (NewSpellSystem.immobilized(player)) {
            return;
        }
        // A null ability means the selected slot is empty, which is reported on the action bar
        // rather than treated as an error.
        QiProgression.Ability ability = QiProgression.selectedAbility(player);
        if (ability == null) {
            player.displayClientMessage(Component.translatable("message.dimensional_mana.qi_no_ability"), true);
            return;
        }
        cast(player, ability);
    }

    /** 消耗斗气并启动指定武技。返回是否施放成功。 */
    public static boolean cast(ServerPlayer player, QiProgression.Ability ability) {
        if (player == null || ability == null || player.level().isClientSide()) {
            return false;
        }
        if (NewSpellSystem.immobilized(player)) {
            return false;
        }
        ManaData.Snapshot data = ManaData.get(player);
        // For example, with 5 qi and a cost of 8 the cast fails, and the message shows both
        // numbers.
        if (data.battleQi() < ability.cost()) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.qi_insufficient", ability.cost(), data.battleQi()), true);
            return false;
        }
        switch (ability) {
            case IAI_SLASH -> startIai(player);
            case FLASH_STEP -> flashStep(player);
            case SWORD_QI -> attachSwordQi(player);
        }
        return true;
    }

    // === 拔刀斩 ===
    private static void startIai(ServerPlayer player) {
        // Qi is paid when the charge starts, so a slash that is cancelled by death or by clear()
        // still costs qi.
        ManaData.spendBattleQiQuiet(player, QiProgression.Ability.IAI_SLASH.cost());
        // The deadline is now + 10, and tick() fires once now >= deadline, so a cast at tick 1000
        // strikes at tick 1010.
        PENDING_IAI.put(player.getUUID(), player.level().getGameTime() + IAI_CHARGE_TICKS);

        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 0.7F, 0.65F);
            level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.1D,
                    player.getZ(), 18, 0.25D, 0.35D, 0.25D, 0.6D);
        }
        player.displayClientMessage(Component.translatable("message.dimensional_mana.qi_iai_charge"), true);
    }

    /**
     * Damages every living enemy within a horizontal radius of IAI_RANGE and inside the forward
     * 120-degree wedge; the only vertical limit comes from the inflated bounding-box search.
     */
    private static void executeIai(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || !player.isAlive()) {
            return;
        }
        Vec3 origin = player.position();
        Vec3 forward = forwardOf(player);
        // With attack damage 6 and a multiplier of 1.0, this gives 6 * 0.8 + 2 = 6.8 damage.
        float damage = (float) ((player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8D + 2.0D)
                * QiProgression.swordAuraMultiplier(player));

        int hits = 0;
        // Scan nearby enemies once, then keep only those inside the forward cone.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(IAI_RANGE + 1.5D),
                living -> living != player && living.isAlive() && NewSpellSystem.enemy(player, living))) {
            // Height is dropped from the offset, so the range and cone tests are purely
            // horizontal.
            Vec3 to = target.position().subtract(origin);
            Vec3 flat = new Vec3(to.x, 0.0D, to.z);
            double distance = flat.length();
            // Half the target's width is added, so a mob 1.4 wide is still hit when its center is
            // up to 5.7 blocks away.
            if (distance > IAI_RANGE + target.getBbWidth() * 0.5D) {
                continue;
            }
            // Targets standing almost on top of the player skip the cone check.
            if (distance > 0.01D) {
                // The clamp keeps rounding error in the dot product from pushing the value outside
                // acos's domain of [-1, 1].
                double dot = Math.max(-1.0D, Math.min(1.0D, flat.normalize().dot(forward)));
                // acos gives the angle between the target direction and forward; anything beyond
                // 60 degrees to either side is skipped.
                if (Math.acos(dot) > IAI_HALF_ANGLE) {
                    continue;
                }
            }
            // Knockback and the hit count apply only when hurt reports that the damage took
            // effect.
            if (target.hurt(player.damageSources().playerAttack(player), damage)) {
                Vec3 push = new Vec3(to.x, 0.0D, to.z);
                // A zero horizontal offset cannot be normalized, so the push falls back to the
                // player's forward direction.
                push = push.lengthSqr() < 0.000001D ? forward : push.normalize();
                // The horizontal push is the unit direction times 0.85, and the vertical lift is a
                // flat 0.85.
                target.setDeltaMovement(push.x * IAI_KNOCKBACK, IAI_KNOCKBACK,
                        push.z * IAI_KNOCKBACK);
                // Setting hurtMarked makes the new velocity be sent to clients.
                target.hurtMarked = true;
                hits++;
            }
        }
        // The visuals and sounds play even when nothing was hit.
        sweepVisuals(level, player, origin, forward, hits);
        if (hits > 0) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.qi_iai_hit", hits), true);
        }
    }

    /** 拔刀斩视觉：一道横扫月刃（短促、华丽、清晰可辨）。 */
    private static void sweepVisuals(ServerLevel level, ServerPlayer player,
                                     Vec3 origin, Vec3 forward, int hits) {
        // 横刃主体：在正前方生成一道横向刀气弧
        Vec3 center = origin.add(forward.scale(2.5D)).add(0.0D, 1.0D, 0.0D);
        // There are 3 sweep particles plus one per hit, capped at 6.
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z,
                3 + Math.min(3, hits), 0.5D, 0.3D, 0.5D, 0.0D);
        level.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z,
                24, 1.2D, 0.4D, 1.2D, 0.18D);
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, center.x, center.y, center.z,
                16, 1.0D, 0.3D, 1.0D, 0.1D);
        // 在整个锥形范围内铺一道刀光轨迹
        for (int index = 0; index <= 12; index++) {
            // The angle t runs from -60 to +60 degrees in 13 steps of 10 degrees, covering the
            // same cone as the hit test.
            double t = -IAI_HALF_ANGLE + (IAI_HALF_ANGLE * 2.0D) * index / 12.0D;
            Vec3 dir = forward.yRot((float) -t);
            // The distances are 1.5, 2.7 and 3.9 (5.1 exceeds the range), so each of the 13 rays
            // gets 3 particles, 39 in all.
            for (double d = 1.5D; d <= IAI_RANGE; d += 1.2D) {
                Vec3 p = origin.add(dir.scale(d)).add(0.0D, 1.0D, 0.0D);
                level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 0.85F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.45F, 1.9F);
    }

    // === 闪身：沿视线瞬移，遇到方块则停在其前 ===
    private static void flashStep(ServerPlayer player) {
        // Qi is spent before the level check, so it is consumed even if the method returns early.
        ManaData.spendBattleQiQuiet(player, QiProgression.Ability.FLASH_STEP.cost());
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 wanted = eye.add(look.scale(FLASH_STEP_DISTANCE));
        // COLLIDER with Fluid.NONE stops the ray at block collision shapes and lets it pass
        // through fluids.
        HitResult clip = level.clip(new ClipContext(eye, wanted, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // On a hit, the destination backs off 0.4 along the look vector from the contact point, so
        // it does not sit inside the struck face.
        Vec3 destination = clip.getType() == HitResult.Type.MISS
                ? wanted : clip.getLocation().subtract(look.scale(0.4D));

        // 起点残影
        level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0D, player.getZ(),
                24, 0.3D, 0.6D, 0.3D, 0.25D);
        // The destination is an eye position, so the eye height is subtracted to get the feet
        // height for teleportTo.
        double feetY = destination.y - player.getEyeHeight();
        // When the ray hits the top of a block, the feet stay on that surface instead of below it.
        if (clip.getType() == HitResult.Type.BLOCK && clip instanceof BlockHitResult blockHit && blockHit.getDirection() == Direction.UP) {
            // On a top-face hit, the feet are raised to at least the surface height.
            feetY = Math.max(feetY, clip.getLocation().y);
        }
        player.teleportTo(destination.x, feetY, destination.z);
        // Resetting fall distance means a flash step taken mid-fall cancels the fall damage built
        // up so far.
        player.resetFallDistance();
        // These effects read the player's position after the teleport, so they appear at the
        // arrival point.
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.2D, player.getZ(),
                16, 0.35D, 0.15D, 0.35D, 0.05D);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(),
                12, 0.3D, 0.5D, 0.3D, 0.04D);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7F, 1.45F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.5F, 1.7F);
    }

    // === 剑气·断魂 ===
    private static void attachSwordQi(ServerPlayer player) {
        ManaData.spendBattleQiQuiet(player, QiProgression.Ability.SWORD_QI.cost());
        // The window lasts until now + 200 inclusive, for example from tick 1000 through tick
        // 1200.
        PENDING_SWORD_QI.put(player.getUUID(), player.level().getGameTime() + SWORD_QI_TICKS);
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.1D,
                    player.getZ(), 26, 0.35D, 0.5D, 0.35D, 0.5D);
            level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.1D,
                    player.getZ(), 10, 0.3D, 0.4D, 0.3D, 0.05D);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.6F, 1.6F);
        }
        player.displayClientMessage(Component.translatable("message.dimensional_mana.qi_sword_qi_ready"), true);
    }

    /**
     * 剑气窗口内的下一次近战命中会追加一次剑气伤害，随后窗口关闭；
     * 窗口已过期则直接清除。
     */
    public static void onMeleeHit(ServerPlayer player, LivingEntity victim, float taken) {
        if (player == null || victim == null || !victim.isAlive() || player.level().isClientSide()) {
            return;
        }
        Long until = PENDING_SWORD_QI.get(player.getUUID());
        if (until == null) {
            return;
        }
        // A window that has expired but was not yet swept by tick() is dropped here without any
        // bonus.
        if (player.level().getGameTime() > until) {
            PENDING_SWORD_QI.remove(player.getUUID());
            return;
        }
        // The window is removed before the damage is applied, so only this first qualifying hit
        // gets the bonus.
        PENDING_SWORD_QI.remove(player.getUUID());
        // With attack damage 6 and a multiplier of 1.0, the bonus is 6 * 1.5 + 2 = 11.
        float damage = (float) ((player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.5D + 2.0D)
                * QiProgression.swordAuraMultiplier(player));
        // Apply the extra sword-aura damage through SpellDamage.
        SpellDamage.hitResolved(player.level(), player, victim, damage);
        if (player.level() instanceof ServerLevel level) {
            Vec3 at = victim.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, at.x, at.y, at.z, 2, 0.3D, 0.3D, 0.3D, 0.0D);
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, at.x, at.y, at.z, 18, 0.4D, 0.4D, 0.4D, 0.2D);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.8F, 1.25F);
        }
    }

    /** 击杀奖励：固定 +10 武道经验，且只允许对"已被破绽"状态的敌人触发技能书掉落。 */
    public static void onKill(ServerPlayer player, LivingEntity victim) {
        if (player == null || victim == null) {
            return;
        }
        // The 10 experience is granted on every kill, whether or not the victim carries the
        // vulnerability effect.
        QiProgression.addExperience(player, 10);
        if (!victim.hasEffect(NewSpellContent.PARRY_VULNERABLE)) {
            return;
        }
        // nextFloat is in [0, 1), and any roll of 0.05 or more returns, which leaves a 5% chance.
        if (player.getRandom().nextFloat() >= SKILL_BOOK_CHANCE) {
            return;
        }
        QiProgression.Ability[] abilities = QiProgression.Ability.values();
        // The reward is picked uniformly from all ability constants, regardless of which the
        // player has unlocked.
        QiProgression.Ability reward = abilities[player.getRandom().nextInt(abilities.length)];
        DeferredItem<?> holder =
                GeneratedMod.MOD_ITEMS.get(reward.manualId());
        // If no item is registered under the manual id, the kill gives no book.
        if (holder == null) {
            return;
        }
        ItemStack book = new ItemStack(holder.get());
        if (player.level() instanceof ServerLevel level) {
            ItemEntity drop = new ItemEntity(level, victim.getX(), victim.getY() + 0.5D,
                    victim.getZ(), book);
            drop.setDefaultPickUpDelay();
            level.addFreshEntity(drop);
            level.sendParticles(ParticleTypes.ENCHANT, victim.getX(), victim.getY() + 0.8D,
                    victim.getZ(), 24, 0.4D, 0.4D, 0.4D, 0.5D);
            level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.6F);
        }
        // Passing false sends this message to chat rather than the action bar, and it is sent even
        // when no item entity was spawned.
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.qi_skill_book_drop", book.getHoverName()), false);
    }

    /** 完美格挡回调：武道经验 +20；装备斗者徽章时短暂获得移速。 */
    public static void onPerfectParry(ServerPlayer player) {
        if (player == null) {
            return;
        }
        QiProgression.addExperience(player, 20);
        if (!SwordsmanCharmItem.worn(player)) {
            return;
        }
        // The window lasts 40 ticks (2 seconds); another parry inside it pushes the deadline
        // forward and refreshes the same modifier.
        SPEED_UNTIL.put(player.getUUID(), player.level().getGameTime()
                + 40L);
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.addOrUpdateTransientModifier(SWORDSMAN_SPEED);
        }
    }

    /** 每 tick 推进拔刀斩前摇、移速窗口与剑气窗口，并处理被动斗气恢复。 */
    public static void tick(ServerPlayer player) {
        if (player == null) {
            return;
        }
        long now = player.level().getGameTime();
        Long iai = PENDING_IAI.get(player.getUUID());
        // The slash fires once its deadline is reached; if the player is dead, the entry is
        // dropped without striking.
        if (iai != null && (now >= iai || !player.isAlive())) {
            PENDING_IAI.remove(player.getUUID());
            if (player.isAlive()) {
                executeIai(player);
            }
        }
        Long speedUntil = SPEED_UNTIL.get(player.getUUID());
        // The comparison is ">=", so the boost ends exactly at the deadline, which matches
        // speedBoosted's strict "less than".
        if (speedUntil != null && now >= speedUntil) {
            SPEED_UNTIL.remove(player.getUUID());
            removeSwordsmanSpeed(player);
        }
        Long swordQi = PENDING_SWORD_QI.get(player.getUUID());
        if (swordQi != null && now > swordQi) {
            PENDING_SWORD_QI.remove(player.getUUID());
        }
        // Regen is attempted on every call, and tickRegen itself limits it to once per second.
        tickRegen(player, now);
    }

    /**
     * 被动斗气恢复：佩戴斗者徽章时每 20 tick（1 秒）恢复 1 点，并消耗等量魔力。<br>
     * 不足 1 的余数存入 qiRegenCarry，留待下一秒继续累计。
     */
    private static void tickRegen(ServerPlayer player, long gameTime) {
        // Only game times divisible by 20 pass, which gives one regen step per second.
        if (gameTime % 20L != 0L) {
            return;
        }
        if (!SwordsmanCharmItem.worn(player)) {
            return;
        }
        // 斗气崩坏期间不恢复
        if (player.hasEffect(GeneratedMod.BATTLE_QI_COLLAPSE)) {
            return;
        }
        ManaData.Snapshot data = ManaData.get(player);
        // At full qi the method returns before touching the stored carry.
        if (data.battleQi() >= data.maxBattleQi()) {
            return;
        }
        // 累积小数：每秒 1 点，不足的部分留到下一秒
        CompoundTag root = player.getPersistentData().getCompound("DimensionalMana");
        // With a stored remainder r in [0, 1), r + 1 always floors to 1, so one point is produced
        // each second and r is kept.
        double carry = root.getDouble("qiRegenCarry") + 1.0D;
        int whole = (int) Math.floor(carry);
        root.putDouble("qiRegenCarry", carry - whole);
        if (whole <= 0) {
            return;
        }
        // 被动恢复消耗等量魔力；启用魔力消耗且魔力不足时不恢复。
        int affordable = whole;
        if (ManaCheats.manaCostEnabled(player)) {
            // When mana costs are on, only whole mana points count: with 0.7 mana, floor gives 0
            // and no qi is restored.
            affordable = Math.min(whole, (int) Math.floor(data.mana()));
        }
        if (affordable <= 0) {
            return;
        }
        ManaData.drainMana(player, affordable);
        // Both values come from the snapshot taken before draining, and the sum is clamped to the
        // maximum, so 9 + 1 with a maximum of 9.5 gives 9.5.
        ManaData.setBattleQi(player, Math.min(data.maxBattleQi(), data.battleQi() + affordable));
    }

    /**
     * The deadline tick counts as ready, consistent with the strict-greater expiry in onMeleeHit
     * and tick().
     */
    public static boolean swordQiReady(ServerPlayer player) {
        Long until = PENDING_SWORD_QI.get(player.getUUID());
        return until != null && player.level().getGameTime() <= until;
    }

    public static boolean speedBoosted(ServerPlayer player) {
        Long until = SPEED_UNTIL.get(player.getUUID());
        return until != null && player.level().getGameTime() < until;
    }

    /** 清空该玩家所有进行中的斗技状态。 */
    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID id = player.getUUID();
        PENDING_IAI.remove(id);
        PENDING_SWORD_QI.remove(id);
        SPEED_UNTIL.remove(id);
        removeSwordsmanSpeed(player);
    }

    private static void removeSwordsmanSpeed(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // The modifier is removed only when it is present under this id.
        if (speed != null && speed.getModifier(SWORDSMAN_SPEED_ID) != null) {
            speed.removeModifier(SWORDSMAN_SPEED_ID);
        }
    }

    /**
     * Returns the horizontal unit vector the player faces; when looking almost straight up or
     * down, the direction comes from yaw instead, so yaw 0 gives (0, 0, 1) and yaw 90 gives (-1,
     * 0, 0).
     */
    private static Vec3 forwardOf(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0D, look.z);
        if (flat.lengthSqr() > 0.0001D) {
            return flat.normalize();
        }
        double yaw = Math.toRadians(player.getYRot());
        return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
    }
}
