/*
 * Halves the remaining duration of harmful effects on entities under SWEET_DEW, on the server
 * only. onEffectAdded halves each newly added effect, and halveActiveNegatives halves all current
 * ones. Both go through halve, which writes the new duration into the MobEffectInstance by
 * reflection and then resends the effect to a ServerPlayer's client. The reflected field is looked
 * up once and cached; if no field is found, nothing is ever halved.
 */
package cn.ixvemex.generated.idxianidxianaquapir.event;

import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;

import java.lang.reflect.Field;

import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "immortal_spells")
public final class SweetDewRules {
    /**
     * durationLookupDone marks the lookup as finished even when durationField stays null, so a
     * failed lookup is never retried.
     */
    private static volatile Field durationField;
    private static volatile boolean durationLookupDone;

    private SweetDewRules() {
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        if (!entity.m_21023_(XianEffects.SWEET_DEW.get())) return;
        halve(entity, event.getEffectInstance());
    }

    /**
     * Halves the remaining duration of every negative effect already active on the entity.
     */
    public static void halveActiveNegatives(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) return;
        for (MobEffectInstance instance : entity.m_21220_()) {
            halve(entity, instance);
        }
    }

    private static void halve(LivingEntity entity, MobEffectInstance instance) {
        if (instance == null || !isNegative(instance.m_19544_())) return;

        int duration = instance.m_19557_();
        // Durations of 1 or less are left as they are; 2 becomes 1, 7 becomes 3, 101 becomes 50.
        if (duration <= 0 || duration < 2) return;
        int halved = Math.max(1, duration / 2);
        if (halved == duration) return;
        // If the write fails, no packet goes out, so the client is never shown a duration the
        // server does not hold.
        if (!writeDuration(instance, halved)) return;
        // Without this packet a player's client would keep showing the old duration.
        if (entity instanceof ServerPlayer player) {
            player.f_8906_.m_9829_(new ClientboundUpdateMobEffectPacket(player.m_19879_(), instance));
        }
    }

    private static boolean writeDuration(MobEffectInstance instance, int ticks) {
        Field field = durationField();
        if (field == null) return false;
        try {
            field.setInt(instance, ticks);
            return true;
        } catch (IllegalAccessException | RuntimeException ignored) {
            return false;
        }
    }

    private static Field durationField() {
        if (durationLookupDone) return durationField;
        // The second test inside the lock stops two threads from both running the lookup;
        // durationLookupDone is written after durationField, so a reader that sees it true also
        // sees the field.
        synchronized (SweetDewRules.class) {
            if (durationLookupDone) return durationField;
            // The names are tried in order, and a field is taken only if its type is int.
            for (String name : new String[]{"duration", "f_19503_"}) {
                try {
                    Field candidate = MobEffectInstance.class.getDeclaredField(name);
                    if (candidate.getType() == int.class) {
                        candidate.setAccessible(true);
                        durationField = candidate;
                        break;
                    }
                } catch (NoSuchFieldException | RuntimeException ignored) {
                    // Try the next known name.
                }
            }
            durationLookupDone = true;
            return durationField;
        }
    }

    private static boolean isNegative(MobEffect effect) {
        // HOLLOW_SOUL counts as negative whatever its category; every other effect must be
        // HARMFUL.
        return effect == XianEffects.HOLLOW_SOUL.get()
            || effect.m_19483_() == MobEffectCategory.HARMFUL;
    }
}
