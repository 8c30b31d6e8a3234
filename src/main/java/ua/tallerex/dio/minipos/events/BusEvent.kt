/*
 * Wraps a payload of any type with a BusEventType tag, and because T is declared out, a
 * BusEvent<Sub> can be used where a BusEvent<Super> is expected.
 */
package ua.tallerex.dio.minipos.events

class BusEvent<out T>(
    val event: BusEventType,
    val data: T
)
