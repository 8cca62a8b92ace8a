package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.compat.SummonedBladeAdapter;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/** 使用刀剑自身攻击出刀、命中和生效流程的最小化服务端假人。 */
public final class SummonedCaster extends FakePlayer {
    final CabinetCombat.Controller controller;
    final int slot;
    private boolean active = true;
    private boolean deliveringHit;
    // 同一刻内只刷新一次效果。
    private long lastEffectsTick = Long.MIN_VALUE;

    SummonedCaster(ServerLevel level, CabinetCombat.Controller controller, int slot, ItemStack stack) {
        // Each caster gets a new random profile UUID, so separate blades are never the same
        // player.
        super(level, new GameProfile(UUID.randomUUID(), "[CasketBlade]"));
        this.controller = controller;
        this.slot = slot;
        setItemSlot(EquipmentSlot.MAINHAND, stack);
        // 手动应用刀的主手属性修饰符，跳过非有限数值。
        stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            AttributeInstance instance = getAttribute(attribute);
            if (instance != null && Double.isFinite(modifier.amount())) instance.addOrUpdateTransientModifier(modifier);
        });
        SummonedBladeAdapter.reset(stack, this);
    }

    /**
     * Active only while not retired and while the controller still treats this slot as live.
     */
    public boolean isActive() { return active && controller.live(slot); }

    /** 真实命中前对目标做最后校验：召唤者有效、目标合法且主人能看到目标。 */
    public boolean canAttackTarget(LivingEntity target) {
        return isActive() && controller.validTarget(target) && controller.owner.hasLineOfSight(target);
    }

    /** 停用假人，移除其衍生实体，并清空物品栏、效果和持久数据。 */
    void retire() {
        active = false;
        SummonedAttackGuard.retire(this);
        getInventory().clearContent();
        removeAllEffects();
        // Keys are copied first, because removing while iterating the live key set would fail.
        for (String key : List.copyOf(getPersistentData().getAllKeys())) getPersistentData().remove(key);
    }

    /** 保持 SlashBlade 读到当前真实经验，而不是永久拥有玩家加入时的快照。 */
    private void syncOwnerExperience() {
        experienceLevel = controller.owner.experienceLevel;
        totalExperience = controller.owner.totalExperience;
        experienceProgress = controller.owner.experienceProgress;
    }

    /** 每刻只刷新一次效果，同一刻内的重复调用直接返回成功。 */
    boolean updateEffects() {
        long now = level().getGameTime();
        if (lastEffectsTick == now) return true;
        lastEffectsTick = now;
        syncOwnerExperience();
        tickEffects();
        return SummonedBladeAdapter.updateEffects(getMainHandItem(), this);
    }

    /** 伤害生效后触发刀的命中流程；出错时让该槽位失效。 */
    void onHit(LivingEntity target, boolean directImpact) {
        // deliveringHit blocks recursion if the hit flow causes another damage event on this
        // caster.
        if (!isActive() || deliveringHit || getMainHandItem().isEmpty()) return;
        deliveringHit = true;
        try {
            syncOwnerExperience();
            SummonedAttackGuard.runHit(this, () -> {
                SummonedBladeAdapter.hit(getMainHandItem(), this, target, directImpact);
                return true;
            });
        } catch (RuntimeException | LinkageError throwable) {
            SummonedBladeAdapter.warn(throwable);
            controller.fail(slot, this);
        } finally {
            deliveringHit = false;
        }
    }

    /** 将击杀转交给主人处理。 */
    public boolean killedEntity(ServerLevel level, LivingEntity victim) {
        return CabinetKillCredit.notifyOwner(this, level, victim);
    }

    /**
     * Always full attack strength, so blade attacks never use the reduced cooldown damage.
     */
    @Override public float getAttackStrengthScale(float partialTick) { return 1.0F; }

    @Override
    public void attack(Entity target) {
        if (!isActive() || !(target instanceof LivingEntity living) || !controller.validTarget(living)) return;
        ItemStack stack = getMainHandItem();
        if (stack.isEmpty()) return;
        try {
            SummonedAttackGuard.run(this, () -> {
                syncOwnerExperience();
                // Returning false when the event is cancelled keeps other mods able to veto the
                // attack.
                if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, living)).isCanceled()) return false;
                // 借用主人的玩家攻击伤害类型，但以召唤假人作为直接和间接来源。
                DamageSource original = controller.owner.damageSources().playerAttack(controller.owner);
                DamageSource source = new DamageSource(original.typeHolder(), this, this);
                float damage = EnchantmentHelper.modifyDamage(serverLevel(), stack, living, source,
                        (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
                // Non-finite or non-positive damage is never applied.
                return Float.isFinite(damage) && damage > 0 && living.hurt(source, damage);
            });
        } catch (RuntimeException | LinkageError throwable) {
            SummonedBladeAdapter.warn(throwable);
            controller.fail(slot, this);
        }
    }

    /** 召唤刀只与主人同队，避免模组目标过滤把忠诚的刀当成敌人。 */
    @Override
    public boolean isAlliedTo(Entity other) {
        return other instanceof SummonedCaster || other == controller.owner || controller.owner.isAlliedTo(other)
                || super.isAlliedTo(other);
    }
}
