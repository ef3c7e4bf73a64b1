/*
 * Holds no drawable resource fields, only an empty public constructor.
 */
package com.evratec.TurboTeam.resources;

public final class R$drawable {

    public R$drawable() {}
}
