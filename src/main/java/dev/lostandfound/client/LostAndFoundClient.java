/*
 * Runs a client-side item finder: a key binding opens a Vellum HTML screen, and the messages it
 * sends drive suggestions, item selection, favorites, clearing and searches. A search goes to the
 * server as a SearchRequest when the server accepts that payload; otherwise it scans the chunks
 * the client has loaded. Either path ends in showResults, which caches the matches, pushes JSON
 * merges to the open screen and fills MARKERS, which are drawn as highlighted cuboids each frame.
 * Markers are dropped when the player uses the block, or while a container screen is open and the
 * block reports a true "open" property. Static state is shared across these callbacks, and
 * favorites are saved to a text file under the config directory.
 */
package dev.lostandfound.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import dev.lostandfound.LostAndFound;
import dev.vellum.mod.client.VellumScreen;
import dev.vellum.mod.client.VellumScreens;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.lwjgl.glfw.GLFW;

public final class LostAndFoundClient implements ClientModInitializer {
    /**
     * Caps only the local chunk scan; results that arrive from the server are shown at whatever
     * length they arrive.
     */
    private static final int MAX_RESULTS = 32;
    private static final int MAX_SUGGESTIONS = 8;
    /**
     * History length that remember() trims to.
     */
    private static final int MAX_HISTORY = 4;
    /**
     * Copy-on-write lists let the render loop iterate a snapshot while tick, use-block or network
     * callbacks change them, without a ConcurrentModificationException.
     */
    private static final List<BlockPos> MARKERS = new CopyOnWriteArrayList<>();
    private static final List<String> SEARCH_HISTORY = new CopyOnWriteArrayList<>();
    private static final List<String> FAVORITES = new CopyOnWriteArrayList<>();
    /**
     * Set on each search, clamped to 16–256, and reused in the local scan and in the status text.
     */
    private static int searchRadius = 64;
    /**
     * Kept after the screen closes so initialData can show the previous result when the finder is
     * reopened.
     */
    private static List<LostAndFound.ContainerMatch> lastMatches = List.of();
    private static int lastItemCount;
    private static KeyMapping openKey;
    /**
     * Null whenever no finder screen is attached; every push to the UI checks it first.
     */
    private static VellumScreen activeScreen;
    /**
     * Empty means nothing is selected; resultJson then falls back to a chest id for the icon.
     */
    private static String selectedItemId = "";
    private static String selectedItemName = "";
    private static final GizmoStyle MARKER_STYLE = GizmoStyle.strokeAndFill(
            0xFF72D6AA, 2f, 0x1E72D6AA);

    @Override
    public void onInitializeClient() {
        // Loaded before anything else so the first screen opened already lists the saved
        // favorites.
        loadFavorites();
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("lostandfound", "controls"));
        openKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.lostandfound.open", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, category));
        // Markers in unloaded chunks are skipped rather than removed, so they show again once
        // their chunk loads; always-on-top keeps them visible through terrain.
        LevelRenderEvents.BEFORE_GIZMOS.register(context -> {
            ClientLevel level = Minecraft.getInstance().level;
            if (level == null) return;
            for (BlockPos pos : MARKERS) {
                if (level.hasChunkAt(pos)) Gizmos.cuboid(pos, MARKER_STYLE).setAlwaysOnTop();
            }
        });
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only the client-side call removes the marker, and PASS leaves the normal block
            // interaction untouched.
            if (world.isClientSide()) MARKERS.remove(hit.getBlockPos());
            return InteractionResult.PASS;
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every queued press this tick; presses made while there is no player are
            // consumed and ignored.
            while (openKey.consumeClick())
                if (client.player != null) openFinder();
            if (client.level == null || client.player == null) return;
            // The marker check runs only while a container screen is showing, so markers survive
            // until a marked container is actually opened.
            if (client.gui.screen() instanceof AbstractContainerScreen<?>)
                removeOpenedContainerMarker(client);
        });
        // The handler hops onto the client thread with execute before it touches MARKERS or the
        // screen; the label comes from whatever selection is current when the reply arrives.
        ClientPlayNetworking.registerGlobalReceiver(LostAndFound.SearchResults.TYPE, (payload, context) -> context.client().execute(() -> {
            MARKERS.clear();
            MARKERS.addAll(payload.matches().stream().map(LostAndFound.ContainerMatch::position).toList());
            showResults(selectedItemId, selectedItemName, payload.matches(), payload.itemCount());
        }));
    }

    private static void removeOpenedContainerMarker(Minecraft client) {
        // A marker is dropped only if its chunk is loaded and its block state has a property named
        // "open" whose value is true; blocks without such a property keep their marker.
        MARKERS.removeIf(pos -> {
            if (!client.level.hasChunkAt(pos)) return false;
            BlockState state = client.level.getBlockState(pos);
            return state.getValues().anyMatch(value -> value.property().getName().equals("open") &&
                    Boolean.TRUE.equals(value.value()));
        });
    }

    private static void openFinder() {
        // Each open builds a fresh screen and registers new handlers that close over that screen
        // instance.
        VellumScreen screen = VellumScreens.open("lostandfound:vellum/finder.html", initialData());
        activeScreen = screen;
        screen.driver().onMessage("query", value -> updateSuggestions(value.getAsString()));
        screen.driver().onMessage("select", value -> {
            selectedItemId = value.getAsString(); ItemStack stack = stackFor(selectedItemId);
            // Falls back to the raw id as the display name when the id is not in the item
            // registry.
            selectedItemName = stack.isEmpty() ? selectedItemId : stack.getHoverName().getString();
            merge("status", "Ready to search for " + selectedItemName + ".");
        });
        screen.driver().onMessage("search", value -> startSearch(value.getAsString()));
        // Toggles the id: remove returns false when it is absent, and only then is it added, so an
        // id is never listed twice. The file is rewritten on every toggle.
        screen.driver().onMessage("favorite", value -> { String id=value.getAsString(); if(!FAVORITES.remove(id)) FAVORITES.add(id); saveFavorites(); JsonObject data=new JsonObject(); data.add("favorites",favoritesJson()); screen.driver().merge(data); });
        // Clears markers, the selection and the cached result; history and favorites are left as
        // they are.
        screen.driver().onMessage("clear", value -> { MARKERS.clear(); selectedItemId=""; selectedItemName=""; lastMatches=List.of(); lastItemCount=0; JsonObject data=new JsonObject(); data.addProperty("status","Highlights cleared."); data.add("result",emptyResult()); data.add("matches",new JsonArray()); screen.driver().merge(data); });
        screen.driver().onMessage("clear-history", value -> { SEARCH_HISTORY.clear(); JsonObject data=new JsonObject(); data.add("history",historyJson()); screen.driver().merge(data); });
        // Only detaches if this screen is still the active one, so an older screen closing late
        // cannot detach a newer one.
        screen.driver().onClose(() -> { if (activeScreen == screen) activeScreen = null; });
        // Pressing the open key again closes the finder, and returning true consumes that key
        // event.
        screen.driver().onKey(event -> { if (openKey.matches(event)) { screen.onClose(); return true; } return false; });
    }

    private static JsonObject initialData() {
        JsonObject data = new JsonObject();
        data.add("suggestions", new JsonArray());
        data.add("history", historyJson());
        data.add("favorites", favoritesJson());
        data.addProperty("status", "Search nearby storage by item name.");
        // A previous search that found nothing leaves lastMatches empty, so reopening shows the
        // hidden empty result rather than a "not found" panel.
        data.add("result", lastMatches.isEmpty() ? emptyResult()
                : resultJson(selectedItemId, selectedItemName, lastMatches.size(), lastItemCount));
        data.add("matches", matchesJson(lastMatches));
        return data;
    }

    /**
     * Ids that no longer resolve are left out of the JSON but stay in FAVORITES and in the saved
     * file.
     */
    private static JsonArray favoritesJson() { JsonArray array=new JsonArray(); for(String id:FAVORITES){ ItemStack stack=stackFor(id); if(stack.isEmpty()) continue; JsonObject item=new JsonObject(); item.addProperty("id",id); item.addProperty("name",stack.getHoverName().getString()); array.add(item); } return array; }
    private static Path favoritesPath() { return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("lostandfound-favorites.txt"); }
    /**
     * The list is cleared before reading, so a missing or unreadable file leaves no favorites; at
     * most the first 128 non-blank lines are kept.
     */
    private static void loadFavorites() { try { FAVORITES.clear(); FAVORITES.addAll(Files.readAllLines(favoritesPath()).stream().filter(s -> !s.isBlank()).limit(128).toList()); } catch (IOException ignored) {} }
    /**
     * Writes the whole list, one id per line, creating the config directory if needed; write
     * errors are dropped silently.
     */
    private static void saveFavorites() { try { Files.createDirectories(favoritesPath().getParent()); Files.write(favoritesPath(), FAVORITES); } catch (IOException ignored) {} }

    private static JsonObject emptyResult() {
        JsonObject result = new JsonObject();
        // visible=false tells the page to hide the result panel; the chest id is only a
        // placeholder icon.
        result.addProperty("visible", false);
        result.addProperty("found", false);
        result.addProperty("id", "minecraft:chest");
        result.addProperty("name", "");
        result.addProperty("count", 0);
        result.addProperty("containers", 0);
        return result;
    }

    private static JsonArray historyJson() {
        JsonArray array = new JsonArray();
        for (String id : SEARCH_HISTORY) {
            ItemStack stack = stackFor(id);
            if (stack.isEmpty()) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("name", stack.getHoverName().getString());
            array.add(item);
        }
        return array;
    }

    /**
     * Scans the whole item registry on every query message, matching against both the registry
     * path and the display name.
     */
    private static void updateSuggestions(String query) {
        JsonArray matches = new JsonArray();
        String q = query.trim().toLowerCase(Locale.ROOT);
        // An empty or whitespace-only query yields no suggestions and the neutral "Choose" status.
        if (!q.isEmpty()) {
            List<Item> candidates = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                String path = BuiltInRegistries.ITEM.getKey(item).getPath().toLowerCase(Locale.ROOT);
                String name = new ItemStack(item).getHoverName().getString().toLowerCase(Locale.ROOT);
                if (path.contains(q) || name.contains(q)) candidates.add(item);
            }
            // Prefix matches first, then by registry id
            candidates.sort(Comparator
                    .comparing((Item item) -> {
                        String path = BuiltInRegistries.ITEM.getKey(item).getPath().toLowerCase(Locale.ROOT);
                        String name = new ItemStack(item).getHoverName().getString().toLowerCase(Locale.ROOT);
                        return !path.startsWith(q) && !name.startsWith(q);
                    })
                    .thenComparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()));
            // Only the first eight sorted candidates are sent.
            for (Item item : candidates.subList(0, Math.min(MAX_SUGGESTIONS, candidates.size()))) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", itemId(item));
                entry.addProperty("path", BuiltInRegistries.ITEM.getKey(item).getPath());
                entry.addProperty("name", new ItemStack(item).getHoverName().getString());
                matches.add(entry);
            }
        }
        JsonObject data = new JsonObject();
        data.add("suggestions", matches);
        data.addProperty("status", matches.isEmpty() && !q.isEmpty()
                ? "No matching item. Try another name." : "Choose an item from the list.");
        if (activeScreen != null) activeScreen.driver().merge(data);
    }

    // Expects "radius|id1,id2,..."; anything else is treated as a single item id with the default radius.
    private static void startSearch(String request) {
        // Splitting at most once keeps every id in parts[1]. "300|minecraft:stone" clamps to 256
        // and "8|…" to 16, while a bare "minecraft:stone" fails to parse, so the radius becomes 64
        // and the whole request is used as the id.
        String[] parts = request.split("\\|", 2);
        try { searchRadius = Math.max(16, Math.min(256, Integer.parseInt(parts[0]))); } catch (Exception ignored) { searchRadius = 64; }
        // Blank entries and duplicates are dropped, and at most 16 ids are kept.
        List<String> ids = parts.length > 1
                ? Arrays.stream(parts[1].split(",")).filter(s -> !s.isBlank()).distinct().limit(16).toList() : List.of(request);
        // Stops when no id resolves to a registered item.
        if (ids.isEmpty() || ids.stream().noneMatch(item -> !stackFor(item).isEmpty())) { merge("status", "That item is no longer available."); return; }
        // Unresolvable ids are then removed so that neither the request nor the history contains
        // them.
        ids = ids.stream().filter(item -> !stackFor(item).isEmpty()).toList();
        // The first id stands for the selection, labelled with its name or as "N items". Ids are
        // remembered in order, so the last one ends up at the front of the history.
        selectedItemId = ids.getFirst(); selectedItemName = ids.size() == 1 ? stackFor(ids.getFirst()).getHoverName().getString() : ids.size() + " items"; ids.forEach(LostAndFoundClient::remember);
        // Stale markers and the cached result are cleared before the reply comes, so old
        // highlights vanish while the search is pending.
        MARKERS.clear();
        lastMatches = List.of();
        lastItemCount = 0;
        JsonObject pending = new JsonObject();
        pending.addProperty("status", "Searching nearby loaded storage…");
        pending.add("history", historyJson());
        pending.add("result", emptyResult());
        if (activeScreen != null) activeScreen.driver().merge(pending);
        // canSend is true only when the server has registered the request payload; otherwise the
        // local scan runs at once on this thread.
        if (ClientPlayNetworking.canSend(LostAndFound.SearchRequest.TYPE)) ClientPlayNetworking.send(new LostAndFound.SearchRequest(ids, searchRadius));
        else searchLoadedClientChunks(ids);
    }

    private static void searchLoadedClientChunks(List<String> ids) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        if (level == null || client.player == null) {
            merge("status", "Enter a world before searching.");
            return;
        }
        // Ids that fail to parse or are not registered are dropped here.
        List<Item> wanted = ids.stream().map(Identifier::tryParse)
                .filter(k -> k != null && BuiltInRegistries.ITEM.containsKey(k)).map(BuiltInRegistries.ITEM::getValue).toList();
        BlockPos origin = client.player.blockPosition();
        // Shifting by 4 gives chunk coordinates and rounds down for negative positions too, for
        // example x=-1 gives chunk -1.
        int centerX = origin.getX() >> 4;
        int centerZ = origin.getZ() >> 4;
        // Rounds the block radius up to whole chunks: 64 gives 4 and 20 gives 2, so the square of
        // chunks covers the sphere.
        int chunkRadius = (searchRadius + 15) >> 4;
        List<LostAndFound.ContainerMatch> matches = new ArrayList<>();
        int total = 0;
        for (int cx = centerX - chunkRadius; cx <= centerX + chunkRadius; cx++) for (int cz = centerZ - chunkRadius; cz <= centerZ + chunkRadius; cz++) {
            // With load set to false, chunks the client does not hold come back as null and are
            // skipped.
            LevelChunk chunk = level.getChunkSource().getChunk(cx, cz, ChunkStatus.FULL, false);
            if (chunk == null) continue;
            for (var entry : chunk.getBlockEntities().entrySet()) {
                BlockPos pos = entry.getKey();
                // A sphere check from the player's block centre. The chunk square is also bounded
                // by radius.
                if (pos.distToCenterSqr(origin.getX() + .5, origin.getY() + .5, origin.getZ() + .5) > searchRadius * searchRadius
                        || !(entry.getValue() instanceof Container container)) continue;
                List<LostAndFound.ItemAmount> contents = new ArrayList<>();
                for (Item item : wanted) {
                    int count = 0;
                    // Sums every slot holding the item, so split stacks add up, for example 64 +
                    // 12 = 76.
                    for (int slot = 0; slot < container.getContainerSize(); slot++) {
                        ItemStack stored = container.getItem(slot);
                        if (stored.is(item)) count += stored.getCount();
                    }
                    if (count > 0) {
                        contents.add(new LostAndFound.ItemAmount(BuiltInRegistries.ITEM.getKey(item).toString(), count));
                        total += count;
                    }
                }
                // Rows stop at MAX_RESULTS, but total keeps counting items in every matching
                // container in range, including those past the cap.
                if (!contents.isEmpty() && matches.size() < MAX_RESULTS) matches.add(new LostAndFound.ContainerMatch(pos.immutable(), List.copyOf(contents)));
            }
        }
        MARKERS.clear();
        MARKERS.addAll(matches.stream().map(LostAndFound.ContainerMatch::position).toList());
        // The local path ends in the same showResults call as the network reply.
        showResults(selectedItemId, selectedItemName, matches, total);
    }

    private static void showResults(String id, String name, List<LostAndFound.ContainerMatch> matches, int count) {
        // Caches a copy even when no screen is open, so a later reopen can still show it.
        lastMatches = List.copyOf(matches);
        lastItemCount = count;
        if (activeScreen == null) return;
        int containers = matches.size();
        JsonObject data = new JsonObject();
        data.add("result", resultJson(id, name, containers, count));
        data.add("matches", matchesJson(matches));
        data.addProperty("status", containers == 0 ? "No matching storage found in the loaded area."
                : containers + (containers == 1 ? " container" : " containers") + " found within " + searchRadius + " blocks.");
        activeScreen.driver().merge(data);
    }

    private static JsonObject resultJson(String id, String name, int containers, int count) {
        JsonObject result = new JsonObject();
        result.addProperty("visible", true);
        result.addProperty("found", containers > 0);
        // Uses a chest id when nothing is selected, matching emptyResult.
        result.addProperty("id", id.isBlank() ? "minecraft:chest" : id);
        result.addProperty("name", name);
        result.addProperty("count", count);
        result.addProperty("containers", containers);
        return result;
    }

    private static JsonArray matchesJson(List<LostAndFound.ContainerMatch> matches) {
        JsonArray result = new JsonArray();
        for (int index = 0; index < matches.size(); index++) {
            LostAndFound.ContainerMatch match = matches.get(index);
            JsonObject row = new JsonObject();
            // Rows are numbered 1-based in list order, whatever kind of container each one is.
            row.addProperty("label", "Chest " + (index + 1));
            row.addProperty("position", match.position().getX() + ", " + match.position().getY()
                    + ", " + match.position().getZ());
            JsonArray items = new JsonArray();
            for (LostAndFound.ItemAmount amount : match.items()) {
                ItemStack stack = stackFor(amount.itemId());
                JsonObject item = new JsonObject();
                item.addProperty("id", amount.itemId());
                // Ids that no longer resolve are shown by their raw id.
                item.addProperty("name", stack.isEmpty() ? amount.itemId() : stack.getHoverName().getString());
                item.addProperty("count", amount.count());
                items.add(item);
            }
            row.add("items", items);
            result.add(row);
        }
        return result;
    }

    private static void merge(String key, String value) {
        // Does nothing when no screen is attached, so callers need no null check.
        if (activeScreen == null) return;
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        activeScreen.driver().merge(data);
    }

    private static void remember(String id) {
        // Moves the id to the front and trims the list to four. With [a,b,c,d], remembering c
        // gives [c,a,b,d], and then remembering e gives [e,c,a,b].
        SEARCH_HISTORY.remove(id);
        SEARCH_HISTORY.add(0, id);
        while (SEARCH_HISTORY.size() > MAX_HISTORY) SEARCH_HISTORY.removeLast();
    }

    private static String itemId(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    private static ItemStack stackFor(String id) {
        // Returns EMPTY for unparsable or unregistered ids; callers treat isEmpty as "this item
        // does not exist".
        Identifier key = Identifier.tryParse(id);
        if (key != null && BuiltInRegistries.ITEM.containsKey(key)) return new ItemStack(BuiltInRegistries.ITEM.getValue(key));
        return ItemStack.EMPTY;
    }
}
