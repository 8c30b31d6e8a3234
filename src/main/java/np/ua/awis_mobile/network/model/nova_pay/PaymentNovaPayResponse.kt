/*
 * Declares an empty response type with no fields of its own.
 */
package np.ua.awis_mobile.network.model.nova_pay

class PaymentNovaPayResponse
