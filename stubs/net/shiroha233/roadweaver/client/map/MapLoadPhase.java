// Small working replacement for RoadWeaver's MapLoadPhase (outside code that can't be had here).
package net.shiroha233.roadweaver.client.map;

public enum MapLoadPhase {
    ROADS
}
