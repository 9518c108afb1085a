// Stand-in for Fabric API's PacketSender (host, not rebuilt); nothing here calls it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
