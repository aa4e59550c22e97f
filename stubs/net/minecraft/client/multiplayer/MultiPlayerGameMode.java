// Stand-in for Minecraft's MultiPlayerGameMode: only named by ClientPlayerNetworkEvent; the stand-in client has none (null).
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
}
