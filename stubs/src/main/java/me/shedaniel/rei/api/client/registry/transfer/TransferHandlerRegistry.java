// Stand-in for REI's TransferHandlerRegistry: where a plugin registers its transfer handlers.
package me.shedaniel.rei.api.client.registry.transfer;

public interface TransferHandlerRegistry {
    void register(TransferHandler handler);
}
