/*
 * Turns a melee swing with certain held weapons into a server-side area slash that damages every
 * valid entity in a cone in front of the player. resolveStyle maps the main-hand stack to a style
 * byte, and both entry points, an entity attack event and an air swing, pass that style to
 * executeSlash. executeSlash enforces a per-player cooldown, advances a three-step combo and picks
 * range, cone width and damage from the style and combo step. It then damages each entity in the
 * cone, adds bonus hits on the directly attacked target, plays sounds and particles, and sends the
 * slash to clients. Two static maps keyed by player UUID hold the last slash tick and combo step,
 * and forget clears both.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * 原版攻击动画触发的本职武器斩击。
 *
 * STYLE：
 *   0 = EA  1 = 誓约胜利之剑  2 = Rhongomyniad(大破灭)
 */
@EventBusSubscriber(modid = "mod_47ef859b", bus = EventBusSubscriber.Bus.GAME)
public final class MeleeSlashHandler {

    /**
     * Style ids select the branches in executeSlash and playSlashAudioAndParticles and are sent to
     * clients. resolveStyle returns only 0 to 6, or -1 for no slash.
     */
    public static final byte STYLE_EA = 0;
    public static final byte STYLE_EXCALIBUR = 1;
    public static final byte STYLE_SCYTHE = 2;
    public static final byte STYLE_LION_KING = 3;
    public static final byte STYLE_ISHTAR = 4;
    /** 干将莫邪（普通形态） */
    public static final byte STYLE_KANSHOU_BAKOUYA = 5;
    /** 干将莫邪·过剩 */
    public static final byte STYLE_KANSHOU_OVEREDGE = 6;
    /** 鹤翼终结技 */
    public static final byte STYLE_CRANE_WING_FINISHER = 7;

    /**
     * Minimum gap between two slashes by one player, which is 0.35 seconds at the standard 20
     * ticks per second.
     */
    private static final long MIN_INTERVAL_TICKS = 7L;

    /**
     * Game time of each player's last accepted slash. An entry stays until forget removes it.
     */
    private static final Map<UUID, Long> LAST_SLASH_TICK = new HashMap<>();
    private static final Map<UUID, Integer> COMBO_COUNTER = new HashMap<>();

    private MeleeSlashHandler() {}

    /**
     * Checks are made in a fixed order and the first match wins. A Rhongomyniad stack counts only
     * once its stage 1 is released, and any other item returns -1, which both callers treat as no
     * slash.
     */
    public static byte resolveStyle(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return -1;
        if (stack.getItem() instanceof EaSwordItem) return STYLE_EA;
        if (stack.getItem() instanceof ExcaliburItem) return STYLE_EXCALIBUR;
        if (stack.getItem() instanceof LionKingRhongomyniadItem) return STYLE_LION_KING;
        if (stack.getItem() instanceof IshtarVenusItem) return STYLE_ISHTAR;
        if (stack.getItem() instanceof KanshouBakuyaItem) {
            return KanshouBakuyaItem.isOveredge(stack) ? STYLE_KANSHOU_OVEREDGE : STYLE_KANSHOU_BAKOUYA;
        }
        if (stack.getItem() instanceof RhongomyniadItem && RhongomyniadItem.isStage1Released(stack))
            return STYLE_SCYTHE;
        return -1;
    }

    /**
     * After this, the player's next slash has no cooldown and starts again at combo step 0.
     */
    public static void forget(UUID playerId) {
        LAST_SLASH_TICK.remove(playerId);
        COMBO_COUNTER.remove(playerId);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // The client side is skipped, so damage and combo state are only changed on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        byte style = resolveStyle(player.getMainHandItem());
        if (style < 0) return;

        // An attack made with the cooldown charged below 55 percent gives no slash, though the
        // normal hit still goes ahead.
        if (player.getAttackStrengthScale(0.5f) < 0.55f) return;

        executeSlash(player, style, event.getTarget());
    }

    /** 空挥时调用；按近战连段结算斩击与伤害。 */
    public static void handleAirSwing(ServerPlayer player) {
        // Unlike the attack path, there is no charge check here, so only MIN_INTERVAL_TICKS limits
        // air slashes.
        if (player == null || !player.isAlive() || player.isSpectator()) return;
        byte style = resolveStyle(player.getMainHandItem());
        if (style < 0) return;
        executeSlash(player, style, null);
    }

    private static boolean isBusyCasting(UUID playerId) {
        return RhongomyniadServerHandler.isCinematicCasting(playerId);
    }

    /**
     * directTarget is null for air swings. When it is set, that target gets only the style bonus
     * below and is left out of the cleave loop.
     */
    private static void executeSlash(ServerPlayer player, byte style, @Nullable Entity directTarget) {
        UUID id = player.getUUID();
        // 演出施法期间不触发斩击
        if (isBusyCasting(id)) return;

        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        Long prev = LAST_SLASH_TICK.get(id);
        // A slash that is turned away returns before the tick is stored, so spamming does not push
        // the cooldown further out.
        if (prev != null && now - prev < MIN_INTERVAL_TICKS) return;
        LAST_SLASH_TICK.put(id, now);

        // 44 tick 内的连续斩击推进 3 段连击
        int combo = 0;
        if (prev != null && now - prev <= 44L) {
            // Example: a slash at tick 100 with step 1, then one at tick 120, gives 20 <= 44, so
            // the step becomes (1 + 1) % 3 = 2. A gap of 50 ticks, or no earlier slash, gives step
            // 0.
            combo = (COMBO_COUNTER.getOrDefault(id, 0) + 1) % 3;
        }
        COMBO_COUNTER.put(id, combo);

        Vec3 look = player.getLookAngle();
        // A look vector of nearly zero length falls back to +Z, so the cone test and the push
        // always work from a unit direction.
        if (look.lengthSqr() < 1.0E-5) {
            look = new Vec3(0, 0, 1);
        } else {
            look = look.normalize();
        }
        // Distances and cone angles are measured from just below eye height.
        Vec3 origin = player.getEyePosition().add(0, -0.22, 0);

        double range;
        double minDot;
        float cleaveDamage;
        // Step 2 is the combo's finisher and has longer reach and more damage. minDot is the
        // cosine of the cone's half-angle, so a smaller value means a wider cone. For Lion King
        // and Ishtar it rises on step 2, which narrows the cone.
        if (style == STYLE_EA) {
            range = combo == 2 ? 6.2 : 5.6;
            minDot = combo == 2 ? 0.20 : 0.36;
            cleaveDamage = combo == 2 ? 44f : 36f;
        } else if (style == STYLE_EXCALIBUR) {
            range = combo == 2 ? 5.5 : 5.0;
            minDot = combo == 2 ? 0.24 : 0.40;
            cleaveDamage = combo == 2 ? 30f : 24f;
        } else if (style == STYLE_LION_KING) {
            range = combo == 2 ? 6.8 : 6.0;
            minDot = combo == 2 ? 0.45 : 0.30;
            cleaveDamage = combo == 2 ? 46f : 36f;
        } else if (style == STYLE_ISHTAR) {
            range = combo == 2 ? 7.2 : 6.2;
            minDot = combo == 2 ? 0.38 : 0.28;
            cleaveDamage = combo == 2 ? 44f : 34f;
        } else if (style == STYLE_KANSHOU_BAKOUYA) {
            range = combo == 2 ? 4.8 : 4.2;
            minDot = combo == 2 ? 0.22 : 0.34;
            cleaveDamage = combo == 2 ? 18f : 12f;
        } else if (style == STYLE_KANSHOU_OVEREDGE) {
            range = combo == 2 ? 6.0 : 5.4;
            minDot = combo == 2 ? 0.18 : 0.30;
            cleaveDamage = combo == 2 ? 30f : 22f;
        } else {
            range = combo == 2 ? 5.8 : 5.2;
            minDot = combo == 2 ? -0.25 : 0.17;
            cleaveDamage = combo == 2 ? 21f : 16f;
        }

        // This is the effect point when nothing is hit, e.g. EA on step 0 gives 5.6 * 0.65 = 3.64
        // blocks ahead.
        Vec3 hitPos = origin.add(look.scale(range * 0.65));
        // If there is a direct target, the effect is centred on it. Otherwise the first cone
        // target found below takes that role.
        boolean hasHit = directTarget != null;
        if (directTarget != null) {
            hitPos = directTarget.position().add(0, directTarget.getBbHeight() * 0.55, 0);
        }

        final DamageSource waveSrc = level.damageSources().playerAttack(player);
        final byte fStyle = style;

        // The box is grown by range + 1 so that any entity whose centre is within range of the
        // origin is returned by the search.
        AABB box = player.getBoundingBox().inflate(range + 1.0);
        List<Entity> candidates = level.getEntities(player, box,
                e -> e.isAlive() && !e.isSpectator() && e != player && !e.isAlliedTo(player));

        // If the attack landed on a dragon part, the dragon itself is also left out of the cleave.
        // Its other parts can still be hit.
        Entity directRoot = directTarget instanceof EnderDragonPart p ? p.parentMob : directTarget;

        for (Entity e : candidates) {
            if (!(e instanceof LivingEntity) && !(e instanceof EnderDragonPart)) continue;
            if (e == directTarget || e == directRoot) continue;
            Vec3 center = e.position().add(0, e.getBbHeight() * 0.5, 0);
            Vec3 to = center.subtract(origin);
            double dist = to.length();
            // Entities beyond the range sphere are skipped. So is a centre on the origin, which
            // would divide by zero below.
            if (dist > range || dist < 1.0e-4) continue;
            // The dot product of the unit direction to the target and the look vector. Example: a
            // target 60 degrees off-axis gives 0.5, which passes EA step 0 (0.36).
            double dot = to.scale(1.0 / dist).dot(look);
            if (dot < minDot) continue;

            if (!hasHit) {
                hasHit = true;
                hitPos = center;
            }
            if (e instanceof LivingEntity livingHit) {
                float dmg = cleaveDamage;
                // Only one undead bonus applies, chosen by style. For example, Excalibur on step 0
                // deals 24 + 12 = 36 to a zombie.
                if (fStyle == STYLE_EXCALIBUR && livingHit.getType().is(EntityTypeTags.UNDEAD)) dmg += 12f;
                else if (fStyle == STYLE_LION_KING && livingHit.getType().is(EntityTypeTags.UNDEAD)) dmg += 16f;
                else if (fStyle == STYLE_SCYTHE && livingHit.getType().is(EntityTypeTags.UNDEAD)) dmg += 10f;

                // Clearing the hurt cooldown lets this hit land even if the entity was just
                // damaged, for example by another slash.
                livingHit.invulnerableTime = 0;
                DamagePenetration.hurt(livingHit, waveSrc, dmg);
                // The knockback points away from the origin, with a fixed upward part for each
                // style.
                Vec3 push = to.scale(1.0 / dist);
                if (fStyle == STYLE_EA) {
                    livingHit.push(push.x * 0.65, 0.24, push.z * 0.65);
                } else if (fStyle == STYLE_EXCALIBUR) {
                    livingHit.push(push.x * 0.42, 0.16, push.z * 0.42);
                } else if (fStyle == STYLE_LION_KING) {
                    livingHit.push(push.x * 0.72, 0.22, push.z * 0.72);
                } else if (fStyle == STYLE_ISHTAR) {
                    livingHit.push(push.x * 0.68, 0.26, push.z * 0.68);
                    livingHit.igniteForSeconds(4.0f);
                } else if (fStyle == STYLE_KANSHOU_BAKOUYA || fStyle == STYLE_KANSHOU_OVEREDGE) {
                    double k = fStyle == STYLE_KANSHOU_OVEREDGE ? 0.56 : 0.36;
                    livingHit.push(push.x * k, fStyle == STYLE_KANSHOU_OVEREDGE ? 0.22 : 0.14, push.z * k);
                } else {
                    livingHit.push(push.x * 0.32, 0.12, push.z * 0.32);
                    livingHit.addEffect(new MobEffectInstance(MobEffects.WITHER, 50, 0, false, true, true));
                }
                // Marks the entity so its new velocity from push is sent to clients.
                livingHit.hurtMarked = true;
            } else if (e instanceof EnderDragonPart dragonPart) {
                // Dragon parts take flat cleaveDamage, routed to the parent dragon, with no undead
                // bonus or knockback.
                dragonPart.hurt(DamagePenetration.piercing(dragonPart.parentMob, waveSrc), cleaveDamage);
            }
        }

        // These are extra hits on the attacked entity, on top of the normal attack. Resetting
        // invulnerableTime after the call clears the cooldown that hurt just set, so a hit right
        // after is not blocked by it.
        if (directTarget instanceof LivingEntity direct && direct.isAlive()) {
            if (fStyle == STYLE_EA) {
                direct.invulnerableTime = 0;
                DamagePenetration.hurt(direct, waveSrc, 16f);
                direct.invulnerableTime = 0;
            } else if (fStyle == STYLE_EXCALIBUR && direct.getType().is(EntityTypeTags.UNDEAD)) {
                direct.invulnerableTime = 0;
                DamagePenetration.hurt(direct, waveSrc, 12f);
                direct.invulnerableTime = 0;
                direct.igniteForSeconds(3.0f);
            }
        }

        // Effects and the client message use the same origin, look, hit point and combo, so local
        // effects and client visuals line up.
        playSlashAudioAndParticles(level, player, origin, look, hitPos, style, combo, hasHit);
        ModNetwork.sendMeleeSlash(level, origin, look, hitPos, style, (byte) combo, hasHit);
    }

    private static void playSlashAudioAndParticles(ServerLevel level, ServerPlayer player,
                                                   Vec3 origin, Vec3 look, Vec3 hitPos,
                                                   byte style, int combo, boolean hasHit) {
        // With no hit, effects appear 2.8 blocks ahead of the origin.
        Vec3 fxPos = hasHit ? hitPos : origin.add(look.scale(2.8));
        // Step 2 is pitched lower and step 1 higher.
        float pitchShift = combo == 2 ? 0.9f : combo == 1 ? 1.08f : 1.0f;

        if (style == STYLE_EA) {
            // A null player in playSound means every nearby player hears it, the attacker
            // included.
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 0.62f * pitchShift);
            level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.48f, 0.56f * pitchShift);
            level.playSound(null, player.blockPosition(), SoundEvents.WITHER_BREAK_BLOCK, SoundSource.PLAYERS, 0.32f, 1.45f * pitchShift);
            // Each burst uses more particles when something was hit.
            level.sendParticles(
                    new EABeamDustOptions(new Vector3f(0.96f, 0.10f, 0.08f), 1.35f),
                    fxPos.x, fxPos.y, fxPos.z, hasHit ? 14 : 8, 0.65, 0.45, 0.65, 0.08
            );
            level.sendParticles(
                    new EABeamDustOptions(new Vector3f(1.0f, 0.80f, 0.22f), 1.05f),
                    fxPos.x, fxPos.y, fxPos.z, hasHit ? 8 : 5, 0.5, 0.35, 0.5, 0.09
            );
        } else if (style == STYLE_EXCALIBUR) {
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.95f, 1.15f * pitchShift);
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.85f, 1.38f * pitchShift);
            level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.45f, 1.32f * pitchShift);
            level.sendParticles(ParticleTypes.END_ROD, fxPos.x, fxPos.y, fxPos.z, hasHit ? 14 : 8, 0.55, 0.40, 0.55, 0.09);
            level.sendParticles(ParticleTypes.FLAME, fxPos.x, fxPos.y, fxPos.z, hasHit ? 10 : 6, 0.45, 0.35, 0.45, 0.06);
        } else if (style == STYLE_LION_KING) {
            level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.95f, 1.32f * pitchShift);
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.48f, 1.72f * pitchShift);
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.85f, 1.24f * pitchShift);
            level.sendParticles(ParticleTypes.END_ROD, fxPos.x, fxPos.y, fxPos.z, hasHit ? 18 : 10, 0.65, 0.42, 0.65, 0.10);
            level.sendParticles(new EABeamDustOptions(new Vector3f(1.0f, 0.90f, 0.44f), 1.30f), fxPos.x, fxPos.y, fxPos.z, hasHit ? 12 : 7, 0.55, 0.35, 0.55, 0.08);
        } else if (style == STYLE_ISHTAR) {
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.32f * pitchShift);
            level.playSound(null, player.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.95f, 1.15f * pitchShift);
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.80f, 1.30f * pitchShift);
            level.sendParticles(new EABeamDustOptions(new Vector3f(1.0f, 0.36f, 0.84f), 1.35f), fxPos.x, fxPos.y, fxPos.z, hasHit ? 16 : 9, 0.65, 0.42, 0.65, 0.10);
            level.sendParticles(new EABeamDustOptions(new Vector3f(1.0f, 0.84f, 0.30f), 1.15f), fxPos.x, fxPos.y, fxPos.z, hasHit ? 12 : 7, 0.52, 0.36, 0.52, 0.08);
        } else if (style == STYLE_KANSHOU_BAKOUYA || style == STYLE_KANSHOU_OVEREDGE) {
            boolean over = style == STYLE_KANSHOU_OVEREDGE;
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.92f, (over ? 0.86f : 1.34f) * pitchShift);
            level.playSound(null, player.blockPosition(), SoundRegistry.UBW_TRACE_SPARKS.get(), SoundSource.PLAYERS,
                    over ? 0.56f : 0.34f, (over ? 1.08f : 1.32f) * pitchShift);
            level.sendParticles(new EABeamDustOptions(new Vector3f(0.96f, 0.22f, 0.16f), over ? 1.18f : 0.96f),
                    fxPos.x, fxPos.y, fxPos.z, hasHit ? 9 : 5, 0.48, 0.32, 0.48, 0.08);
            level.sendParticles(new EABeamDustOptions(over ? new Vector3f(0.86f, 0.82f, 1.0f) : new Vector3f(0.94f, 0.97f, 1.0f),
                    over ? 1.15f : 0.96f), fxPos.x, fxPos.y, fxPos.z, hasHit ? 9 : 5, 0.48, 0.32, 0.48, 0.07);
            // Only the overedge form adds this third particle layer.
            if (over) level.sendParticles(new EABeamDustOptions(new Vector3f(0.18f, 0.98f, 0.82f), 0.90f),
                    fxPos.x, fxPos.y, fxPos.z, hasHit ? 6 : 3, 0.42, 0.28, 0.42, 0.06);
        } else {
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.95f, 0.82f * pitchShift);
            level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.TRIDENT_THROW.value(),
                    SoundSource.PLAYERS, 0.72f, 1.26f * pitchShift);
            level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.SOUL_ESCAPE.value(),
                    SoundSource.PLAYERS, 0.82f, 1.28f * pitchShift);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, fxPos.x, fxPos.y, fxPos.z,
                    hasHit ? 14 : 8, 0.6, 0.4, 0.6, 0.07);
            level.sendParticles(ParticleTypes.END_ROD, fxPos.x, fxPos.y, fxPos.z,
                    hasHit ? 8 : 4, 0.45, 0.35, 0.45, 0.06);
        }
    }
}
