// Stand-in for Fabric API's ClientPlayNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPlayNetworking {
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, BiConsumer<T, Context> handler) {
        PayloadTypeRegistry.playS2C().receivers.put(type, payload -> handler.accept((T) payload, new Context(Minecraft.getInstance())));
    }

    /**
     * True when a receiver exists in this JVM; Fabric checks the channels the connected server
     * declared.
     */
    public static boolean canSend(CustomPacketPayload.Type<?> type) { return PayloadTypeRegistry.playC2S().receivers.containsKey(type); }

    public static void send(CustomPacketPayload payload) { PayloadTypeRegistry.playC2S().send(payload); }

    public record Context(Minecraft client) {}
}
