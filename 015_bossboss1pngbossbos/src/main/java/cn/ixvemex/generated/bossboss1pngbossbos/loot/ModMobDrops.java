/*
 * Adds custom drops when certain mobs die. One Forge handler checks the dying entity in a fixed
 * order, and each matching branch returns, so an entity gets at most one drop set. The
 * NailongBeast branch runs whoever the killer is; the later branches require the damage source's
 * m_7639_ entity to be a Player. Every stack goes through the entity's m_5552_ with a 0.0F offset,
 * either directly or through drop.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.loot;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.MoonRainbowWarden;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class ModMobDrops {
    private ModMobDrops() {
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Skips when the level's f_46443_ flag is set or another listener already canceled the
        // death, so a canceled death drops nothing.
        if (event.getEntity().m_9236_().f_46443_ || event.isCanceled()) {
            return;
        }
        if (event.getEntity() instanceof NailongBeast nailong) {
            drop(nailong, new ItemStack(GeneratedMod.FREEDOM_WATCH.get()));
            drop(nailong, new ItemStack(Items.f_41959_, 5));
            drop(nailong, new ItemStack(Items.f_42110_, 3));
            drop(nailong, new ItemStack(Items.f_41854_, 3));
            // Experience worth 100 is added at the beast's position through
            // ExperienceOrb.m_147082_, but only when the level is a ServerLevel.
            if (nailong.m_9236_() instanceof ServerLevel server) {
                ExperienceOrb.m_147082_(server, nailong.m_20182_(), 100);
            }
            return;
        }
        // The remaining drops only happen when a player is responsible for the kill
        if (!(event.getSource().m_7639_() instanceof Player)) {
            return;
        }
        if (event.getEntity() instanceof LegendaryWither wither) {
            // Two separate single-count template stacks rather than one stack of two.
            drop(wither, new ItemStack(GeneratedMod.BLOOD_SMITHING_TEMPLATE.get()));
            drop(wither, new ItemStack(GeneratedMod.BLOOD_SMITHING_TEMPLATE.get()));
            drop(wither, new ItemStack(Items.f_42686_, 3));
            drop(wither, new ItemStack(Items.f_42729_, 2));
            return;
        }
        if (event.getEntity() instanceof MoonRainbowWarden) {
            event.getEntity().m_5552_(new ItemStack(GeneratedMod.DEMON_WINGS.get()), 0.0F);
            return;
        }
        // Fallback for any other player kill: only the two listed EntityType values drop a magic
        // sword core, and every other type drops nothing extra.
        EntityType<?> type = event.getEntity().m_6095_();
        if (type == EntityType.f_20565_ || type == EntityType.f_217015_) {
            event.getEntity().m_5552_(new ItemStack(GeneratedMod.MAGIC_SWORD_CORE.get()), 0.0F);
        }
    }

    private static void drop(LivingEntity entity, ItemStack stack) {
        entity.m_5552_(stack, 0.0F);
    }
}
