/*
 * Holds the static game-event handlers that GeneratedMod registers one by one, plus the gun and
 * loot helpers they call. Right-click events are split by kind (item, block, entity,
 * position-specific entity, empty hand), and each kind gets parallel handlers that fire a seat
 * gun, fire a vehicle weapon, cycle vehicle seats or mark a rider with the selection wand. A
 * handler that takes a click cancels it with SUCCESS on both sides, so vanilla use does not run,
 * but does the real work only on the server. Empty-hand clicks are never canceled and instead send
 * a packet from the client.
 */
package cn.ixvemex.generated.wasd323232;

public final class ModEventHandlers {

    // 启动时建好村民声音文件夹.
    public static void ensureSoundFolderOnServerStart(net.neoforged.neoforge.event.server.ServerAboutToStartEvent event) {
        // ServerAboutToStartEvent fires before ServerStartingEvent, so the folder already exists
        // when seedSoundFolderOnServerJoin copies into it.
        cn.ixvemex.generated.wasd323232.sound.VillagerSoundFolders.ensureFolder();
    }

    // 用原版声音填充村民声音文件夹.
    public static void seedSoundFolderOnServerJoin(net.neoforged.neoforge.event.server.ServerStartingEvent event) {
        // Runs on ServerStartingEvent, not when a player joins, and passes the server's resource
        // manager as the source to read from.
        cn.ixvemex.generated.wasd323232.sound.VillagerSoundFolders.seedVanillaSounds(event.getServer().getResourceManager());
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void creative(net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == net.minecraft.world.item.CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.VILLAGER_COMPRESSOR.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.ASSEMBLY_TABLE.get());
        }
        if (event.getTabKey() == net.minecraft.world.item.CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.SELECTION_WAND.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.VILLAGER_BLUEPRINT.get());
        }
        if (event.getTabKey() == net.minecraft.world.item.CreativeModeTabs.INGREDIENTS) {
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.VILLAGER_MATERIAL.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_FRAME.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_SEAT_FRAME.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_BOAT_DRIVER_FRAME.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_BOAT_SEAT_FRAME.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_WHEEL.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_PROPELLER.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_SMALL_PROPELLER.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_WATER_PROPELLER.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_UFO.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_UFO_CORE.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_SOUND.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_GEAR.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_HEAD.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_MACHINE_GUN.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.MODULE_CANNON.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.HEAD_BULLET.get());
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.BODY_SHELL.get());
        }
        if (event.getTabKey() == net.minecraft.world.item.CreativeModeTabs.COMBAT) {
            event.accept(cn.ixvemex.generated.wasd323232.item.ModItems.VILLAGER_MODULE_HELMET.get());
        }
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void captureVillager(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        // The client returns here, so the stack edit, the villager removal and the cancel below
        // happen only on the server.
        if (!(event.getTarget() instanceof net.minecraft.world.entity.npc.Villager villager) || event.getLevel().isClientSide) {
            return;
        }
        net.minecraft.world.item.ItemStack held = event.getItemStack();
        if (!held.is(cn.ixvemex.generated.wasd323232.item.ModItems.VILLAGER_COMPRESSOR.get())) {
            return;
        }
        if (!villager.isAlive()) {
            return;
        }
        // A compressor already holding a villager refuses a second one and leaves the click to the
        // later listeners.
        if (cn.ixvemex.generated.wasd323232.item.ItemData.getBoolean(held, "StoredVillager")) {
            return;
        }
        // Storing a villager resets the Wheat counter to 0. discard then removes the villager
        // without a death and without drops.
        cn.ixvemex.generated.wasd323232.item.ItemData.putBoolean(held, "StoredVillager", true);
        cn.ixvemex.generated.wasd323232.item.ItemData.putInt(held, "Wheat", 0);
        villager.discard();
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        // Canceling stops the vanilla villager interaction. Because later listeners skip canceled
        // events, the seat-gun, seat-switch and wand handlers do not see this click.
        event.setCanceled(true);
        // The true flag shows the message on the action bar rather than in chat.
        event.getEntity().displayClientMessage(cn.ixvemex.generated.wasd323232.util.Msg.of("misc.compressor_stored"), true);
    }

    @net.neoforged.bus.api.SubscribeEvent public static void fireSeatedGunItem(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        // Only a player riding a VillagerSeatEntity flagged as a gun seat is handled; any other
        // click passes through unchanged.
        if (!(event.getEntity().getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity seat) || !seat.isGunSeat()) {
            return;
        }
        // The click is canceled on both sides so firing replaces the item use, and the shot itself
        // happens only on the server.
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (!event.getLevel().isClientSide) {
            fireSeatedGun(event.getEntity().level(), seat, event.getEntity());
        }
    }

    /**
     * Same flow as fireSeatedGunItem, so a gunner aiming at a block fires instead of using the
     * block.
     */
    @net.neoforged.bus.api.SubscribeEvent public static void fireSeatedGunBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity().getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity seat) || !seat.isGunSeat()) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (!event.getLevel().isClientSide) {
            fireSeatedGun(event.getEntity().level(), seat, event.getEntity());
        }
    }

    /**
     * Same flow for clicks on an entity, so a gunner aiming at a mob fires instead of interacting
     * with it.
     */
    @net.neoforged.bus.api.SubscribeEvent public static void fireSeatedGunEntity(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity().getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity seat) || !seat.isGunSeat()) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (!event.getLevel().isClientSide) {
            fireSeatedGun(event.getEntity().level(), seat, event.getEntity());
        }
    }

    /**
     * Covers the position-specific entity click, which NeoForge raises before EntityInteract, so
     * that neither event slips through to vanilla.
     */
    @net.neoforged.bus.api.SubscribeEvent public static void fireSeatedGunEntitySpecific(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getEntity().getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity seat) || !seat.isGunSeat()) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (!event.getLevel().isClientSide) {
            fireSeatedGun(event.getEntity().level(), seat, event.getEntity());
        }
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void markVehiclePassenger(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        // Cancels only when tryMarkRider returns true; on false the entity click carries on
        // unchanged. This runs on both sides.
        if (!cn.ixvemex.generated.wasd323232.item.SelectionWandItem.tryMarkRider(event.getEntity(), event.getItemStack(), event.getTarget())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void markVehiclePassengerSpecific(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteractSpecific event) {
        if (!cn.ixvemex.generated.wasd323232.item.SelectionWandItem.tryMarkRider(event.getEntity(), event.getItemStack(), event.getTarget())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
    }

    // 在方块上右键时，用射线命中点标记乘员.
    @net.neoforged.bus.api.SubscribeEvent
    public static void markVehiclePassengerByRay(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        net.minecraft.world.phys.BlockHitResult blockHit = event.getHitVec();
        // getHitVec is null-guarded, and a missing hit still calls tryMarkByRayOnBlock, passing a
        // null point.
        net.minecraft.world.phys.Vec3 hitPoint = blockHit == null ? null : blockHit.getLocation();
        if (!cn.ixvemex.generated.wasd323232.item.SelectionWandItem.tryMarkByRayOnBlock(event.getEntity(), event.getItemStack(), hitPoint)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void markVehiclePassengerInAir(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        // Used when no block is targeted, so tryMarkByRayInAir gets no hit point, only the player
        // and the held stack.
        if (!cn.ixvemex.generated.wasd323232.item.SelectionWandItem.tryMarkByRayInAir(event.getEntity(), event.getItemStack())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
    }

    @net.neoforged.bus.api.SubscribeEvent public static void fireSeatedGunEmpty(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickEmpty event) {
        // RightClickEmpty is raised only on the client, so the shot cannot happen here;
        // sendGunFire asks the server to fire.
        if (!(event.getEntity().getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity seat) || !seat.isGunSeat()) {
            return;
        }
        if (event.getLevel().isClientSide) {
            cn.ixvemex.generated.wasd323232.network.ModPackets.sendGunFire();
        }
    }

    // 玩家骑在非武器模式的载具上时返回该载具，否则返回 null.
    private static cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity switchableVehicle(net.minecraft.world.entity.player.Player player) {
        // A vehicle in weapon mode is not switchable, which leaves its clicks to the vehicle gun
        // handlers. For example, riding a vehicle whose isWeaponMode() is true gives null, and
        // every switchVehicleSeat handler returns at once.
        return player.getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity vehicle && !vehicle.isWeaponMode() ? vehicle : null;
    }

    @net.neoforged.bus.api.SubscribeEvent public static void switchVehicleSeatItem(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        // Both sides cancel, but only the client sends sendCycleVehicleSeat, so one click produces
        // one packet from the player's own client.
        if (switchableVehicle(event.getEntity()) == null) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (event.getLevel().isClientSide) {
            cn.ixvemex.generated.wasd323232.network.ModPackets.sendCycleVehicleSeat();
        }
    }

    @net.neoforged.bus.api.SubscribeEvent public static void switchVehicleSeatBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // Same flow as switchVehicleSeatItem for a click on a block.
        if (switchableVehicle(event.getEntity()) == null) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (event.getLevel().isClientSide) {
            cn.ixvemex.generated.wasd323232.network.ModPackets.sendCycleVehicleSeat();
        }
    }

    @net.neoforged.bus.api.SubscribeEvent public static void switchVehicleSeatEntity(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        // Same flow for a click on an entity.
        if (switchableVehicle(event.getEntity()) == null) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (event.getLevel().isClientSide) {
            cn.ixvemex.generated.wasd323232.network.ModPackets.sendCycleVehicleSeat();
        }
    }

    @net.neoforged.bus.api.SubscribeEvent public static void switchVehicleSeatEntitySpecific(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteractSpecific event) {
        // Same flow for the position-specific entity click.
        if (switchableVehicle(event.getEntity()) == null) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (event.getLevel().isClientSide) {
            cn.ixvemex.generated.wasd323232.network.ModPackets.sendCycleVehicleSeat();
        }
    }

    @net.neoforged.bus.api.SubscribeEvent public static void switchVehicleSeatEmpty(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickEmpty event) {
        if (switchableVehicle(event.getEntity()) == null) {
            return;
        }
        // 空手右键不取消事件，只在客户端发包.
        if (event.getLevel().isClientSide && event.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND) {
            cn.ixvemex.generated.wasd323232.network.ModPackets.sendCycleVehicleSeat();
        }
    }

    @net.neoforged.bus.api.SubscribeEvent public static void fireVehicleGunItem(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        // All three checks must pass: the player rides a VillagerVehicleEntity, that vehicle has
        // an active weapon, and this player is its weapon operator. Clicks from any other
        // passenger are left uncanceled.
        if (!(event.getEntity().getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity vehicle) || !vehicle.hasActiveWeapon() || !vehicle.isWeaponOperator(event.getEntity())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (!event.getLevel().isClientSide) {
            // The vehicle fires on the server; the client side only cancels, so no item use runs
            // locally.
            vehicle.fire(event.getEntity());
        }
    }

    @net.neoforged.bus.api.SubscribeEvent public static void fireVehicleGunBlock(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // Same flow as fireVehicleGunItem for a click on a block.
        if (!(event.getEntity().getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity vehicle) || !vehicle.hasActiveWeapon() || !vehicle.isWeaponOperator(event.getEntity())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (!event.getLevel().isClientSide) {
            vehicle.fire(event.getEntity());
        }
    }

    @net.neoforged.bus.api.SubscribeEvent public static void fireVehicleGunEntity(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        // Same flow for a click on an entity.
        if (!(event.getEntity().getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity vehicle) || !vehicle.hasActiveWeapon() || !vehicle.isWeaponOperator(event.getEntity())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (!event.getLevel().isClientSide) {
            vehicle.fire(event.getEntity());
        }
    }

    @net.neoforged.bus.api.SubscribeEvent public static void fireVehicleGunEntitySpecific(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteractSpecific event) {
        // Same flow for the position-specific entity click.
        if (!(event.getEntity().getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity vehicle) || !vehicle.hasActiveWeapon() || !vehicle.isWeaponOperator(event.getEntity())) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (!event.getLevel().isClientSide) {
            vehicle.fire(event.getEntity());
        }
    }

    @net.neoforged.bus.api.SubscribeEvent public static void fireVehicleGunEmpty(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickEmpty event) {
        // This is a client-only empty-hand click, so it sends the same sendGunFire packet that
        // fireSeatedGunEmpty uses.
        if (!(event.getEntity().getVehicle() instanceof cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity vehicle) || !vehicle.hasActiveWeapon() || !vehicle.isWeaponOperator(event.getEntity())) {
            return;
        }
        if (event.getLevel().isClientSide) {
            cn.ixvemex.generated.wasd323232.network.ModPackets.sendGunFire();
        }
    }

    public static void fireSeatedGun(net.minecraft.world.level.Level level, cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity seat, net.minecraft.world.entity.player.Player player) {
        // Does nothing on the client. It also does nothing when the block entity at the seat's
        // bound position is missing or of another type, for example after that block was broken.
        if (level.isClientSide || !(level.getBlockEntity(seat.getBoundPos()) instanceof cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity be)) {
            return;
        }
        // The shot is handled by the block the seat is bound to, not by the seat entity, and the
        // player is passed along with it.
        cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlock.fireGun(level, seat.getBoundPos(), be, player);
    }

    public static void villageLoot(net.neoforged.neoforge.event.LootTableLoadEvent event) {
        net.minecraft.resources.ResourceLocation id = event.getName();
        // Matches only vanilla village chest tables such as
        // minecraft:chests/village/village_weaponsmith. Other namespaces, or paths like
        // chests/simple_dungeon, are left alone.
        if (!"minecraft".equals(id.getNamespace()) || !id.getPath().startsWith("chests/village/")) {
            return;
        }
        net.minecraft.world.level.storage.loot.LootTable table = event.getTable();
        // Both pools are added next to the table's existing pools, so vanilla loot is unchanged.
        // Weights of 18 and 82 give each chest an 18/100 chance of one material, and 6 and 94 give
        // a 6/100 chance of one wand.
        table.addPool(villagePool("villager_vehicle_material", cn.ixvemex.generated.wasd323232.item.ModItems.VILLAGER_MATERIAL.get(), 18, 82));
        table.addPool(villagePool("villager_vehicle_wand", cn.ixvemex.generated.wasd323232.item.ModItems.SELECTION_WAND.get(), 6, 94));
    }

    private static net.minecraft.world.level.storage.loot.LootPool villagePool(String name, net.minecraft.world.item.Item item, int itemWeight, int emptyWeight) {
        // The single roll picks the item entry or the empty entry by weight, giving a chance of
        // itemWeight / (itemWeight + emptyWeight), and at most one entry is chosen.
        return net.minecraft.world.level.storage.loot.LootPool.lootPool()
                .name(name)
                .setRolls(net.minecraft.world.level.storage.loot.providers.number.ConstantValue.exactly(1.0F))
                .add(net.minecraft.world.level.storage.loot.entries.LootItem.lootTableItem(item).setWeight(itemWeight))
                .add(net.minecraft.world.level.storage.loot.entries.EmptyLootItem.emptyItem().setWeight(emptyWeight))
                .build();
    }

    private ModEventHandlers() {}
}
