// Stand-in for Vellum's VellumScreen and its driver.
package dev.vellum.mod.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;
import java.util.function.*;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public class VellumScreen extends Screen {
    private final VellumDriver driver;

    VellumScreen(JsonObject data) { driver = new VellumDriver(data, new HashMap<>(), new ArrayList<>(), new ArrayList<>()); }

    public VellumDriver driver() { return driver; }

    @Override
    public boolean keyPressed(KeyEvent event) { return driver.keyHandlers.stream().anyMatch(handler -> handler.test(event)); }

    @Override
    public void onClose() {
        driver.closeHandlers.forEach(Runnable::run);
        driver.closeHandlers.clear();
        super.onClose();
    }

    public record VellumDriver(JsonObject data, Map<String, Consumer<JsonElement>> messageHandlers,
            List<Predicate<KeyEvent>> keyHandlers, List<Runnable> closeHandlers) {
        public void merge(JsonObject json) { json.asMap().forEach(data::add); }

        public void onMessage(String channel, Consumer<JsonElement> handler) { messageHandlers.merge(channel, handler, Consumer::andThen); }

        public void onKey(Predicate<KeyEvent> handler) { keyHandlers.add(handler); }

        public void onClose(Runnable handler) { closeHandlers.add(handler); }

        public void send(String channel, JsonElement value) { messageHandlers.getOrDefault(channel, v -> {}).accept(value); }
    }
}
