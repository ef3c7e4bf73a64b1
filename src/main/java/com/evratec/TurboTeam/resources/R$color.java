/*
 * Holds no color resource fields, only an empty public constructor.
 */
package com.evratec.TurboTeam.resources;

public final class R$color {

    public R$color() {}
}
