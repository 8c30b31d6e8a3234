/*
 * A response type that adds no fields, so only the inherited success and status are read from the
 * JSON.
 */
package ua.tallerex.dio.minipos.models

class BindResponse : BaseResponse()
