// Stand-in for Minecraft's AbstractContainerScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;

/**
 * The type parameter is unbounded here, while Minecraft bounds it to AbstractContainerMenu.
 */
public abstract class AbstractContainerScreen<T> extends Screen {
}
