package dev.lostandfound;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The records and payloads that the client and the server share. */
public final class LostAndFound implements ModInitializer {
    public record ItemAmount(String itemId, int count) {
        static final StreamCodec<ByteBuf, ItemAmount> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ItemAmount::itemId, ByteBufCodecs.VAR_INT, ItemAmount::count, ItemAmount::new);
    }

    public record ContainerMatch(BlockPos position, List<ItemAmount> items) {
        static final StreamCodec<ByteBuf, ContainerMatch> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, ContainerMatch::position,
                ByteBufCodecs.collection(ArrayList::new, ItemAmount.CODEC), ContainerMatch::items, ContainerMatch::new);
    }

    public record SearchRequest(List<String> ids, int radius) implements CustomPacketPayload {
        public static final Type<SearchRequest> TYPE = new Type<>(Identifier.fromNamespaceAndPath("lostandfound", "search_request"));
        static final StreamCodec<ByteBuf, SearchRequest> CODEC = StreamCodec.composite(
                ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.STRING_UTF8), SearchRequest::ids,
                ByteBufCodecs.VAR_INT, SearchRequest::radius, SearchRequest::new);

        @Override
        public Type<SearchRequest> type() { return TYPE; }
    }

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
        PayloadTypeRegistry.playC2S().register(SearchRequest.TYPE, SearchRequest.CODEC);
        PayloadTypeRegistry.playS2C().register(SearchResults.TYPE, SearchResults.CODEC);
    }
}
