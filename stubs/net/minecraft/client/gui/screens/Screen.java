// Stand-in for Minecraft's Screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

public abstract class Screen {
    public boolean keyPressed(KeyEvent event) { return false; }

    /**
     * Sets the field directly; Minecraft's calls setScreen(null).
     */
    public void onClose() { Minecraft.getInstance().gui.screen = null; }
}
