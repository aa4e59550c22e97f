// Stand-in for Minecraft's Connection: only named by Forge's ClientPlayerNetworkEvent; the stand-in has no network connection (null).
package net.minecraft.network;

public class Connection {
}
