// Stand-in for Fabric API's PacketSender: what a connection event's listener may send through.
// Nothing sends through it, so it has no members and the events pass none (null); payloads go
// through ServerPlayNetworking.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender { }
