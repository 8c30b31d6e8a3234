/*
 * Holds four nullable text fields that only this class can set.
 */
package np.ua.awis_mobile.storage.model

class MenuContext {
		var id: String? = null
			private set
		var text: String? = null
			private set
		var handler: String? = null
			private set
		var material_icon: String? = null
			private set
	}
