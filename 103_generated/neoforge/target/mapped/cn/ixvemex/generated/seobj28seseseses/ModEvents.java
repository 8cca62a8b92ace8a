package cn.ixvemex.generated.seobj28seseseses;

import cn.ixvemex.generated.seobj28seseseses.logic.CabinetEffects;
import cn.ixvemex.generated.seobj28seseseses.logic.CabinetInventoryBridge;
import cn.ixvemex.generated.seobj28seseseses.logic.CabinetLogic;
import cn.ixvemex.generated.seobj28seseseses.logic.EffectChainGuard;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = SwordCabinetMod.MOD_ID)
public final class ModEvents {
    /**
     * 把旧 Mod ID 下的剑匣物品条目重映射到本模组的同名物品上。
     */
    @SubscribeEvent
    public static void onMissingMappings(MissingMappingsEvent event) {
        // Only item mappings named sword_cabinet are remapped; other missing entries under the
        // legacy namespaces are left unresolved.
        for (String legacy : SwordCabinetMod.LEGACY_MOD_IDS) {
            for (MissingMappingsEvent.Mapping<Item> m : event.getMappings(ForgeRegistries.Keys.ITEMS, legacy)) {
                if (m.getKey().getPath().equals("sword_cabinet")) {
                    m.remap(ModItems.SWORD_CABINET.get());
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        // Server side only; client players return here.
        if (player.level().isClientSide) return;
        int refreshTicks = CabinetConfig.refreshTicks.get();
        // Adding the entity id spreads players across ticks. Example: refresh 5, game time 100, id
        // 3 gives 103 mod 5 = 3, so not due; id 5 is due. floorMod keeps the result non-negative.
        boolean dueTick = Math.floorMod(player.level().getGameTime() + player.getId(), refreshTicks) == 0;
        // SE 刷新与脏数据同步按配置间隔执行（按实体 id 错开），待结算击杀每刻处理
        if (dueTick) CabinetEffects.refresh(player);
        // Pending kills are flushed every tick, unlike the SE refresh and dirty sync, which run
        // only on due ticks.
        if (player instanceof ServerPlayer sp) CabinetLogic.flushPendingKills(sp);
        if (dueTick) CabinetInventoryBridge.flushDirty(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        CabinetEffects.forget(event.getEntity());
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        CabinetEffects.forget(event.getEntity());
        // Cached effects are cleared before refreshing so a fresh login starts from nothing.
        CabinetEffects.refresh(event.getEntity());
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) CabinetLogic.forgetPendingKills(sp);
        CabinetEffects.forget(event.getEntity());
    }

    /**
     * Also receives cancelled hurt events.
     */
    @SubscribeEvent(receiveCanceled = true)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().level().isClientSide) return;
        // Cheap global check first so the owner chain walk is skipped when no player has a usable
        // blade.
        if (!CabinetInventoryBridge.anyUsableBlade()) return;
        var source = event.getSource();
        Entity directAttacker = source.getDirectEntity();
        // 沿投射物/召唤物的所有者链回到真正的玩家
        ServerPlayer attacker = findPlayerAttacker(directAttacker);
        if (attacker == null) {
            // 直接来源找不到玩家时，改查伤害的归属实体
            attacker = findPlayerAttacker(source.getEntity());
        }
        // Self damage never triggers cabinet effects.
        if (attacker == null || attacker == event.getEntity()
                || !CabinetInventoryBridge.hasUsableBlade(attacker)) return;
        final ServerPlayer trigger = attacker;
        // The guard sees the direct attacker so derived attacks can be tracked and limited by
        // depth and budget.
        EffectChainGuard.run(trigger, directAttacker, EffectChainGuard.Channel.HIT,
                () -> CabinetEffects.onMainHandBladeHit(trigger, event.getEntity()));
    }

    /**
     * 非玩家生物死亡时，把这次击杀计入击杀者的剑匣。
     */
    @SubscribeEvent(receiveCanceled = true)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) return;
        // Player deaths never count as kills.
        if (event.getEntity() instanceof Player) return;
        if (!CabinetInventoryBridge.anyUsableBlade()) return;
        // 先从伤害来源（直接来源，再归属实体）沿所有者链找玩家
        ServerPlayer attacker = findPlayerAttacker(event.getSource().getDirectEntity());
        if (attacker == null) {
            attacker = findPlayerAttacker(event.getSource().getEntity());
        }
        // 来源链找不到时，再看死者记录的击杀归属与最后攻击者
        if (attacker == null) {
            // Fallbacks read the victim's recorded killer, then its last hurt-by mob; only server
            // players count.
            attacker = asServerPlayer(event.getEntity().getKillCredit());
        }
        if (attacker == null) {
            attacker = asServerPlayer(event.getEntity().getLastHurtByMob());
        }
        if (attacker == null || !CabinetInventoryBridge.hasUsableBlade(attacker)) return;
        CabinetLogic.onPlayerKill(attacker);
    }

    private static ServerPlayer findPlayerAttacker(Entity candidate) {
        Entity cursor = candidate;
        // At most 8 hops, so an owner cycle longer than one step still ends; a self-owning entity
        // stops at once and yields null.
        for (int i = 0; i < 8 && cursor != null; i++) {
            ServerPlayer player = asServerPlayer(cursor);
            if (player != null) return player;
            Entity next = null;
            // Traceable owner is tried first; the ownable owner is only used when that gives null.
            if (cursor instanceof TraceableEntity traceable) next = traceable.getOwner();
            if (next == null && cursor instanceof OwnableEntity ownable) next = ownable.getOwner();
            if (next == null || next == cursor) return null;
            cursor = next;
        }
        return null;
    }

    private static ServerPlayer asServerPlayer(Entity e) {
        return e instanceof ServerPlayer sp ? sp : null;
    }

    private ModEvents() {
    }
}
