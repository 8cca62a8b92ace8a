/*
 * A 60-tick held-use item that unlocks the EMIYA skill set for a server player whose EmiyaState
 * trial conditions all pass. use() turns away players who are already unlocked and, on the server,
 * checks the trial before the hold starts. onUseTick draws a shrinking, rising particle ring
 * during the hold. finishUsingItem checks the trial again, charges 25 levels, unlocks, consumes
 * the pendant and syncs the state to the client. The name and tooltip are styled through
 * EmiyaDivineText, and client-only tooltip lines come through a nested holder class.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLEnvironment;

import org.joml.Vector3f;

/** 凜的吊墜 — hold use to unlock the EMIYA skill set once the trial conditions are met. */
public final class RinPendantItem extends Item {
    /**
     * Drives the hold length, the particle progress fraction and the chime timing together, so
     * changing it rescales all three.
     */
    public static final int USE_TICKS = 60;

    public RinPendantItem() {
        super(new Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (EmiyaState.isUnlocked(player)) {
            // The message is sent only from the server, so it shows once even though both sides
            // run this branch.
            if (!level.isClientSide) player.displayClientMessage(
                Component.translatable("message.mod_47ef859b.emiya_already_unlocked"), true);
            return InteractionResultHolder.fail(stack);
        }
        // The client skips the trial and starts the hold regardless; the server's result decides
        // whether the use really proceeds.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            var status = EmiyaState.evaluateTrial(serverPlayer);
            if (!status.allMet()) {
                sendMissingConditionMessage(serverPlayer, status);
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK,
                    SoundSource.PLAYERS, 0.7F, 0.65F);
                return InteractionResultHolder.fail(stack);
            }
            level.playSound(null, player.blockPosition(), SoundRegistry.UBW_TRACE_SPARKS.get(),
                    SoundSource.PLAYERS, 0.75F, 1.05F);
        }
        // Both sides reach here only when the server found every condition met, or on the client
        // side.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (!(entity instanceof ServerPlayer player) || !(level instanceof ServerLevel serverLevel)) return;
        // remainingUseDuration counts down from USE_TICKS, so remaining 45 gives elapsed 15.
        int elapsed = USE_TICKS - remainingUseDuration;
        // Throttles effects to every third tick (elapsed 0, 3, 6, …).
        if (elapsed % 3 != 0) return;
        // progress runs 0 to 1. At elapsed 30: progress 0.5, angle 13.5 rad, radius 1.075, height
        // offset 1.075, so the ring tightens from 1.45 to 0.70 while rising.
        double progress = Math.min(1.0, elapsed / (double) USE_TICKS);
        double angle = elapsed * 0.45;
        double radius = 1.45 - progress * 0.75;
        Vec3 pos = player.position();
        for (int i = 0; i < 4; i++) {
            // Four points spaced a quarter turn apart, alternating between the two colours by
            // parity.
            double a = angle + i * Math.PI * 0.5;
            double px = pos.x + Math.cos(a) * radius;
            double py = pos.y + 0.35 + progress * 1.45;
            double pz = pos.z + Math.sin(a) * radius;
            var color = i % 2 == 0 ? new Vector3f(0.95F, 0.16F, 0.24F) : new Vector3f(0.18F, 0.98F, 0.78F);
            serverLevel.sendParticles(new EABeamDustOptions(color, 1.15F), px, py, pz, 2, 0.06, 0.06, 0.06, 0.02);
        }
        if (elapsed == USE_TICKS / 3 || elapsed == USE_TICKS * 2 / 3) {
            serverLevel.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.85F, 0.95F + (float) progress * 0.45F);
        }
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return USE_TICKS; }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Conditions are checked again because they can change during the 60-tick hold; on any
        // failure the stack comes back untouched.
        if (!(entity instanceof ServerPlayer player) || !(level instanceof ServerLevel serverLevel)) return stack;
        if (EmiyaState.isUnlocked(player)) return stack;
        var status = EmiyaState.evaluateTrial(player);
        if (!status.allMet()) {
            sendMissingConditionMessage(player, status);
            return stack;
        }
        // Charges the same 25 levels that the trial message asks for, before the unlock is
        // recorded.
        player.giveExperienceLevels(-25);
        EmiyaState.unlock(player);
        // The pendant stacks to one, so this empties the stack that is returned below.
        stack.shrink(1);
        player.setHealth(player.getMaxHealth());
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, 1, true, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 240, 1, true, false, true));
        Vec3 c = player.position().add(0.0, 1.0, 0.0);
        // 48 points evenly around a circle. i%4 cycles the radius through 0.6, 1.15, 1.7 and 2.25,
        // and i%5 sets the height offset from -0.5 to +0.5.
        for (int i = 0; i < 48; i++) {
            double ang = i / 48.0 * Math.PI * 2.0;
            double r = 0.6 + (i % 4) * 0.55;
            var col = i % 2 == 0 ? new Vector3f(0.18F, 1.0F, 0.78F) : new Vector3f(1.0F, 0.25F, 0.3F);
            serverLevel.sendParticles(new EABeamDustOptions(col, 1.45F),
                c.x + Math.cos(ang) * r, c.y + ((i % 5) - 2) * 0.25, c.z + Math.sin(ang) * r, 2, 0.08, 0.12, 0.08, 0.04);
        }
        serverLevel.sendParticles(ParticleTypes.END_ROD, c.x, c.y, c.z, 36, 0.8, 1.0, 0.8, 0.16);
        serverLevel.playSound(null, player.blockPosition(), SoundRegistry.CALADBOLG_TRACE.get(),
            SoundSource.PLAYERS, 1.15F, 1.05F);
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.65F, 1.25F);
        // Pushes the newly unlocked state to the player's client after the server-side unlock.
        ModNetwork.sendEmiyaSkillState(player);
        player.displayClientMessage(Component.translatable("message.mod_47ef859b.emiya_unlocked"), true);
        player.sendSystemMessage(Component.literal(
            "§c◆ §f「此身為劍所天成。」§b已透過逆向觸媒解鎖 §e英靈衛宮（EMIYA）§b全套魔術與寶具！\n" +
            "§7  [N] 投影武裝 / 強化（Shift+N 巨劍化 Overedge）｜[B] 熾天覆七重圓環（Shift+B 完整詠唱）\n" +
            "§7  [K] 偽·螺旋劍＋幻想崩壞｜[U] 固有結界·無限劍製（結界內再按 U 發動劍雨）"));
        return stack;
    }

    /**
     * Builds one action-bar line listing each unmet condition. The first flag puts " | " only
     * between entries. The 25-level and 15-kill targets are written literally here, not read from
     * the status.
     */
    private static void sendMissingConditionMessage(ServerPlayer player, EmiyaState.TrialStatus s) {
        StringBuilder sb = new StringBuilder("§c無法共鳴，尚缺條件：");
        boolean first = true;
        if (!s.hasXp()) { sb.append("§e經驗 ").append(s.currentXp()).append("/").append(25).append("級"); first = false; }
        if (!s.hasSwordCatalyst()) { if (!first) sb.append(" §7| "); sb.append("§b攜帶附魔劍類媒介"); first = false; }
        if (!s.hasKills()) { if (!first) sb.append(" §7| "); sb.append("§6擊殺怪物 ").append(s.mobKills()).append("/").append(15); first = false; }
        // Last entry, so first needs no update.
        if (!s.hasResonance()) { if (!first) sb.append(" §7| "); sb.append("§d夜晚/雷雨/異界 或 HP≤50%"); }
        player.displayClientMessage(Component.literal(sb.toString()), true);
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Returning false lets the normal item-entity tick continue after the guard runs.
        cn.ixvemex.generated.mod47ef859b.EaDropProtection.guard(entity);
        return false;
    }

    @Override
    public net.minecraft.network.chat.Component getName(ItemStack stack) {
        // Rebuilt from the translated name on every call, so the animated title follows the
        // current frame.
        return EmiyaDivineText.animatedPendantTitle(Component.translatable(getDescriptionId(stack)).getString());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The -1 limit keeps trailing empty segments, so blank lines in the translation stay as
        // tooltip rows. The index is passed on for per-line animation.
        String[] lines = Component.translatable("item.mod_47ef859b.rin_pendant.desc").getString().split("\\n", -1);
        for (int i = 0; i < lines.length; i++) tooltip.add(EmiyaDivineText.animatedTooltipLine(lines[i], i));
        // Only client distributions touch ClientTooltipAccess, which keeps the client-package
        // class from loading on a dedicated server.
        if (FMLEnvironment.dist.isClient()) ClientTooltipAccess.appendPendantTooltip(tooltip);
    }

    private static final class ClientTooltipAccess {
        static void appendPendantTooltip(List<Component> tooltip) {
            cn.ixvemex.generated.mod47ef859b.client.ClientEmiyaState.appendPendantTooltip(tooltip);
        }
    }
}
