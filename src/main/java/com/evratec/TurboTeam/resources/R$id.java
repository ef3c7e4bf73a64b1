/*
 * Holds no id resource fields, only an empty public constructor.
 */
package com.evratec.TurboTeam.resources;

public final class R$id {

    public R$id() {}
}
