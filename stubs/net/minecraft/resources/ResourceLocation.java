// Stand-in for Minecraft's ResourceLocation (host program, not rebuilt): a namespaced id with value equality.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }
}
