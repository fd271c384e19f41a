// Stand-in for Minecraft's client main: starts the mod as Fabric Loader does, then plays the commands.
package net.minecraft.client.main;

import com.google.gson.*;

import dev.vellum.mod.client.VellumScreen;

import java.io.*;
import java.util.*;

import net.fabricmc.api.*;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;

import org.lwjgl.glfw.GLFW;

public class Main {
    private static final Map<List<Integer>, LevelChunk> CHUNKS = new HashMap<>();
    private static final BlockState.Property OPEN = new BlockState.Property("open");
    public static ServerPlayer serverPlayer;
    private static BlockPos opened;

    /**
     * Where Minecraft's main starts the game, this one loads the mod's entry points from
     * fabric.mod.json and skips the main ones under --client-only. It then plays one trimmed,
     * whitespace-split command per nonblank input line, and each command is followed by one
     * end-of-tick pass and one printed status line.
     */
    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        Minecraft client = Minecraft.getInstance();
        client.gameDirectory = new File(options.contains("--gameDir") ? args[options.indexOf("--gameDir") + 1] : "run");
        JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json")))
                .getAsJsonObject().getAsJsonObject("entrypoints");
        if (!options.contains("--client-only"))
            for (JsonElement name : entrypoints.getAsJsonArray("main")) ((ModInitializer) create(name)).onInitialize();
        for (JsonElement name : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) create(name)).onInitializeClient();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) if (!line.isBlank()) play(client, line.trim().split("\\s+"));
    }

    private static Object create(JsonElement className) throws ReflectiveOperationException {
        return Class.forName(className.getAsString()).getConstructor().newInstance();
    }

    private static void play(Minecraft client, String[] words) {
        BlockPos pos = words[0].matches("at|chest|barrel|use") ? new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])) : null;
        switch (words[0]) {
            case "at" -> {
                client.level = new ClientLevel((x, z, status, load) -> Math.abs(x - (pos.getX() >> 4)) <= 4 && Math.abs(z - (pos.getZ() >> 4)) <= 4
                        ? CHUNKS.computeIfAbsent(List.of(x, z), key -> new LevelChunk()) : null);
                client.player = new Player(client.level, pos);
                serverPlayer = new ServerPlayer(new Level((x, z, status, load) -> CHUNKS.get(List.of(x, z)), false), pos);
            }
            case "chest", "barrel" -> {
                BlockState state = new BlockState();
                if (words[0].equals("barrel")) state.values.put(OPEN, false);
                List<ItemStack> stacks = new ArrayList<>();
                for (int i = 5; i < words.length; i += 2)
                    stacks.add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.tryParse(words[i - 1])), Integer.parseInt(words[i])));
                CHUNKS.computeIfAbsent(List.of(pos.getX() >> 4, pos.getZ() >> 4), key -> new LevelChunk())
                        .getBlockEntities().put(pos, new BaseContainerBlockEntity(state, stacks));
            }
            case "key" -> {
                if (client.gui.screen() != null) client.gui.screen().keyPressed(new KeyEvent(GLFW.GLFW_KEY_K, 0, 0));
                else KeyMapping.click(GLFW.GLFW_KEY_K);
            }
            case "send" -> {
                if (client.gui.screen() instanceof VellumScreen page)
                    page.driver().send(words[1], JsonParser.parseString(String.join(" ", List.of(words).subList(2, words.length))));
            }
            case "use" -> {
                if (client.level == null) break;
                close(client);
                // Every listener runs and the results are ignored; Fabric stops at the first
                // result other than PASS.
                UseBlockCallback.EVENT.listeners.forEach(l -> l.interact(client.player, client.level, InteractionHand.MAIN_HAND, new BlockHitResult(pos)));
                if (client.level.hasChunkAt(pos) && CHUNKS.get(List.of(pos.getX() >> 4, pos.getZ() >> 4)).getBlockEntities().containsKey(pos)) {
                    client.gui.screen = new AbstractContainerScreen<>() {};
                    client.level.getBlockState(opened = pos).values.replace(OPEN, true);
                }
            }
            case "esc" -> close(client);
            case "render" -> {
                Gizmos.DRAWN.clear();
                LevelRenderEvents.BEFORE_GIZMOS.listeners.forEach(l -> l.beforeGizmos(null));
                Gizmos.DRAWN.forEach((drawn, onTop) -> System.out.println("outline " + text(drawn) + (onTop ? " on top" : "")));
            }
        }
        ClientTickEvents.END_CLIENT_TICK.listeners.forEach(l -> l.onEndTick(client));
        System.out.println(client.gui.screen() instanceof VellumScreen page ? page.driver().data()
                : client.gui.screen() != null ? "container " + text(opened) : "no screen");
    }

    private static String text(BlockPos pos) { return pos.getX() + " " + pos.getY() + " " + pos.getZ(); }

    private static void close(Minecraft client) {
        if (client.gui.screen() != null) client.gui.screen().onClose();
        if (opened != null) client.level.getBlockState(opened).values.replace(OPEN, false);
        opened = null;
    }
}
