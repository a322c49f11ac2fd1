/*
 * Distance classes IMMEDIATE, NEAR and FAR plus UNKNOWN; Action carries one of these.
 */
package app.beacon.model;

public enum Proximity {
    IMMEDIATE,
    NEAR,
    FAR,
    UNKNOWN
}
