/*
 * Server-side Emiya combat logic: one entry point maps a network action byte to a skill after
 * checking unlock and the Rhongomyniad cinematic lock, and event subscribers adjust incoming
 * damage, critical hits, death and vanilla chest loot. All per-player state lives in static maps
 * keyed by player UUID that hold absolute game-time end ticks. A cooldown or buff is active while
 * the level's game time is below the stored end, and a missing entry counts as 0, meaning
 * inactive. The Crane Wing combo is begun by triggerCraneWingThreeRealms, which stores a combo
 * record, and it only advances when tickServer is called each server tick: step 2 fires on the
 * 10th call and step 3 on the 20th. The high-priority damage handler can cancel a hit and open the
 * Eye of Mind counter window, which the normal-priority handler then reads as an attacker bonus.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

import org.joml.Vector3f;

/**
 * Emiya skill actions and combat state. Handles Trace / Overedge, Reinforcement, the Crane Wing combo,
 * Eye of Mind, Independent Action, the Rin Pendant chance loot, and the Emiya-vs-enemy damage hooks.
 */
@EventBusSubscriber(modid = "mod_47ef859b", bus = EventBusSubscriber.Bus.GAME)
public final class EmiyaCombatHandler {

    /**
     * Shared by the sound-pitch jitter and the Eye of Mind dodge rolls; java.util.Random is safe
     * to share across threads.
     */
    private static final Random RNG = new Random();

    // ── Actions mirrored by network payload byte ──
    public static final byte ACTION_TRACE_CYCLE = 0;
    /**
     * These codes must match the bytes the client sends, because handleAction switches on them.
     * Any other value falls to the default branch, which does nothing except resend the skill
     * state.
     */
    public static final byte ACTION_OVEREDGE_REINFORCE = 1;
    public static final byte ACTION_RHO_AIAS_QUICK = 2;
    public static final byte ACTION_RHO_AIAS_FULL = 3;
    public static final byte ACTION_CALADBOLG = 4;
    public static final byte ACTION_UBW = 5;
    public static final byte ACTION_UBW_COLLAPSE = 6;

    // ── Cooldown maps (absolute game-time end ticks) ──
    private static final Map<UUID, Long> INDEPENDENT_ACTION_CD_END = new ConcurrentHashMap<>();
    /**
     * Gates Eye of Mind dodge rolls. It is written only after a successful dodge, so failed rolls
     * leave every later hit free to roll.
     */
    private static final Map<UUID, Long> EYE_OF_MIND_CD_END = new ConcurrentHashMap<>();
    /**
     * End of the post-dodge counter window. onLivingIncomingDamageNormal reads it to add +35% to
     * this player's outgoing damage.
     */
    private static final Map<UUID, Long> EYE_OF_MIND_COUNTER_END = new ConcurrentHashMap<>();
    /**
     * End of the Reinforcement window, which gives +20% outgoing damage in the normal damage
     * handler. isReinforcementActive reads the same value.
     */
    private static final Map<UUID, Long> REINFORCEMENT_END = new ConcurrentHashMap<>();
    /**
     * Twin-blade throw cooldown: 8 ticks inside an active UBW domain and 14 ticks outside it.
     */
    private static final Map<UUID, Long> THROW_CD_END = new ConcurrentHashMap<>();
    /**
     * Crane Wing cooldown: 80 ticks inside an active UBW domain and 140 ticks outside it. It is
     * counted from the first step, so it overlaps the 20-tick combo.
     */
    private static final Map<UUID, Long> CRANE_WING_CD_END = new ConcurrentHashMap<>();

    /**
     * Holds at most one in-progress combo per player, because the trigger refuses while the key
     * exists. An entry leaves on the combo's 20th tick, when its owner is offline or dead, or
     * through forget.
     */
    private static final Map<UUID, CraneWingCombo> ACTIVE_CRANE_WINGS = new ConcurrentHashMap<>();

    /**
     * Mutable record of one running combo. targetPos is refreshed from the live target on every
     * tick, forward is the look direction at trigger time and serves as a fallback dash direction,
     * and tick counts tickServer calls since the trigger.
     */
    private static final class CraneWingCombo {
        final UUID playerId;
        /**
         * Null when no entity was under the crosshair. In that case targetPos stays at the fixed
         * point chosen at trigger time.
         */
        @Nullable final UUID targetId;
        Vec3 targetPos;
        final Vec3 forward;
        int tick = 0;
        CraneWingCombo(UUID playerId, @Nullable UUID targetId, Vec3 targetPos, Vec3 forward) {
            this.playerId = playerId;
            this.targetId = targetId;
            this.targetPos = targetPos;
            this.forward = forward;
        }
    }

    private EmiyaCombatHandler() {}

    // ───────────────────── Skill layer action entry ─────────────────────

    public static void handleAction(ServerPlayer player, byte action) {
        // Locked players receive only an action-bar message; no skill runs and no skill-state sync
        // is sent.
        if (!EmiyaState.isUnlocked(player)) {
            player.displayClientMessage(Component.translatable("message.mod_47ef859b.emiya_locked"), true);
            return;
        }
        // Do not allow other skills during Rhongomyniad's cinematic lock-in.
        if (RhongomyniadServerHandler.isCinematicCasting(player.getUUID())) {
            // Returns silently during the cinematic, so no skill state is resent either.
            return;
        }
        switch (action) {
            case ACTION_TRACE_CYCLE -> handleTraceCycle(player);
            case ACTION_OVEREDGE_REINFORCE -> handleOveredgeOrReinforce(player);
            case ACTION_RHO_AIAS_QUICK -> RhoAiasManager.toggleOrDeploy(player, false);
            case ACTION_RHO_AIAS_FULL -> RhoAiasManager.toggleOrDeploy(player, true);
            case ACTION_CALADBOLG -> CaladbolgManager.startCast(player);
            // The same key does two things: outside a domain it starts the UBW cast, and while the
            // domain is active it fires the sword barrage.
            case ACTION_UBW -> {
                if (UbwManager.isInActiveDomain(player.getUUID())) {
                    UbwManager.fireSwordBarrage(player); // 已在固有結界內：發射劍雨
                } else {
                    UbwManager.startCast(player);
                }
            }
            // Collapse is a no-op unless the player is inside an active domain.
            case ACTION_UBW_COLLAPSE -> {
                if (UbwManager.isInActiveDomain(player.getUUID())) UbwManager.collapseDomain(player);
            }
            default -> {}
        }
        // Runs after every dispatched action, including unknown bytes, so the client sees the
        // updated cooldowns and armament.
        ModNetwork.sendEmiyaSkillState(player);
    }

    // ───────────────────── Trace cycle ─────────────────────

    private static void handleTraceCycle(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ItemStack main = player.getMainHandItem();
        // The cycle goes empty hand → twin blades (armament 1) → Black Bow (armament 2) → empty
        // (armament 0). The armament byte stored in EmiyaState tracks which projection is held.
        boolean holdingKb = main.getItem() == GeneratedMod.KANSHOU_BAKOUYA.get();
        boolean holdingBow = main.getItem() == GeneratedMod.EMIYA_BLACK_BOW.get();

        if (holdingKb) {
            // Projected blades switch to the Black Bow.
            ItemStack bow = new ItemStack(GeneratedMod.EMIYA_BLACK_BOW.get());
            // Overwrites the selected hotbar slot in place, so the twin-blade stack is replaced by
            // the bow rather than moved.
            player.getInventory().items.set(player.getInventory().selected, bow);
            EmiyaState.setArmament(player, (byte) 2);
            spawnTraceCircuitBurst(level, player, true);
            player.displayClientMessage(Component.literal("§b✦ 投影開始（Trace On）— §f黑弓"), true);
        } else if (holdingBow) {
            // Dismiss the projection.
            player.getInventory().items.set(player.getInventory().selected, ItemStack.EMPTY);
            // Clearing the armament here keeps the player state in line with the emptied slot.
            EmiyaState.setArmament(player, (byte) 0);
            level.playSound(null, player.blockPosition(), SoundRegistry.UBW_TRACE_SPARKS.get(),
                    SoundSource.PLAYERS, 0.55F, 0.8F);
            player.displayClientMessage(Component.literal("§7✦ 已解除投影武裝"), true);
        } else if (main.isEmpty()) {
            // Empty hand → project the twin blades.
            ItemStack kb = new ItemStack(GeneratedMod.KANSHOU_BAKOUYA.get());
            // New blades inherit the player's current Overedge flag, so a toggled Overedge
            // survives dismissing and re-projecting.
            KanshouBakuyaItem.setOveredge(kb, EmiyaState.isOveredge(player));
            player.getInventory().items.set(player.getInventory().selected, kb);
            EmiyaState.setArmament(player, (byte) 1);
            spawnTraceCircuitBurst(level, player, false);
            player.displayClientMessage(Component.literal("§a✦ 投影開始（Trace On）— §f干將・莫邪"), true);
        } else {
            // 主手非空且非劍 — 嘗試放入空熱鍵欄；若無空格則釋放 Reinforcement 強化魔術。
            int emptySlot = findEmptyHotbarSlot(player);
            // When the main hand holds some other item, the blades go into the first free hotbar
            // slot and selection switches to it. The packet moves the client's held slot to match
            // the server-side change.
            if (emptySlot >= 0) {
                ItemStack kb = new ItemStack(GeneratedMod.KANSHOU_BAKOUYA.get());
                KanshouBakuyaItem.setOveredge(kb, EmiyaState.isOveredge(player));
                player.getInventory().items.set(emptySlot, kb);
                player.getInventory().selected = emptySlot;
                player.connection.send(new ClientboundSetCarriedItemPacket(emptySlot));
                EmiyaState.setArmament(player, (byte) 1);
                spawnTraceCircuitBurst(level, player, false);
                player.displayClientMessage(Component.literal("§a✦ 投影開始（Trace On）— §f干將・莫邪"), true);
            } else {
                // If the hotbar is full and the hand holds a non-projection item, the key falls
                // back to the Reinforcement buff.
                applyReinforcement(player);
            }
        }
        // Pushes the changed inventory slots to the client after any branch.
        player.containerMenu.broadcastChanges();
    }

    /**
     * With the twin blades in the main hand, this flips Overedge on both the stack and the player
     * state. The two flags must stay in step because handleTraceCycle copies the player flag onto
     * newly projected blades. With anything else in hand, it applies Reinforcement instead.
     */
    private static void handleOveredgeOrReinforce(ServerPlayer player) {
        ItemStack main = player.getMainHandItem();
        if (main.getItem() == GeneratedMod.KANSHOU_BAKOUYA.get()) {
            boolean next = !KanshouBakuyaItem.isOveredge(main);
            KanshouBakuyaItem.setOveredge(main, next);
            EmiyaState.setOveredge(player, next);
            ServerLevel lvl = player.serverLevel();
            spawnTraceCircuitBurst(lvl, player, next);
            if (next) {
                Vec3 center = player.position().add(0, 1.08, 0);
                // Extra ring shown only when turning Overedge on: 16 points alternating red and
                // pale. The radius alternates between 0.92 and 1.20, and the height offset cycles
                // through -0.3, -0.1, 0.1 and 0.3 around chest level.
                for (int i = 0; i < 16; i++) {
                    double a = (i / 16.0) * Math.PI * 2;
                    double r = 0.92 + (i % 2) * 0.28;
                    Vector3f col = (i % 2 == 0) ? new Vector3f(0.96f, 0.22f, 0.16f) : new Vector3f(0.86f, 0.82f, 1.0f);
                    lvl.sendParticles(new EABeamDustOptions(col, 0.95f), center.x + Math.cos(a) * r, center.y + (i % 4 - 1.5) * 0.2, center.z + Math.sin(a) * r,
                            1, 0.04, 0.12, 0.04, 0.03);
                }
                lvl.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.85F, 1.38F);
            }
            // Played on both toggles, with a higher pitch when turning Overedge on (1.25) than
            // when turning it off (0.90).
            lvl.playSound(null, player.blockPosition(), SoundRegistry.CALADBOLG_TRACE.get(),
                    SoundSource.PLAYERS, 0.85F, next ? 1.25F : 0.90F);
            player.displayClientMessage(Component.literal(next
                    ? "§b✦ 強化魔術（Reinforcement）— §f干將・莫邪・Overedge！"
                    : "§7✦ 解除 Overedge，回復雙劍形態"), true);
            player.containerMenu.broadcastChanges();
        } else {
            // Not holding the twin blades → still usable as a standing buff.
            applyReinforcement(player);
        }
    }

    /**
     * Each call restarts the window at now+600 ticks (30 s at 20 ticks per second) rather than
     * stacking. The effects run for the same 600 ticks: amplifier 1 means level II, giving
     * Strength II, Haste II and Speed I. They are ambient, show no particles and keep their icon.
     */
    private static void applyReinforcement(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        REINFORCEMENT_END.put(player.getUUID(), now + 600L); // 30s server window
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 1, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 600, 1, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 0, true, false, true));
        spawnTraceCircuitBurst(level, player, false);
        player.displayClientMessage(Component.literal("§a✦ 結構解析・魔術強化（Reinforcement）§f已啟動（30秒）"), true);
    }

    /**
     * Draws 16 particles on a ring at chest height (1.08 above the feet). Even indices use the
     * green c1; odd indices use c2, which is cyan when cyanAccent is set and pale otherwise. The
     * radius cycles through 0.78, 0.98 and 1.18, and the height offset through -0.24, -0.08, 0.08
     * and 0.24. Pitch is randomised between 1.05 and 1.17.
     */
    private static void spawnTraceCircuitBurst(ServerLevel level, ServerPlayer player, boolean cyanAccent) {
        Vec3 pos = player.position().add(0, 1.08, 0);
        Vector3f c1 = new Vector3f(0.10f, 0.96f, 0.72f);
        Vector3f c2 = cyanAccent ? new Vector3f(0.32f, 0.92f, 1.0f) : new Vector3f(0.85f, 1.0f, 0.96f);
        for (int i = 0; i < 16; i++) {
            double ang = (i / 16.0) * Math.PI * 2.0;
            double r = 0.78 + (i % 3) * 0.20;
            double yOff = (i % 4 - 1.5) * 0.16;
            level.sendParticles(new EABeamDustOptions(i % 2 == 0 ? c1 : c2, 0.85F),
                    pos.x + Math.cos(ang) * r, pos.y + yOff, pos.z + Math.sin(ang) * r,
                    1, 0.04, 0.06, 0.04, 0.02);
        }
        level.playSound(null, player.blockPosition(), SoundRegistry.UBW_TRACE_SPARKS.get(),
                SoundSource.PLAYERS, 0.75F, 1.05F + RNG.nextFloat() * 0.12F);
    }

    /**
     * Scans inventory indices 0 to 8, which are the hotbar, and returns the first empty one, or -1
     * when all nine are filled.
     */
    private static int findEmptyHotbarSlot(Player player) {
        for (int i = 0; i < 9; i++) {
            if (player.getInventory().items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    // ───────────────────── Twin-blade throw ─────────────────────

    /** Throws the Kanshou & Bakuya pair; returns true if the throw actually launched. */
    public static boolean throwKanshouBakuyaPair(ServerPlayer player, boolean overedge) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        long cdEnd = THROW_CD_END.getOrDefault(player.getUUID(), 0L);
        // While on cooldown it returns false with no side effects, letting the caller know nothing
        // was launched.
        if (now < cdEnd) return false;
        boolean inUbw = UbwManager.isInActiveDomain(player.getUUID());
        // The cooldown is stamped before the spawn, so a second call in the same tick is refused.
        THROW_CD_END.put(player.getUUID(), now + (inUbw ? 8L : 14L));
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        // right is look × up. When looking almost straight up or down the cross product is near
        // zero, so +X is used to keep the side offsets defined.
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1.0E-4) right = new Vec3(1, 0, 0);
        else right = right.normalize();

        // The locked target is searched up to 38 blocks away. When one is found, both blades
        // converge on the centre of its bounding box.
        Entity locked = findLookTarget(level, player, 38.0);
        Vec3 convergePoint;
        if (locked != null) {
            convergePoint = locked.getBoundingBox().getCenter();
        } else {
            // With no target, a 32-block ray against block colliders, ignoring fluids, picks the
            // convergence point.
            BlockHitResult blockHit = level.clip(new ClipContext(eye, eye.add(look.scale(32.0)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (blockHit.getType() == HitResult.Type.BLOCK) {
                Vec3 loc = blockHit.getLocation();
                // Block closer than 2.5m: converge 2.5m ahead of the eye instead.
                convergePoint = loc.distanceToSqr(eye) < 6.25 ? eye.add(look.scale(2.5)) : loc;
            } else {
                // If the ray hits nothing, the blades converge 16 m straight ahead.
                convergePoint = eye.add(look.scale(16.0));
            }
        }

        // Kanshou starts 0.46 m to the left and Bakuya 0.46 m to the right, each 0.55 m forward
        // and 0.18 m below the eye.
        Vec3 kStart = eye.add(right.scale(-0.46)).add(look.scale(0.55)).add(0, -0.18, 0);
        Vec3 bStart = eye.add(right.scale(0.46)).add(look.scale(0.55)).add(0, -0.18, 0);

        // The boolean marks which blade this is, and the -1/+1 sign matches the side each blade
        // starts on. Both blades share the convergence point, the Overedge flag and the locked
        // target.
        EmiyaProjectileEntity kanshou = EmiyaProjectileEntity.createTwinBlade(level, player, kStart, convergePoint, false, overedge, -1.0, locked);
        EmiyaProjectileEntity bakuya = EmiyaProjectileEntity.createTwinBlade(level, player, bStart, convergePoint, true, overedge, 1.0, locked);
        level.addFreshEntity(kanshou);
        level.addFreshEntity(bakuya);

        level.sendParticles(new EABeamDustOptions(new Vector3f(0.96f, 0.22f, 0.16f), 0.85f),
                kStart.x, kStart.y, kStart.z, 4, 0.12, 0.12, 0.12, 0.03);
        level.sendParticles(new EABeamDustOptions(overedge ? new Vector3f(0.86f, 0.82f, 1.0f) : new Vector3f(0.94f, 0.97f, 1.0f), 0.85f),
                bStart.x, bStart.y, bStart.z, 4, 0.12, 0.12, 0.12, 0.03);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.TRIDENT_THROW.value(),
                SoundSource.PLAYERS, 0.9F, overedge ? 1.18F : 1.38F);
        level.playSound(null, player.blockPosition(), SoundRegistry.UBW_TRACE_SPARKS.get(),
                SoundSource.PLAYERS, 0.48F, inUbw ? 1.42F : 1.28F);
        return true;
    }

    // ───────────────────── 鶴翼三連 Crane Wing Three Realms ─────────────────────

    public static boolean triggerCraneWingThreeRealms(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        long cdEnd = CRANE_WING_CD_END.getOrDefault(player.getUUID(), 0L);
        // A call is refused while the cooldown runs or while a combo is still active, so a player
        // never has two combos at once.
        if (now < cdEnd || ACTIVE_CRANE_WINGS.containsKey(player.getUUID())) {
            // Converts the remaining ticks to whole seconds by rounding up, with a minimum of 1.
            // For example, 21 ticks gives (21+19)/20 = 2 seconds.
            int rem = (int)Math.max(1, (cdEnd - now + 19) / 20);
            player.displayClientMessage(Component.literal("§7✦ 鶴翼三連冷卻中：" + rem + " 秒"), true);
            return false;
        }
        boolean inUbw = UbwManager.isInActiveDomain(player.getUUID());
        // The cooldown starts here, at step 1, so it runs during the 20 ticks that the combo
        // takes.
        CRANE_WING_CD_END.put(player.getUUID(), now + (inUbw ? 80L : 140L)); // 4s / 7s

        Vec3 look = player.getLookAngle().normalize();
        // The search range is 22 blocks. Without a target, the combo aims at a fixed point 8.5 m
        // ahead of the feet and 1 m up.
        Entity target = findLookTarget(level, player, 22.0);
        Vec3 targetPos = target != null
                ? target.getBoundingBox().getCenter()
                : player.position().add(look.scale(8.5)).add(0, 1.0, 0);

        // The combo must be registered before tickServer next runs, since steps 2 and 3 only
        // happen through that stored record.
        CraneWingCombo combo = new CraneWingCombo(
                player.getUUID(), target != null ? target.getUUID() : null, targetPos, look);
        ACTIVE_CRANE_WINGS.put(player.getUUID(), combo);

        Vec3 eye = player.getEyePosition();
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1.0E-4) right = new Vec3(1, 0, 0);
        else right = right.normalize();
        // aim points from the eye to the target and is used only for the slash visual sent to
        // clients.
        Vec3 aim = targetPos.subtract(eye).normalize();
        // Step 1 throws a blade pair without Overedge from 0.48 m to each side of the eye, aimed
        // at targetPos and passing the target (or null) along.
        level.addFreshEntity(EmiyaProjectileEntity.createTwinBlade(level, player, eye.add(right.scale(-0.48)).add(0, -0.18, 0), targetPos, false, false, -1.0, target));
        level.addFreshEntity(EmiyaProjectileEntity.createTwinBlade(level, player, eye.add(right.scale(0.48)).add(0, -0.18, 0), targetPos, true, false, 1.0, target));
        ModNetwork.sendMeleeSlash(level, eye.add(0, -0.22, 0), aim, targetPos,
                (byte) 5, (byte) 0, false);
        level.playSound(null, player.blockPosition(), SoundRegistry.UBW_TRACE_SPARKS.get(), SoundSource.PLAYERS, 0.92F, 1.18F);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 1.28F);
        player.displayClientMessage(Component.literal("§b✦ 鶴翼三連 — §f一連・牽制投擲！"), true);
        return true;
    }

    /**
     * Must be called once per server tick. Combo timing counts calls, so calling it less often
     * stretches the combo.
     */
    public static void tickServer(MinecraftServer server) {
        if (ACTIVE_CRANE_WINGS.isEmpty()) return;
        // The iterator over the ConcurrentHashMap entry set supports it.remove, which this loop
        // uses to drop finished or orphaned combos.
        Iterator<Map.Entry<UUID, CraneWingCombo>> it = ACTIVE_CRANE_WINGS.entrySet().iterator();
        while (it.hasNext()) {
            CraneWingCombo combo = it.next().getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(combo.playerId);
            // If the owner is offline or dead, the combo is dropped without running its remaining
            // steps.
            if (player == null || !player.isAlive()) {
                it.remove();
                continue;
            }
            ServerLevel level = player.serverLevel();
            // The counter is incremented before the checks, so the first call after the trigger
            // sees 1; step 2 runs on the 10th call and step 3 on the 20th.
            combo.tick++;
            if (combo.targetId != null) {
                Entity t = level.getEntity(combo.targetId);
                // targetPos follows a live target. Once the target is gone or dead, the last known
                // position is kept.
                if (t != null && t.isAlive()) combo.targetPos = t.getBoundingBox().getCenter();
            }

            // --- 二連 Step 2 (+10 ticks): Dash in -> reversed crane pair -> half moon ---
            if (combo.tick == 10) {
                Vec3 startPos = player.position();
                Vec3 toTarget = combo.targetPos.subtract(startPos);
                double dist = toTarget.length();
                // When the player is within 0.2 m of targetPos, the stored forward direction is
                // used to avoid dividing by a near-zero length.
                Vec3 dir = dist > 0.2 ? toTarget.scale(1.0 / dist) : combo.forward;
                // Leave ~2.0m gap before the target; dash at most 9m.
                double dashDist = Math.min(Math.max(0.0, dist - 2.0), 9.0);
                // Dashes of 0.8 m or less are skipped; the blades and sweep still fire.
                if (dashDist > 0.8) {
                    // Velocity-based dash rather than a teleport.
                    Vec3 dashVel = dir.scale(Math.min(2.2, dashDist * 0.28));
                    // The vertical component is at least 0.22, so the dash always includes a small
                    // hop. hurtMarked makes the server push the new velocity to the client.
                    player.setDeltaMovement(dashVel.x, Math.max(0.22, dashVel.y * 0.35), dashVel.z);
                    player.hurtMarked = true;
                    // Draws seven particle puffs at fractions 0, 1/6, and so on up to 1 of the
                    // dash path, 0.95 m above the start.
                    for (int s = 0; s < 7; s++) {
                        double frac = s / 6.0;
                        Vec3 p = startPos.add(dir.scale(dashDist * frac)).add(0, 0.95, 0);
                        level.sendParticles(new EABeamDustOptions(
                                        s % 2 == 0 ? new Vector3f(0.14f, 0.98f, 0.82f) : new Vector3f(0.92f, 0.96f, 1.0f), 0.95f),
                                p.x, p.y, p.z, 2, 0.16, 0.22, 0.16, 0.02);
                    }
                }
                Vec3 right = dir.cross(new Vec3(0, 1, 0));
                if (right.lengthSqr() < 1.0E-4) right = new Vec3(1, 0, 0);
                else right = right.normalize();
                // Can be null if the target no longer exists; the return blades then get no lock.
                Entity locked = combo.targetId != null ? level.getEntity(combo.targetId) : null;
                // Return blades spawn behind the target, one on each side, aimed back at it.
                Vec3 behindBase = combo.targetPos.add(dir.scale(4.8)).add(0, 0.85, 0);
                level.addFreshEntity(EmiyaProjectileEntity.createCraneWingReturn(level, player,
                        behindBase.add(right.scale(-2.55)), combo.targetPos, false, locked));
                level.addFreshEntity(EmiyaProjectileEntity.createCraneWingReturn(level, player,
                        behindBase.add(right.scale(2.55)), combo.targetPos, true, locked));
                // Combo part 2: melee half-moon damage sweep.
                Vec3 step2Center = startPos.add(dir.scale(2.4)).add(0, 1.05, 0);
                // The step-2 sweep deals 36 damage within a half-size of 3.8 and does not launch.
                dealArcSlashDamage(level, player, step2Center, 3.8, 36.0F, false);
                ModNetwork.sendMeleeSlash(level, player.getEyePosition().add(0, -0.22, 0), dir, combo.targetPos,
                        (byte) 5, (byte) 2, true);
                spawnTraceCircuitBurst(level, player, false);
                level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.35F, 1.88F);
                player.displayClientMessage(Component.literal("§b✦ 鶴翼三連 — §f二連・陰陽夾擊！"), true);
            }

            // --- 三連 Step 3 (+20 ticks): finishing strike that launches targets ---
            if (combo.tick == 20) {
                // Step 3 uses the player's current look rather than the dash direction, striking
                // 2.8 m ahead at chest height.
                Vec3 look = player.getLookAngle().normalize();
                Vec3 strikeCenter = player.position().add(look.scale(2.8)).add(0, 1.08, 0);
                // The finisher deals 75 damage within a half-size of 5.4 and launches survivors.
                dealArcSlashDamage(level, player, strikeCenter, 5.4, 75.0F, true);
                ModNetwork.sendMeleeSlash(level, player.getEyePosition().add(0, -0.22, 0), look, strikeCenter,
                        (byte) 7, (byte) 2, true);
                level.sendParticles(new EABeamDustOptions(new Vector3f(0.98f, 0.22f, 0.16f), 1.35f),
                        strikeCenter.x, strikeCenter.y, strikeCenter.z, 14, 0.95, 0.65, 0.95, 0.1);
                level.sendParticles(new EABeamDustOptions(new Vector3f(0.86f, 0.82f, 1.0f), 1.35f),
                        strikeCenter.x, strikeCenter.y, strikeCenter.z, 14, 0.95, 0.65, 0.95, 0.1);
                level.sendParticles(new EABeamDustOptions(new Vector3f(0.18f, 0.98f, 0.86f), 1.1f),
                        strikeCenter.x, strikeCenter.y, strikeCenter.z, 10, 0.75, 0.55, 0.75, 0.08);
                level.sendParticles(ParticleTypes.END_ROD, strikeCenter.x, strikeCenter.y, strikeCenter.z, 14, 0.85, 0.55, 0.85, 0.14);
                level.playSound(null, player.blockPosition(), SoundRegistry.UBW_SWORD_IMPACT.get(),
                        SoundSource.PLAYERS, 1.18F, 0.84F);
                level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.92F, 1.24F);
                level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.1F, 0.72F);
                player.displayClientMessage(Component.literal("§e✦ 鶴翼三連 — §b三連・Overedge 鶴翼十字斬！"), true);
                // Removing through the iterator after the last step ends the combo. The cooldown
                // set at the trigger keeps running.
                it.remove();
            }
        }
    }

    /**
     * The area is an axis-aligned cube around center, not a sphere: a radius of 3.8 covers a 7.6 m
     * cube. Living entities other than armor stands are damaged through DamagePenetration.hurt,
     * and dragon parts through part.hurt.
     */
    private static void dealArcSlashDamage(ServerLevel level, ServerPlayer caster, Vec3 center, double radius, float damage, boolean launch) {
        AABB box = new AABB(center, center).inflate(radius);
        net.minecraft.world.damagesource.DamageSource src = level.damageSources().playerAttack(caster);
        for (Entity e : level.getEntities(caster, box)) {
            if (e == caster || !e.isAlive() || e.isSpectator()) continue;
            // Armor stands are skipped even though they are living entities.
            if (e instanceof LivingEntity living && !(e instanceof net.minecraft.world.entity.decoration.ArmorStand)) {
                // Clearing invulnerableTime lets a sweep land even if the entity was hit moments
                // before, as happens between combo steps.
                living.invulnerableTime = 0;
                DamagePenetration.hurt(living, src, damage);
                if (launch && living.isAlive()) {
                    // Pushes survivors horizontally away from the caster at 1.15 times the unit
                    // direction, with a fixed upward speed of 0.55.
                    Vec3 push = living.position().subtract(caster.position()).normalize();
                    living.setDeltaMovement(push.x * 1.15, 0.55, push.z * 1.15);
                    living.hurtMarked = true;
                }
            } else if (e instanceof EnderDragonPart part) {
                // Ender dragon parts are not living entities, so they are hit directly, with a
                // source built from the part's parent mob.
                part.hurt(DamagePenetration.piercing(part.parentMob, src), damage);
            }
        }
    }

    /**
     * Collects candidates in the player box swept along the look for range blocks, grown by 3.5.
     * It keeps targets between 0.8 and range blocks away whose direction is within acos(0.85),
     * about 32°, of the look. The lowest score wins. For example, an entity 10 m away and 1 m
     * off-axis scores 3 + 1.2 = 4.2, while one 20 m away on the axis scores 2.4 and is chosen. The
     * method returns null when nothing qualifies.
     */
    @Nullable
    private static Entity findLookTarget(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(3.5);
        Entity best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        for (Entity e : level.getEntities(player, box)) {
            if (!e.isAlive() || e.isSpectator()) continue;
            // Keeps living entities other than armor stands, plus ender dragon parts, which do not
            // extend LivingEntity.
            if (!(e instanceof LivingEntity) || e instanceof net.minecraft.world.entity.decoration.ArmorStand) {
                if (!(e instanceof EnderDragonPart)) continue;
            }
            Vec3 center = e.getBoundingBox().getCenter();
            Vec3 to = center.subtract(eye);
            double dist = to.length();
            if (dist < 0.8 || dist > range) continue;
            double dot = to.scale(1.0 / dist).dot(look);
            if (dot < 0.85) continue; // must be roughly crosshair-aligned
            double perpDist = Math.sqrt(Math.max(0, 1.0 - dot * dot)) * dist;
            double score = perpDist * 3.0 + dist * 0.12;
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }

    /** Per-tick passive upkeep for a player. */
    public static void tickPlayerPassives(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!EmiyaState.isUnlocked(player)) {
            // Locked players holding the Rin Pendant still get a periodic skill-state sync.
            if (level.getGameTime() % 40L == 0L) {
                boolean holds = player.getMainHandItem().getItem() == GeneratedMod.RIN_PENDANT.get()
                        || player.getOffhandItem().getItem() == GeneratedMod.RIN_PENDANT.get();
                if (holds) ModNetwork.sendEmiyaSkillState(player);
            }
            return;
        }
        // For unlocked players, the cleanse and the state sync run only once every 20 ticks.
        if (level.getGameTime() % 20L != 0L) return;
        // Soft resist: strip short, level-I negative effects.
        cleanseLowTierDebuff(player, MobEffects.POISON, 100);
        cleanseLowTierDebuff(player, MobEffects.WEAKNESS, 100);
        cleanseLowTierDebuff(player, MobEffects.MOVEMENT_SLOWDOWN, 80);
        ModNetwork.sendEmiyaSkillState(player);
    }

    /**
     * The duration is read at check time, so a longer effect is removed once it has run down to
     * the threshold.
     */
    private static void cleanseLowTierDebuff(ServerPlayer player, Holder<MobEffect> effect, int maxSingleActionDuration) {
        MobEffectInstance inst = player.getEffect(effect);
        if (inst != null && inst.getAmplifier() == 0 && inst.getDuration() <= maxSingleActionDuration) {
            player.removeEffect(effect);
            player.serverLevel().sendParticles(new EABeamDustOptions(new Vector3f(0.85f, 0.16f, 0.22f), 0.9f),
                    player.getX(), player.getY() + 1.0, player.getZ(), 6, 0.35, 0.45, 0.35, 0.04);
        }
    }

    // ───────────────────── Damage hooks ─────────────────────

    /** High priority: Rho Aias interception and Eye of Mind dodges. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingIncomingDamageHigh(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // An event already canceled by an earlier listener is left alone.
        if (!EmiyaState.isUnlocked(player) || event.isCanceled()) return;
        if (RhongomyniadServerHandler.isCinematicCasting(player.getUUID())) return;
        DamageSource src = event.getSource();
        // Damage tagged as bypassing invulnerability is never intercepted or dodged.
        if (src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        // Rho Aias is tried first. If it intercepts, the hit is canceled without a dodge roll and
        // without touching the Eye of Mind cooldown.
        if (RhoAiasManager.tryInterceptAttack(player, src, event.getAmount())) {
            event.setCanceled(true);
            return;
        }
        // Eye of Mind — chance to avoid entity or projectile attacks and open a counter window.
        if (src.getEntity() != null || src.is(DamageTypeTags.IS_PROJECTILE)) {
            ServerLevel level = player.serverLevel();
            long now = level.getGameTime();
            long cdEnd = EYE_OF_MIND_CD_END.getOrDefault(player.getUUID(), 0L);
            // During the cooldown no roll is made at all.
            if (now < cdEnd) return;
            // The dodge chance is 38% at or below 40% of max health and 22% above it. For example,
            // 8 of 20 health gives 38%.
            float dodgeChance = player.getHealth() <= player.getMaxHealth() * 0.40f ? 0.38f : 0.22f;
            if (RNG.nextFloat() < dodgeChance) {
                // The 70-tick cooldown and the 50-tick counter window are set only on a successful
                // dodge.
                EYE_OF_MIND_CD_END.put(player.getUUID(), now + 70L);
                EYE_OF_MIND_COUNTER_END.put(player.getUUID(), now + 50L); // ~2.5s counter window
                event.setCanceled(true);
                // Speed II for 50 ticks, the same length as the counter window.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 50, 1, true, false, true));
                Vec3 p = player.position().add(0, 1.1, 0);
                level.sendParticles(new EABeamDustOptions(new Vector3f(0.82f, 0.96f, 1.0f), 1.3f),
                        p.x, p.y, p.z, 14, 0.45, 0.45, 0.45, 0.08);
                level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                        SoundSource.PLAYERS, 0.85F, 1.65F);
                player.displayClientMessage(Component.literal("§b✦ 心眼（真）· 完美見切！§e（反擊威力 +35%）"), true);
            }
        }
    }

    /** Normal priority: attacker damage buffs and defender resists, after the high-priority handler. */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onLivingIncomingDamageNormal(LivingIncomingDamageEvent event) {
        // Runs after the high-priority handler, so dodged or intercepted hits are never modified
        // here.
        if (event.isCanceled()) return;
        // Attacker bonuses add together: with both the counter window and Reinforcement active the
        // multiplier is 1.55, turning 10 damage into 15.5.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker && EmiyaState.isUnlocked(attacker)) {
            long now = attacker.serverLevel().getGameTime();
            float mult = 1.0f;
            if (now < EYE_OF_MIND_COUNTER_END.getOrDefault(attacker.getUUID(), 0L)) mult += 0.35f;
            if (now < REINFORCEMENT_END.getOrDefault(attacker.getUUID(), 0L)) mult += 0.20f;
            if (mult > 1.0f) event.setAmount(event.getAmount() * mult);
        }
        // Checked separately from the attacker branch, so in a hit between two unlocked players
        // both the bonus and the resistance can apply.
        if (event.getEntity() instanceof ServerPlayer defender && EmiyaState.isUnlocked(defender)) {
            DamageSource src = event.getSource();
            // Magic, indirect magic, dragon breath and wither damage are reduced to 70%.
            // Otherwise, fire-tagged damage is reduced to 75%. The two never stack.
            if (src.is(DamageTypes.MAGIC) || src.is(DamageTypes.INDIRECT_MAGIC)
                    || src.is(DamageTypes.DRAGON_BREATH) || src.is(DamageTypes.WITHER)) {
                event.setAmount(event.getAmount() * 0.70f);
                defender.serverLevel().sendParticles(new EABeamDustOptions(new Vector3f(0.86f, 0.16f, 0.24f), 0.95f),
                        defender.getX(), defender.getY() + 1.0, defender.getZ(), 8, 0.38, 0.45, 0.38, 0.05);
            } else if (src.is(DamageTypeTags.IS_FIRE)) {
                event.setAmount(event.getAmount() * 0.75f);
            }
        }
    }

    /** Passive: vanilla critical hits deal 15% more. */
    @SubscribeEvent
    public static void onCriticalHit(CriticalHitEvent event) {
        Player player = event.getEntity();
        if (player == null || !EmiyaState.isUnlocked(player)) return;
        // Only vanilla crits count, and the bonus multiplies the existing multiplier: 1.5 becomes
        // 1.725.
        if (event.isVanillaCritical()) {
            event.setDamageMultiplier(event.getDamageMultiplier() * 1.15f);
        }
    }

    // ───────────────────── Independent Action ─────────────────────

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        // Runs at highest priority, so the death is canceled before lower-priority death listeners
        // see it.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!EmiyaState.isUnlocked(player)) return;
        // Deaths from damage that bypasses invulnerability are never prevented.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        long cdEnd = INDEPENDENT_ACTION_CD_END.getOrDefault(player.getUUID(), 0L);
        if (now < cdEnd) return;

        // Cancels the death, starts a 2400-tick (120 s) cooldown, then sets health to 15% of max
        // with a floor of 2. For example, 20 max health gives 3, and 10 max health gives 2.
        event.setCanceled(true);
        INDEPENDENT_ACTION_CD_END.put(player.getUUID(), now + 2400L); // 120s cooldown
        player.setHealth(Math.max(2.0f, player.getMaxHealth() * 0.15f));
        // Resistance III, Strength II and Speed II, each for 100 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 2, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 100, 1, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1, true, false, true));
        Vec3 c = player.position().add(0, 1.0, 0);
        level.sendParticles(new EABeamDustOptions(new Vector3f(1.0f, 0.92f, 0.65f), 1.4f),
                c.x, c.y, c.z, 28, 0.55, 0.85, 0.55, 0.08);
        level.sendParticles(ParticleTypes.END_ROD, c.x, c.y, c.z, 18, 0.5, 0.8, 0.5, 0.1);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.7F, 1.35F);
        player.displayClientMessage(Component.literal("§e✦ 單獨行動（B）· 靈核殘存！§f強行維持現界（冷卻 120 秒）"), true);
        ModNetwork.sendEmiyaSkillState(player);
    }

    // ───────────────────── Rin Pendant chance loot ─────────────────────

    /** A 12% chance pool is added to temple / stronghold / fortress-style chest loot tables. */
    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        ResourceLocation id = event.getName();
        // Only vanilla tables under chests/ are considered.
        if (!"minecraft".equals(id.getNamespace()) || !id.getPath().startsWith("chests/")) return;
        String p = id.getPath();
        // Matching is by substring, so any vanilla chest path containing one of these words
        // qualifies, such as chests/bastion_treasure or chests/end_city_treasure.
        boolean eligible = p.contains("dungeon") || p.contains("stronghold") || p.contains("woodland_mansion")
                || p.contains("end_city") || p.contains("bastion") || p.contains("ancient_city")
                || p.contains("desert_pyramid") || p.contains("jungle_temple") || p.contains("nether_bridge");
        if (!eligible) return;
        // One roll of a single-entry pool, gated as a whole by a 12% random-chance condition, so a
        // qualifying chest holds the pendant about 12% of the time.
        LootPool pool = LootPool.lootPool()
                .setRolls(ConstantValue.exactly(1.0f))
                .add(LootItem.lootTableItem(GeneratedMod.RIN_PENDANT.get()).setWeight(1))
                .when(LootItemRandomChanceCondition.randomChance(0.12f))
                .build();
        // Adds the pool to each qualifying table as it loads.
        event.getTable().addPool(pool);
    }

    // ───────────────────── Query surface ─────────────────────

    public static int independentActionCdTicks(ServerPlayer player) {
        // Remaining cooldown in ticks, clamped to 0 when there is no entry or the cooldown has
        // expired.
        long end = INDEPENDENT_ACTION_CD_END.getOrDefault(player.getUUID(), 0L);
        return (int) Math.max(0L, end - player.serverLevel().getGameTime());
    }

    /**
     * True only while the game time is below the stored end; a player with no entry reads as
     * inactive.
     */
    public static boolean isReinforcementActive(ServerPlayer player) {
        return player.serverLevel().getGameTime() < REINFORCEMENT_END.getOrDefault(player.getUUID(), 0L);
    }

    /**
     * Removes the player's entries from all seven maps, ending any running combo and resetting
     * every cooldown and window, so later use starts fresh.
     */
    public static void forget(UUID playerId) {
        INDEPENDENT_ACTION_CD_END.remove(playerId);
        EYE_OF_MIND_CD_END.remove(playerId);
        EYE_OF_MIND_COUNTER_END.remove(playerId);
        REINFORCEMENT_END.remove(playerId);
        THROW_CD_END.remove(playerId);
        CRANE_WING_CD_END.remove(playerId);
        ACTIVE_CRANE_WINGS.remove(playerId);
    }
}
