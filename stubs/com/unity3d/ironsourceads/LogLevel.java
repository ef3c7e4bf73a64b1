// Stand-in for ironSource Ads' log level (com.unity3d.ironsourceads.LogLevel).
package com.unity3d.ironsourceads;

public enum LogLevel { NONE, VERBOSE }
