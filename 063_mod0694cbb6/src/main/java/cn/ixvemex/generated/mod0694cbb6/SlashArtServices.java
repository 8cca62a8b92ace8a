/*
 * Runs slash arts for a player on the server. One path spawns a hatred mirror entity and turns
 * nearby hostile mobs onto it. The other path draws a weighted random art from the registered
 * slash-arts table and dispatches it. This addon's own arts go to their service start methods. Any
 * other art runs through its doArts, is posted as an event with the blade state's art key swapped
 * in for the duration of the post, and then has its resulting combo applied to the state.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Objects;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.common.MinecraftForge;

/** 剑技表与混沌流派的桥接；只转发至既有服务，不承载独立玩法。 */
public final class SlashArtServices {
    /** 生成仇恨镜像，并让附近可攻击它的敌对生物以其为目标。 */
    public static boolean performHatredMirror(ServerPlayer player) {
        var mirror = GeneratedMod.HATRED_MIRROR_ENTITY.get().m_20615_(player.m_284548_());
        // A null result means no entity was created, so nothing is added to the level and the
        // caller sees failure.
        if (mirror == null) {
            return false;
        }
        // The owner UUID is set before the entity enters the level, so the owner is already set
        // when it is first added.
        mirror.setOwner(player.m_20148_());
        mirror.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        // The mirror copies two of the player's fields. Two more of its own fields are then set
        // equal to those, so each pair starts out matching.
        mirror.f_20883_ = player.f_20883_;
        mirror.f_20885_ = player.f_20885_;
        mirror.f_20884_ = mirror.f_20883_;
        mirror.f_20886_ = mirror.f_20885_;
        // If the level refuses the entity, a MIRROR_SPAWN warning naming the dimension is logged
        // and no mob is retargeted.
        if (!player.m_284548_().m_7967_(mirror)) {
            RepeatedWarnings.warn(RepeatedWarnings.Kind.MIRROR_SPAWN, "仇恨镜像生成被拦截，维度：{}", player.m_9236_().m_46472_().m_135782_());
            return false;
        }
        // Only Enemy mobs that pass both checks inside the player's box, grown by MIRROR_RADIUS,
        // get the mirror as their target.
        player.m_284548_().m_6443_(Mob.class, player.m_20191_().m_82400_(AbilityTuning.MIRROR_RADIUS.get()),
            mob -> mob instanceof Enemy && mob.m_6084_() && mob.m_6779_(mirror)).forEach(mob -> mob.m_6710_(mirror));
        SkillEngine.visual(player, false, true, true);
        return true;
    }

    /** 按权重从剑技池中随机抽取一个剑技并执行。 */
    public static boolean performChaosBladeArt(ServerPlayer player, ISlashBladeState state, SlashArts.ArtsType type) {
        // The pool leaves out null keys, the NONE art, the chaos art itself, arts flagged removed,
        // and this addon's arts whose switch is off. Arts from other mods stay in whatever the
        // config says.
        var candidates = SlashArtsRegistry.REGISTRY.get().getKeys().stream()
            .filter(Objects::nonNull)
            .filter(id -> !id.equals(SlashArtsRegistry.NONE.getId()))
            .filter(id -> !id.equals(GeneratedMod.CHAOS_BLADE_ART))
            // 已移除的剑技不可抽取
            .filter(id -> !GameEvents.isRemovedArt(id))
            .filter(id -> !GameEvents.isOwnArt(id) || AbilityConfig.saEnabled(id))
            .toList();
        if (candidates.isEmpty()) return false;
        // Weights are summed as a long. A zero or negative total leaves nothing to draw, so the
        // method fails.
        long total = candidates.stream().mapToLong(SlashArtServices::weight).sum();
        if (total <= 0) return false;
        // This is a roulette draw: the cursor is a random fraction of the total, and weights are
        // subtracted in list order until it goes negative. For example, with weights 3 and 1
        // (total 4), a fraction of 0.8 gives a cursor of 3.2, then 0.2, then -0.8, so the second
        // art wins.
        double cursor = player.m_217043_().m_188500_() * total;
        ResourceLocation key = null;
        for (var candidate : candidates) {
            cursor -= weight(candidate);
            if (cursor < 0) {
                key = candidate;
                break;
            }
        }
        if (key == null) return false;
        // The hatred mirror is checked before the own-art branch, so it skips the
        // SkillEngine.enabled check.
        if (key.equals(GeneratedMod.HATRED_MIRROR)) return performHatredMirror(player);
        if (GameEvents.isOwnArt(key)) {
            // The first three start methods fall through to true, and RETURN_FIRE returns true
            // with no action. The remaining branches return their service's own result. An own art
            // not listed in the chain also returns true.
            if (!SkillEngine.enabled(player, key)) return false;
            if (key.equals(GeneratedMod.CHUNK_DECONSTRUCTION)) ChunkOperationService.startDeconstruct(player);
            else if (key.equals(GeneratedMod.CHUNK_ORE_STRUCTURE)) ChunkOperationService.startMineOres(player);
            else if (key.equals(GeneratedMod.HONGMENG_REFINING)) RefiningService.start(player);
            else if (key.equals(GeneratedMod.KUNPENG)) return KunpengEntity.start(player);
            else if (key.equals(GeneratedMod.RETURN_FIRE)) return true;
            else if (key.equals(GeneratedMod.WORLD_CLEAVING)) return WorldCleavingService.start(player);
            else if (key.equals(GeneratedMod.SPIRIT_TRAVEL)) return SpiritTravelService.start(player);
            else if (key.equals(GeneratedMod.SEVEN_ARROWS)) return SevenArrowsService.start(player, state);
            else if (key.equals(GeneratedMod.CELESTIAL_AVATAR)) return CelestialAvatarService.start(player);
            return true;
        }
        var art = SlashArtsRegistry.REGISTRY.get().getValue(key);
        if (art == null) return false;
        // doArts runs before the event is posted, so a later cancel only changes the return value
        // and skips the combo update.
        var doneArts = art.doArts(type, player);
        var event = new SlashBladeEvent.PerformSlashArtEvent(player, 0, state, doneArts, type);
        var previous = state.getSlashArtsKey();
        // The finally restores the blade's own art key even if a listener throws, so the drawn key
        // is only visible to listeners.
        try {
            state.setSlashArtsKey(key);
            MinecraftForge.EVENT_BUS.post(event);
        } finally {
            state.setSlashArtsKey(previous);
        }
        if (event.isCanceled()) return false;
        doneArts = event.getComboState();
        // The event's combo is applied only when it is non-null, not NONE and present in the combo
        // registry.
        if (doneArts != null && !doneArts.equals(ComboStateRegistry.NONE.getId()) && ComboStateRegistry.REGISTRY.get().containsKey(doneArts)) state.updateComboSeq(player, doneArts);
        SkillEngine.visual(player, false, true, true);
        return true;
    }

    /**
     * There are two tuning weights, one for this addon's arts and one for all others, and both are
     * read through ticks().
     */
    private static int weight(ResourceLocation key) {
        return GameEvents.isOwnArt(key) ? AbilityTuning.CHAOS_OWN_WEIGHT.ticks() : AbilityTuning.CHAOS_OTHER_WEIGHT.ticks();
    }

    private SlashArtServices() {}
}
