// Stand-in for Minecraft's ClientLevel: the world as the client sees it. Its entities and time are
// those of the server's level the client plays in (the client's own player in place of its server
// copy), as the server's packets would bring them.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(new GameRules());
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public List<? extends Entity> getAllEntities() {
        Minecraft minecraft = Minecraft.getInstance();
        List<Entity> all = new ArrayList<>();
        if (minecraft.level == this && minecraft.getSingleplayerServer() != null) {
            for (Entity entity : minecraft.getSingleplayerServer().overworld().getAllEntities()) {
                all.add(minecraft.player != null && entity.getUUID().equals(minecraft.player.getUUID()) ? minecraft.player : entity);
            }
        }
        return all;
    }

    @Override
    public long getGameTime() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == this && minecraft.getSingleplayerServer() != null ? minecraft.getSingleplayerServer().overworld().getGameTime() : super.getGameTime();
    }
}
