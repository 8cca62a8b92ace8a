/*
 * Gives a whip item its effect on maids, on the server. A whip hit on a maid, or on a cart puller
 * the rider is looking at, cancels the normal attack and runs lash. Lash deals its own damage and
 * adjusts fear and trust. It then may tame an untamed maid or record a fright entry. FRIGHTS is
 * the shared state: lash and startFlee write to it, and the tick, target-change and maid-attack
 * handlers read it. Those handlers keep a frightened maid from fighting and steer her away until
 * the entry expires. Coachman maids get a speed boost instead, and swings at air play a throttled
 * sound.
 */
package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidHurtTarget;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTickEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement.TextChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Holds only static handlers and state, and cannot be instantiated.
 */
public final class WhipEvents {

    private static final float LASH_DAMAGE = 2.0F;
    /**
     * An allied maid takes 2.0 / 5.0 = 0.4 damage per lash.
     */
    private static final float OWNER_DAMAGE_DIVISOR = 5.0F;
    /**
     * Rolled once per lash that lands, on untamed non-village maids only, so the chance is 5%.
     */
    private static final float TAME_CHANCE = 0.05F;
    private static final int TAME_TRUST = 5;
    /**
     * The trust and fear values a maid is set to at the moment the whip tames her.
     */
    private static final int TAME_FEAR = 80;
    private static final int FEAR_PER_LASH = 8;
    /** 每打一鞭扣的信赖。 */
    private static final int TRUST_LOSS_PER_LASH = 1;
    private static final int FLEE_BASE_TICKS = 80;
    /**
     * Flee length is 80 + fear × 2, clamped to 80..300 ticks. Fear 40 gives 160 ticks, and fear
     * 110 or more gives 300.
     */
    private static final int FLEE_MAX_TICKS = 300;
    /**
     * Flee points lie 12 blocks from the origin chosen in fleeTarget, plus Gaussian noise.
     */
    private static final double FLEE_DISTANCE = 12.0;
    private static final double FLEE_SPEED = 1.45;
    /**
     * The path is refreshed when maid.tickCount is a multiple of 10.
     */
    private static final int PATH_RECOMPUTE_TICKS = 10;
    private static final float SPEAK_CHANCE = 0.40F;
    /**
     * Gap between fright pleas is 70 plus 0..59 random ticks.
     */
    private static final int SPEAK_GAP_TICKS = 70;
    /** 挥空音的最小间隔（刻），防刷屏。 */
    private static final int SWING_GAP_TICKS = 5;
    private static final float SWING_VOLUME = 0.55F;
    private static final float CRACK_VOLUME = 1.0F;

    /** 求饶台词池。 */
    private static final String[] PLEAD_KEYS = {
        "chat.touhou_maid_bell.whip.plead_1",
        "chat.touhou_maid_bell.whip.plead_2",
        "chat.touhou_maid_bell.whip.plead_3",
        "chat.touhou_maid_bell.whip.plead_4",
        "chat.touhou_maid_bell.whip.plead_5",
        "chat.touhou_maid_bell.whip.plead_6",
        "chat.touhou_maid_bell.whip.plead_7",
    };

    /** 被鞭子驯服时的台词。 */
    private static final String[] WHIP_TAMED_KEYS = {
        "chat.touhou_maid_bell.whip.tamed_bell_1",
        "chat.touhou_maid_bell.whip.tamed_bell_2",
    };

    /** 车夫被鞭打时的台词池。 */
    private static final String[] COACHMAN_KEYS = {
        "chat.touhou_maid_bell.whip.coach_1",
        "chat.touhou_maid_bell.whip.coach_2",
        "chat.touhou_maid_bell.whip.coach_3",
        "chat.touhou_maid_bell.whip.coach_4",
        "chat.touhou_maid_bell.whip.coach_5",
        "chat.touhou_maid_bell.whip.coach_6",
        "chat.touhou_maid_bell.whip.coach_7",
        "chat.touhou_maid_bell.whip.coach_8",
        "chat.touhou_maid_bell.whip.coach_9",
    };

    /** 吃一鞭：速度 II，30 秒。 */
    private static final int COACH_SPEED_DURATION = 600;
    private static final int COACH_SPEED_AMPLIFIER = 1;

    /**
     * Maps a maid's UUID to her active fright. startFlee adds entries. They are removed on death,
     * taming, expiry or clearFlee, and pruned when the map grows past 512.
     */
    private static final Map<UUID, Fright> FRIGHTS = new ConcurrentHashMap<>();
    /** UUID → 上次播放挥空鞭子音的游戏刻。 */
    private static final Map<UUID, Long> LAST_SWING = new ConcurrentHashMap<>();

    private WhipEvents() {
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        Level level = player.level();
        // All logic runs server-side only. Both the whip check and the return below require the
        // whip in the main hand.
        if (level == null || level.isClientSide) return;
        ItemStack whip = player.getMainHandItem();
        if (whip.isEmpty() || !whip.is(ModContent.MAID_WHIP.get())) return;

        Entity target = event.getTarget();

        // 坐在女仆车上：视线命中拉车的女仆时鞭打她。
        if (target instanceof MaidCartEntity cart && player.getVehicle() == cart) {
            EntityMaid onShaft = pickPullerOnRay(player, cart);
            if (onShaft != null) {
                // Cancelling stops the vanilla attack, so lash's own damage is the only damage
                // dealt.
                event.setCanceled(true);
                lash(onShaft, player);
                return;
            }
        }

        // 直接击中女仆。
        if (target instanceof EntityMaid maid) {
            event.setCanceled(true);
            lash(maid, player);
            return;
        }

        // 别的生物：额外放一声鞭子脆响，攻击照常进行。
        if (target instanceof LivingEntity) {
            // Not cancelled, so the normal hit still lands, with a quieter crack at 0.80 volume.
            playCrack(level, target.getX(), target.getY() + 0.55, target.getZ(), 0.80F);
        }
    }

    private static void lash(EntityMaid maid, Player player) {
        Level level = maid.level();
        // Coachmen take a separate branch with no damage or emotion change.
        if (CoachmanHelper.isCoachman(maid)) {
            lashCoachman(maid, player, level);
            return;
        }
        // 盟友受 LASH_DAMAGE / OWNER_DAMAGE_DIVISOR 点伤害，其余受 LASH_DAMAGE。
        float amount = maid.isAlliedTo(player)
                ? LASH_DAMAGE / OWNER_DAMAGE_DIVISOR
                : LASH_DAMAGE;
        // Captured before the hit. The taming roll and the flee branch both apply only to maids
        // that were untamed at this point.
        boolean wasTamed = maid.isTame();
        DamageSource source = player.damageSources().playerAttack(player);
        // A rejected hit (hurt returns false) ends the lash with no sound, emotion change or
        // message.
        if (!maid.hurt(source, amount)) {
            return;
        }
        // 一鞭一个啪。
        playCrack(level, maid.getX(), maid.getY() + 0.55, maid.getZ(), CRACK_VOLUME);
        // A maid killed by the lash loses her fright entry, so the map does not keep it.
        if (!maid.isAlive()) {
            FRIGHTS.remove(maid.getUUID());
            return;
        }
        // Each landed lash adds 8 fear and removes 1 trust.
        MaidEmotion.addFear(maid, FEAR_PER_LASH);
        MaidEmotion.addTrust(maid, -TRUST_LOSS_PER_LASH);

        // 未驯服且非村落女仆：小概率被鞭子驯服，否则受惊逃跑。
        boolean tamedNow = !wasTamed && !RoyalFlags.isVillageMaid(maid)
                && level.getRandom().nextFloat() < TAME_CHANCE;
        if (tamedNow) {
            tameByWhip(maid, player);
        } else if (!wasTamed && !RoyalFlags.isVillageMaid(maid)) {
            startFlee(maid, player, level);
        }

        // The taming line replaces the random plea. Every other maid, tamed ones included, pleads
        // 40% of the time.
        if (tamedNow) {
            speakWhipTamed(maid);
        } else if (level.getRandom().nextFloat() < SPEAK_CHANCE) {
            speak(maid);
        }

        // Action-bar text shows trust and fear after this lash's changes.
        if (player instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable(
                    tamedNow ? "touhou_maid_bell.whip.tamed" : "touhou_maid_bell.whip.hit",
                    MaidEmotion.trust(maid), MaidEmotion.fear(maid)), true);
        }
    }

    /** 鞭打车夫：不扣血、不惊吓、不驯服，只播假受击、给速度 II 并随机说一句台词。 */
    private static void lashCoachman(EntityMaid coach, Player player, Level level) {
        playCrack(level, coach.getX(), coach.getY() + 0.55, coach.getZ(), CRACK_VOLUME);
        // 假受击动画（不真扣血）。
        playFakeHurt(coach, player);
        // Speed amplifier 1 for 600 ticks, with ambient off and particles visible.
        coach.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,
                COACH_SPEED_DURATION, COACH_SPEED_AMPLIFIER, false, true));
        if (level.getRandom().nextFloat() < SPEAK_CHANCE) {
            CoachmanHelper.speak(coach,
                    COACHMAN_KEYS[level.getRandom().nextInt(COACHMAN_KEYS.length)]);
        }
        if (player instanceof ServerPlayer sp) {
            sp.displayClientMessage(
                    Component.translatable("touhou_maid_bell.whip.coach"), true);
        }
    }

    /** 恐慌中的女仆不许挑新目标。 */
    @SubscribeEvent
    public static void onMaidChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) return;
        // Clearing a target (null) is still allowed. Only picking a new one is blocked during a
        // fright.
        if (event.getNewAboutToBeSetTarget() == null) return;
        // The target change is blocked by replacing the new target with null.
        if (FRIGHTS.containsKey(maid.getUUID())) {
            event.setNewAboutToBeSetTarget(null);
        }
    }

    /** 双保险：恐慌女仆不许出刀。 */
    @SubscribeEvent
    public static void onFrightenedMaidAttack(MaidHurtTarget.Pre event) {
        if (FRIGHTS.containsKey(event.getMaid().getUUID())) {
            event.setCanceled(true);
        }
    }

    /** 主手持鞭点空气时播挥鞭声。点实体走 {@link #onAttackEntity}，这里只管空气。 */
    @SubscribeEvent
    public static void onSwingAtAir(PlayerInteractEvent.LeftClickEmpty event) {
        ItemStack whip = event.getItemStack();
        if (whip.isEmpty() || !whip.is(ModContent.MAID_WHIP.get())) return;
        Player player = event.getEntity();
        Level level = event.getLevel();
        long now = level.getGameTime();
        Long last = LAST_SWING.get(player.getUUID());
        // Throttles to one swing sound per player per 5 ticks.
        if (last != null && now - last < SWING_GAP_TICKS) return;
        // Past 256 players, entries older than 100 ticks are dropped. At now 1000, an entry from
        // tick 897 goes, since 997 < 1000.
        if (LAST_SWING.size() > 256) {
            LAST_SWING.entrySet().removeIf(e -> e.getValue() + 100 < now);
        }
        LAST_SWING.put(player.getUUID(), now);
        // Pitch falls in 0.92..1.12.
        level.playSound(player, player.getX(), player.getY() + 0.6, player.getZ(),
                ModContent.WHIP_SWING.get(), SoundSource.PLAYERS,
                SWING_VOLUME, 0.92F + level.getRandom().nextFloat() * 0.20F);
    }

    @SubscribeEvent
    public static void onMaidTick(MaidTickEvent event) {
        EntityMaid maid = event.getMaid();
        Level level = maid.level();
        // Frights are tracked only on the server.
        if (level == null || level.isClientSide) return;
        UUID id = maid.getUUID();
        Fright fright = FRIGHTS.get(id);
        if (fright == null) return;

        long now = level.getGameTime();
        // The fright ends on timeout, on taming or on death, and the entry is removed.
        if (now >= fright.endTick || maid.isTame() || !maid.isAlive()) {
            FRIGHTS.remove(id);
            return;
        }
        // A sleeping maid is left alone, but her entry keeps running toward endTick.
        if (maid.isSleeping()) return;
        if (maid.isMaidInSittingPose()) {
            maid.setInSittingPose(false);
        }
        // Runs every tick, so targets the brain sets in between are wiped before navigation.
        suppressAttack(maid);

        if (maid.tickCount % PATH_RECOMPUTE_TICKS != 0) return;
        Vec3 dest = fleeTarget(maid, level, fright);
        maid.getNavigation().moveTo(dest.x, maid.getY(), dest.z, FLEE_SPEED);
        // The first plea can come no sooner than 40 ticks after the fright starts. After that,
        // each due tick has a 60% chance, and a plea pushes the next one back 70..129 ticks.
        if (now >= fright.nextTalkTick && level.getRandom().nextFloat() < 0.60F) {
            speak(maid);
            fright.nextTalkTick = now + SPEAK_GAP_TICKS + level.getRandom().nextInt(60);
        }
    }

    /** 视线射线命中拉车女仆（稍放大的）碰撞箱才算，取最近的一个。 */
    private static EntityMaid pickPullerOnRay(Player player, MaidCartEntity cart) {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getLookAngle();
        // Reach is the player's entity interaction range plus one block.
        double reach = player.entityInteractionRange() + 1.0;
        Vec3 end = eye.add(look.scale(reach));
        EntityMaid best = null;
        double bestDistSq = Double.MAX_VALUE;
        for (Entity passenger : cart.getPassengers()) {
            if (!(passenger instanceof EntityMaid maid)) continue;
            // Only living passengers the cart counts as pullers qualify.
            if (!maid.isAlive() || !cart.isPuller(maid)) continue;
            AABB box = maid.getBoundingBox()
                    .inflate(maid.getPickRadius() + 0.35);
            double distSq;
            // An eye already inside the box counts as distance 0, the closest possible.
            if (box.contains(eye)) {
                distSq = 0.0;
            } else {
                Optional<Vec3> hit = box.clip(eye, end);
                if (hit.isEmpty()) continue;
                distSq = eye.distanceToSqr(hit.get());
            }
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = maid;
            }
        }
        // Null when no puller box is crossed by the ray.
        return best;
    }

    /**
     * Ends a fright at once, including when called from other classes.
     */
    public static void clearFlee(EntityMaid maid) {
        FRIGHTS.remove(maid.getUUID());
    }

    /**
     * When the call returns, the maid has no mob target and no attack, walk or look target memory.
     */
    private static void suppressAttack(EntityMaid maid) {
        maid.setTarget(null);
        maid.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        maid.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        maid.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
    }

    /**
     * Makes the player her owner, then drops any fright, stops movement and stands her up. It then
     * sets trust 5 and fear 80, and plays 12 black hearts and the tame sound.
     */
    private static void tameByWhip(EntityMaid maid, Player player) {
        maid.tame(player);
        clearFlee(maid);
        suppressAttack(maid);
        maid.getNavigation().stop();
        maid.setInSittingPose(false);
        MaidEmotion.set(maid, TAME_TRUST, TAME_FEAR);
        MaidPettingEvents.spawnHearts(maid, ModContent.BLACK_HEART.get(), 12);
        maid.playSound(ModContent.WHIP_TAME.get(), 0.9F, 1.0F);
    }

    /**
     * Duration is based on fear after this lash's increase.
     */
    private static void startFlee(EntityMaid maid, Player attacker, Level level) {
        long now = level.getGameTime();
        int duration = Mth.clamp(FLEE_BASE_TICKS + MaidEmotion.fear(maid) * 2,
                FLEE_BASE_TICKS, FLEE_MAX_TICKS);
        // Expired entries are swept only when the map exceeds 512 maids.
        if (FRIGHTS.size() > 512) {
            FRIGHTS.entrySet().removeIf(e -> e.getValue().endTick <= now);
        }
        // Overwrites any existing entry, so a new lash restarts the fright with a length based on
        // current fear. Talking is first allowed 40 ticks later.
        FRIGHTS.put(maid.getUUID(), new Fright(attacker.getUUID(), now + duration, now + 40));
        suppressAttack(maid);
    }

    private static Vec3 fleeTarget(EntityMaid maid, Level level, Fright fright) {
        // The attacker is looked up by UUID and may be missing, for example after logging out.
        Entity attacker = level instanceof ServerLevel sl ? sl.getEntity(fright.attacker) : null;
        double dx;
        double dz;
        double originX;
        double originZ;
        // The point lies 12 blocks from the attacker, on the maid's side. With the attacker at
        // (0,0) and the maid at (3,4), len is 5, so the point is about (7.2, 9.6) plus noise.
        if (attacker != null && attacker.isAlive()) {
            dx = maid.getX() - attacker.getX();
            dz = maid.getZ() - attacker.getZ();
            originX = attacker.getX();
            originZ = attacker.getZ();
        } else {
            float ang = level.getRandom().nextFloat() * Mth.TWO_PI;
            dx = Mth.cos(ang);
            dz = Mth.sin(ang);
            originX = maid.getX();
            originZ = maid.getZ();
        }
        double len = Mth.sqrt((float) (dx * dx + dz * dz));
        // Within 0.25 blocks of the attacker, the direction is unreliable, so a random unit vector
        // is used. Since cos/sin already give length 1, len is 1.0.
        if (len < 0.25) {
            float ang = level.getRandom().nextFloat() * Mth.TWO_PI;
            dx = Mth.cos(ang);
            dz = Mth.sin(ang);
            len = 1.0;
        }
        double x = originX + (dx / len) * FLEE_DISTANCE + level.getRandom().nextGaussian();
        double z = originZ + (dz / len) * FLEE_DISTANCE + level.getRandom().nextGaussian();
        return new Vec3(x, maid.getY(), z);
    }

    /** 假受击：只播受击动画和伤害粒子，不扣血。 */
    private static void playFakeHurt(EntityMaid maid, Player attacker) {
        Level level = maid.level();
        // Plays the hurt animation locally, and the packet sends it to clients tracking the maid.
        // No health is taken.
        maid.animateHurt(attacker.getYRot());
        if (level instanceof ServerLevel sl) {
            sl.getChunkSource().broadcastAndSend(maid,
                    new ClientboundHurtAnimationPacket(maid));
            sl.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                    maid.getX(), maid.getY() + maid.getBbHeight() * 0.6, maid.getZ(),
                    4, 0.25, 0.35, 0.25, 0.12);
        }
    }

    /** 在指定位置播放鞭子脆响。 */
    private static void playCrack(Level level, double x, double y, double z, float volume) {
        // A null player means the sound goes to everyone nearby, the whipper included. Pitch is
        // 0.94..1.10.
        level.playSound(null, x, y, z, ModContent.WHIP_CRACK.get(), SoundSource.PLAYERS,
                volume, 0.94F + level.getRandom().nextFloat() * 0.16F);
    }

    private static void speak(EntityMaid maid) {
        // Any failure in the chat-bubble call is swallowed, so a plea can never break the lash or
        // the tick handler.
        try {
            String key = PLEAD_KEYS[maid.level().getRandom().nextInt(PLEAD_KEYS.length)];
            maid.getChatBubbleManager().addChatBubble(TextChatBubbleData.type2(Component.translatable(key)));
        } catch (Throwable ignored) {
        }
    }

    private static void speakWhipTamed(EntityMaid maid) {
        try {
            String key = WHIP_TAMED_KEYS[maid.level().getRandom().nextInt(WHIP_TAMED_KEYS.length)];
            maid.getChatBubbleManager().addChatBubble(TextChatBubbleData.type2(Component.translatable(key)));
        } catch (Throwable ignored) {
        }
    }

    /**
     * endTick is an absolute game time. nextTalkTick is the only mutable field, and onMaidTick
     * advances it.
     */
    private static final class Fright {
        private final UUID attacker;
        private final long endTick;
        private long nextTalkTick;

        Fright(UUID attacker, long endTick, long nextTalkTick) {
            this.attacker = attacker;
            this.endTick = endTick;
            this.nextTalkTick = nextTalkTick;
        }
    }
}
