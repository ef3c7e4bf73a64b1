// Stand-in for Unity LevelPlay's configuration, handed over once the SDK started.
package com.unity3d.mediation;

public final class LevelPlayConfiguration {
    private final String userId;

    LevelPlayConfiguration(String userId) { this.userId = userId; }

    @Override
    public String toString() { return "LevelPlayConfiguration(userId=" + userId + ")"; }
}
