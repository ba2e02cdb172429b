// Stand-in for Mojang's authlib (not served by any registry): a player's id and name.
package com.mojang.authlib;

public record GameProfile(java.util.UUID id, String name) {}
