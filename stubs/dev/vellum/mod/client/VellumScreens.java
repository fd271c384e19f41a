// Stand-in for Vellum's VellumScreens.
package dev.vellum.mod.client;

import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;

public class VellumScreens {
    public static VellumScreen open(String page, JsonObject data) {
        if (VellumScreens.class.getResource("/assets/" + page.replace(':', '/')) == null) throw new IllegalArgumentException(page);
        VellumScreen screen = new VellumScreen(data);
        Minecraft.getInstance().gui.screen = screen;
        return screen;
    }
}
