/*
 * Wires the plate mod into the game: it registers the plate item, adds it to the combat creative
 * tab, declares the server-to-client sync packet, and routes three game events to PlateManager.
 * Damage to a server player is first offered to the plate pool, which lowers the damage that gets
 * through; login pushes the current value to the client, and respawn refills the plate.
 */
package cn.ixvemex.generated.blackopsarmorplate;

import cn.ixvemex.generated.blackopsarmorplate.client.ClientPayloadHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "black_ops_armor_plate";
    /**
     * The deferred register only takes effect once it is attached to the mod event bus in the
     * constructor.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);

    public static final DeferredItem<Item> BULLETPROOF_PLATE = ITEMS.registerItem(
        "bulletproof_plate", BulletproofPlateItem::new, new Item.Properties()
    );

    /**
     * Item registration and the two mod-bus listeners must be attached here, during mod
     * construction, before those registration events fire; the gameplay listeners go on the game
     * bus instead.
     */
    public GeneratedMod(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(this::onBuildCreativeTabs);
        modEventBus.addListener(this::onRegisterPayloads);

        // 防弹甲吸收伤害：在 Pre 阶段修改 newDamage
        NeoForge.EVENT_BUS.addListener(this::onLivingDamagePre);

        // 上线：同步血条
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
        // 重生：防弹甲重置满值
        NeoForge.EVENT_BUS.addListener(this::onPlayerRespawn);
    }

    private void onBuildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(BULLETPROOF_PLATE);
        }
    }

    private void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The string "1" is the network protocol version for every payload registered through this
        // registrar.
        PayloadRegistrar registrar = event.registrar("1");
        // Only the client side acts on the sync packet: enqueueWork moves the HUD update onto the
        // client main thread, and the server-side handler is a no-op.
        registrar.playToClient(
            PlateSyncPayload.TYPE,
            PlateSyncPayload.STREAM_CODEC,
            new DirectionalPayloadHandler<>(
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.handle(payload)),
                (payload, context) -> { }
            )
        );
    }

    private void onLivingDamagePre(LivingDamageEvent.Pre event) {
        // Non-player entities are skipped, so only players have a plate pool.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Example: 12 incoming damage with 5 plate points left gives absorbed 5, so the player
        // takes 7. With 30 points, all 12 is absorbed and new damage becomes 0.
        float postArmor = event.getNewDamage();
        if (postArmor <= 0) {
            return;
        }
        float absorbed = PlateManager.absorb(player, postArmor);
        if (absorbed > 0) {
            event.setNewDamage(postArmor - absorbed);
        }
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // EVENT_NONE only refreshes the HUD value, and the first get for a player not yet seen
            // stores a full plate.
            PlateManager.sync(player, PlateManager.EVENT_NONE);
        }
    }

    private void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PlateManager.reset(player);
        }
    }
}
