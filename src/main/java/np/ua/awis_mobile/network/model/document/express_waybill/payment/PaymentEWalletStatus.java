/*
 * Empty class with no fields or methods, so an instance carries no state.
 */
package np.ua.awis_mobile.network.model.document.express_waybill.payment;

public class PaymentEWalletStatus {
}
