/*
 * Factory for the storage menu at one block position. createMenu builds FlamingStorageMenu in the
 * player's level, and writeScreenOpeningData writes the position into the buffer, which the
 * client-side buffer constructor reads back.
 */
package cn.ixvemex.generated.flaming;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class FlamingStorageMenuProvider implements ExtendedScreenHandlerFactory {
   private final class_2338 pos;

   public FlamingStorageMenuProvider(class_2338 pos) {
      this.pos = pos;
   }

   public class_1703 createMenu(int id, class_1661 inventory, class_1657 player) {
      return new FlamingStorageMenu(id, inventory, player.method_37908(), this.pos);
   }

   /**
    * The title is a translatable text built from its key.
    */
   public class_2561 method_5476() {
      return class_2561.method_43471("screen.fl_flaming_remastered.storage");
   }

   public void writeScreenOpeningData(class_3222 player, class_2540 buf) {
      buf.method_10807(this.pos);
   }
}
