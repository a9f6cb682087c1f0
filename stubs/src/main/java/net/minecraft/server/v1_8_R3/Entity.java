// Stand-in for the 1.8 server's entity, not the real thing: only the noclip flag the plugins set.
package net.minecraft.server.v1_8_R3;

public class Entity {

    public boolean noclip;
}
