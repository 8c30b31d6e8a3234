/*
 * Serializable pair of a waybill number and a sum, carried in an Intent list and shown by the
 * details adapter as a row after the completed tasks, with the sum in the service column.
 */
package np.ua.awis_mobile.mvp.cash_stats.details;

import java.io.Serializable;

public class EwNumberValue implements Serializable {

	private String number;
	private float value;

	public EwNumberValue(String number, float value) {
		this.number = number;
		this.value = value;
	}

	public String getNumber() {
		return number;
	}

	public float getValue() {
		return value;
	}
}
