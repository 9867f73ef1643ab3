// Stand-in for the Fabric loader: the "client" entry point type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
