/*
 * Class with no fields or members, so its instances carry no data.
 */
package np.ua.awis_mobile.network.model

class DefaultResponse
