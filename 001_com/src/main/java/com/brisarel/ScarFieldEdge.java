package com.brisarel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hits from a player holding a Scarred Edge at its final stage (stage 5) also carve a
 * lingering bleed into the target (see {@link ScarFieldDamage}).
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ScarFieldEdge {

    /**
     * NBT integer read from the held stack's tag; a missing key means the item does not qualify.
     */
    public static final String STAGE_KEY = "EternityScarStage";
    public static final int FINAL_STAGE = 5;

    /**
     * Bleed applied per hit: 3 per tick over 150 ticks, at most 450 in total.
     */
    public static final float PER_TICK = 3.0f;
    public static final int DURATION = 150;
    public static final float TOTAL = 450.0f;

    private ScarFieldEdge() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        // Only hits whose causing entity is a server player carve a bleed.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }
        LivingEntity target = event.getEntity();
        // Self-hits and client-side events are ignored.
        if (target == attacker || attacker.m_9236_().m_5776_()) {
            return;
        }
        // Only the main-hand stack is checked.
        if (!isFinalEdge(attacker.m_21205_())) {
            return;
        }
        // Each qualifying hit restarts the bleed, replacing whatever total was left from the
        // earlier carve.
        ScarFieldDamage.carve(target, PER_TICK, DURATION, TOTAL);
    }

    public static boolean isFinalEdge(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        // Any stage at or above FINAL_STAGE qualifies here; ScarInscription.eligible instead
        // requires exactly 5.
        return tag != null && tag.m_128441_(STAGE_KEY) && tag.m_128451_(STAGE_KEY) >= FINAL_STAGE;
    }
}
