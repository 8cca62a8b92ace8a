/*
 * Runs a basic configured skill for a player. enabled checks the global and per-skill switches
 * plus the player's silence and spirit-travel state. performBasic then charges experience points,
 * damages nearby monsters, and plays effects.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Monster;

public final class SkillEngine {
    public static boolean perform(ServerPlayer player, ResourceLocation skill) { return performBasic(player, skill); }
    public static boolean enabled(ServerPlayer player, ResourceLocation id) { AddonConfig.Settings c = AddonConfig.get(); AddonData.Skill skill = AddonData.skill(id); return c.enabled() && c.saEnabled() && AbilityConfig.saEnabled(id) && skill != null && skill.enabled() && !player.m_5833_() && !QiBanService.isSilenced(player) && !SpiritTravelService.isActive(player); }
    public static boolean performBasic(ServerPlayer player, ResourceLocation id) {
        AddonConfig.Settings c = AddonConfig.get(); AddonData.Skill skill = AddonData.skill(id);
        if (!enabled(player, id)) return false;
        // The larger of the global and the per-skill cost applies. skill is non-null here because
        // enabled returned true.
        int cost = Math.max(c.cost(), skill.cost());
        if (!canPay(player, cost)) { player.m_5661_(Component.m_237113_("经验不足：此剑技需要 " + cost + " 点经验（不是等级）。"), true); return false; }
        pay(player, cost);
        double radius = skill.radius(); float damage = (float) (skill.damage() * c.damage());
        // Targets come from a box, are kept only if alive, not allied, inside the radius sphere
        // and visible, so corners of the box are excluded. No damage search is made when damage is
        // not positive.
        if (damage > 0F) for (Monster target : player.m_284548_().m_6443_(Monster.class, player.m_20191_().m_82400_(radius), candidate -> candidate.m_6084_() && !candidate.m_7307_(player) && candidate.m_20280_(player) <= radius * radius && player.m_142582_(candidate))) AbsoluteDamageService.hurt(target, player.m_269291_().m_269075_(player), damage);
        visual(player, true, skill.particles(), skill.sound()); player.m_21011_(InteractionHand.MAIN_HAND, true); return true;
    }
    // Total experience points: points needed to reach the current level plus progress within it.
    public static boolean canPay(ServerPlayer player, int cost) { if (player.m_7500_() || cost == 0) return true; double level = player.f_36078_; double base = level <= 16 ? level * level + 6 * level : level <= 31 ? 2.5 * level * level - 40.5 * level + 360 : 4.5 * level * level - 162.5 * level + 2220; return base + Math.floor(player.f_36080_ * player.m_36323_() + .0001) >= cost; }
    /**
     * Uses the same bypass as canPay, so a bypassed player is neither checked nor charged.
     */
    public static void pay(ServerPlayer player, int cost) { if (!player.m_7500_() && cost > 0) player.m_6756_(-cost); }
    /**
     * The attack flag selects the particle and sound variant and a count of 6 rather than 8. Each
     * part also needs its config switch and its own flag.
     */
    public static void visual(ServerPlayer player, boolean attack, boolean particles, boolean sound) { AddonConfig.Settings c = AddonConfig.get(); if (c.particles() && particles) player.m_284548_().m_8767_(attack ? ParticleTypes.f_123766_ : ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), attack ? 6 : 8, .65, .4, .65, .02); if (c.sounds() && sound) player.m_284548_().m_5594_(null, player.m_20183_(), attack ? SoundEvents.f_12317_ : SoundEvents.f_144243_, SoundSource.PLAYERS, .35F, 1.25F); }
    private SkillEngine() {}
}
