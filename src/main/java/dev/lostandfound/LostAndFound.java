/*
 * Defines the payloads of a nearby container search and serves that search on the server. The
 * client sends a SearchRequest of item ids and a radius. The receiver registered in onInitialize
 * passes it to search, which scans chunks the server already has loaded and answers the same
 * player with a SearchResults. Each record's StreamCodec is built with composite, so fields go
 * over the wire in declaration order, and the ItemAmount list rides inside each ContainerMatch.
 * Both payload types must be registered before either direction carries a packet.
 */
package dev.lostandfound;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** The records and payloads that the client and the server share, and the server's search. */
public final class LostAndFound implements ModInitializer {
    /**
     * Caps how many containers are listed, not the summed count: containers past the cap still add
     * to the total.
     */
    private static final int MAX_RESULTS = 32;

    /**
     * One wanted item's count summed over all slots of one container, with the id as a registry
     * key string such as "minecraft:stone".
     */
    public record ItemAmount(String itemId, int count) {
        static final StreamCodec<ByteBuf, ItemAmount> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ItemAmount::itemId, ByteBufCodecs.VAR_INT, ItemAmount::count, ItemAmount::new);
    }

    public record ContainerMatch(BlockPos position, List<ItemAmount> items) {
        static final StreamCodec<ByteBuf, ContainerMatch> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, ContainerMatch::position,
                ByteBufCodecs.collection(ArrayList::new, ItemAmount.CODEC), ContainerMatch::items, ContainerMatch::new);
    }

    /**
     * The ids may repeat or name unknown items, and search drops both; radius is in blocks and
     * search clamps it.
     */
    public record SearchRequest(List<String> ids, int radius) implements CustomPacketPayload {
        public static final Type<SearchRequest> TYPE = new Type<>(Identifier.fromNamespaceAndPath("lostandfound", "search_request"));
        static final StreamCodec<ByteBuf, SearchRequest> CODEC = StreamCodec.composite(
                ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.STRING_UTF8), SearchRequest::ids,
                ByteBufCodecs.VAR_INT, SearchRequest::radius, SearchRequest::new);

        @Override
        public Type<SearchRequest> type() { return TYPE; }
    }

    /**
     * itemCount is the sum over every matching container in range, including those beyond the 32
     * listed, so it can exceed what matches shows.
     */
    public record SearchResults(List<ContainerMatch> matches, int itemCount) implements CustomPacketPayload {
        public static final Type<SearchResults> TYPE = new Type<>(Identifier.fromNamespaceAndPath("lostandfound", "search_results"));
        static final StreamCodec<ByteBuf, SearchResults> CODEC = StreamCodec.composite(
                ByteBufCodecs.collection(ArrayList::new, ContainerMatch.CODEC), SearchResults::matches,
                ByteBufCodecs.VAR_INT, SearchResults::itemCount, SearchResults::new);

        @Override
        public Type<SearchResults> type() { return TYPE; }
    }

    @Override
    public void onInitialize() {
        // The request codec is registered for the client-to-server direction and the results codec
        // for server-to-client, because each direction keeps its own table.
        PayloadTypeRegistry.playC2S().register(SearchRequest.TYPE, SearchRequest.CODEC);
        PayloadTypeRegistry.playS2C().register(SearchResults.TYPE, SearchResults.CODEC);
        // The reply goes to the player who sent the request, built from that same request.
        ServerPlayNetworking.registerGlobalReceiver(SearchRequest.TYPE,
                (request, context) -> ServerPlayNetworking.send(context.player(), search(context.player(), request)));
    }

    /** Keeps the rules of the client's own scan, over the chunks that the server has loaded. */
    private static SearchResults search(ServerPlayer player, SearchRequest request) {
        // The radius is clamped to 16..256 blocks, then rounded up to whole chunks: 5 becomes 16
        // and 1 chunk, 20 gives (20+15)>>4 = 2 chunks, and 300 becomes 256 and 16 chunks.
        int radius = Math.max(16, Math.min(256, request.radius())), chunkRadius = (radius + 15) >> 4;
        // The limit of 16 applies before unparsable or unregistered ids are filtered out, so such
        // ids still use up slots; a request of only "minecraft:nothing" and "Stone" leaves this
        // list empty.
        List<Item> wanted = request.ids().stream().distinct().limit(16).map(Identifier::tryParse)
                .filter(id -> id != null && BuiltInRegistries.ITEM.containsKey(id)).map(BuiltInRegistries.ITEM::getValue).toList();
        BlockPos origin = player.blockPosition();
        List<ContainerMatch> matches = new ArrayList<>();
        int total = 0;
        // Walks a square of chunks centred on the player's chunk; passing false means a chunk that
        // is not already loaded comes back null and is skipped rather than loaded.
        for (int cx = -chunkRadius; cx <= chunkRadius; cx++) for (int cz = -chunkRadius; cz <= chunkRadius; cz++) {
            LevelChunk chunk = player.level().getChunkSource().getChunk((origin.getX() >> 4) + cx, (origin.getZ() >> 4) + cz, ChunkStatus.FULL, false);
            if (chunk == null) continue;
            for (var entry : chunk.getBlockEntities().entrySet()) {
                // The chunk square only bounds a sphere measured between block centres. For
                // example, with radius 16 from (0,64,0), a chest at (3,64,0) has squared distance
                // 9 and is kept, while one at (20,64,0) has 400 > 256 and is skipped.
                if (entry.getKey().distToCenterSqr(origin.getX() + .5, origin.getY() + .5, origin.getZ() + .5) > radius * radius
                        || !(entry.getValue() instanceof Container container)) continue;
                List<ItemAmount> contents = new ArrayList<>();
                // Each wanted item takes its own pass over every slot, so stacks of one item in
                // several slots add up into one ItemAmount.
                for (Item item : wanted) {
                    int count = IntStream.range(0, container.getContainerSize()).mapToObj(container::getItem)
                            .filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
                    // The id is rebuilt from the registry key rather than echoed from the request
                    // text.
                    if (count > 0) contents.add(new ItemAmount(BuiltInRegistries.ITEM.getKey(item).toString(), count));
                    total += count;
                }
                // With an empty wanted list, contents stays empty, so the reply has no matches and
                // a total of 0.
                if (!contents.isEmpty() && matches.size() < MAX_RESULTS) matches.add(new ContainerMatch(entry.getKey(), contents));
            }
        }
        return new SearchResults(matches, total);
    }
}
