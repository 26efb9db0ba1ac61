// Stand-in for Fabric API's PacketSender: what a connection event's listener may send through.
// The stand-in has no network yet, so it has no members and the events pass none (null).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender { }
