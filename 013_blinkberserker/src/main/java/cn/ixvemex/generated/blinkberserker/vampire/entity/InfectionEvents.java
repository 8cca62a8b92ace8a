/*
 * Listens for living deaths on the server and, when the dead mob carried the vampire infection and
 * its type has a matching girl, spawns that girl where it died. The dead entity's type is looked
 * up in a type-to-girl map. The girl is then created, placed at the corpse's coordinates with its
 * facing, initialised and added to the level. Only after that does she speak her birth line, with
 * particles and a sound around her.
 */
package cn.ixvemex.generated.blinkberserker.vampire.entity;

import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Completes the infection loop: when an infected mob dies, it rises as the
 * Vampire Girl of its own species.
 */
@Mod.EventBusSubscriber(modid = "blink_berserker")
public final class InfectionEvents {

    private InfectionEvents() {}

    /**
     * Builds a fresh map on every call, so each registry supplier is read at lookup time. A type
     * that is absent here never converts, even if it died infected.
     */
    private static Map<EntityType<?>, EntityType<? extends AbstractVampireGirl>> conversions() {
        Map<EntityType<?>, EntityType<? extends AbstractVampireGirl>> m = new HashMap<>();
        m.put(EntityType.f_20510_, VampireInit.VAMPIRE_PIG_GIRL.get());
        m.put(EntityType.f_20520_, VampireInit.VAMPIRE_SHEEP_GIRL.get());
        m.put(EntityType.f_20557_, VampireInit.VAMPIRE_COW_GIRL.get());
        m.put(EntityType.f_20555_, VampireInit.VAMPIRE_CHICKEN_GIRL.get());
        m.put(EntityType.f_20501_, VampireInit.VAMPIRE_ZOMBIE_GIRL.get());
        m.put(EntityType.f_20524_, VampireInit.VAMPIRE_SKELETON_GIRL.get());
        m.put(EntityType.f_20558_, VampireInit.VAMPIRE_CREEPER_GIRL.get());
        m.put(EntityType.f_20566_, VampireInit.VAMPIRE_ENDERMAN_GIRL.get());
        return m;
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        Level level = dead.m_9236_();
        // Client levels stop here, so conversion and spawning happen only on the server.
        if (!(level instanceof ServerLevel sl)) return;
        if (!dead.m_21023_(VampireInit.VAMPIRE_INFECTION.get())) return;

        EntityType<? extends AbstractVampireGirl> girlType = conversions().get(dead.m_6095_());
        if (girlType == null) return;

        // Creation may give null, and then nothing rises.
        AbstractVampireGirl girl = girlType.m_20615_(sl);
        if (girl == null) return;
        girl.m_6034_(dead.m_20185_(), dead.m_20186_(), dead.m_20189_());
        girl.m_146922_(dead.m_146908_());
        girl.m_5616_(dead.m_146908_());
        girl.m_6518_(sl, sl.m_6436_(girl.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        girl.m_21530_();
        sl.m_7967_(girl);

        // BIRTH: she says her first words and the particles burst.
        girl.sayGirlLine(AbstractVampireGirl.LINE_BIRTH);
        // The birth line is spoken only after the girl is added. A new girl's tick count starts at
        // 0 against a last-quote tick of -100000, so the 40-tick rate limit lets it through.
        Infection.ritualParticles(sl, girl.m_20185_(), girl.m_20186_(), girl.m_20189_());
        sl.m_5594_(null, girl.m_20183_(), SoundEvents.f_12644_, girl.m_5720_(), 1.0f, 1.3f);
    }
}
