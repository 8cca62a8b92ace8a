/*
 * Holds the storage menu type and its id, and register() adds STORAGE to class_7923.field_41187
 * under STORAGE_ID through class_2378.method_10230.
 */
package cn.ixvemex.generated.flaming;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

public final class FlamingMenus {
   public static final int OPEN_STORAGE_BUTTON = 42;
   public static final class_2960 STORAGE_ID = new class_2960("fl_flaming_remastered", "flaming_storage");
   public static final class_3917<FlamingStorageMenu> STORAGE;

   private FlamingMenus() {
   }

   public static void register() {
      class_2378.method_10230(class_7923.field_41187, STORAGE_ID, STORAGE);
   }

   static {
      // The Fabric extended type builds the client-side menu through FlamingStorageMenu's (id,
      // inventory, buffer) constructor.
      STORAGE = new ExtendedScreenHandlerType(FlamingStorageMenu::new);
   }
}
