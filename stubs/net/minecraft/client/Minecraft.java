// Stand-in for Minecraft's client and its Gui.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Gui gui = new Gui();
    public File gameDirectory;
    public ClientLevel level;
    public Player player;

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * Runs at once; Minecraft queues tasks from other threads.
     */
    public void execute(Runnable task) { task.run(); }

    public static class Gui {
        public Screen screen;

        public Screen screen() { return screen; }
    }
}
