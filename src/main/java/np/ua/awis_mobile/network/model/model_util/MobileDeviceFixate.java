/*
 * Immutable payload that pairs a device type and a device description with a staff reference. Gson
 * writes the fields as MobileDeviceType, MobileDeviceDescription and Staff, and the class has no
 * getters.
 */
package np.ua.awis_mobile.network.model.model_util;

import com.google.gson.annotations.SerializedName;

public class MobileDeviceFixate {

    @SerializedName("MobileDeviceType")
    private final String mobileDeviceType;

    @SerializedName("MobileDeviceDescription")
    private final String mobileDeviceDescription;

    @SerializedName("Staff")
    private final Ref staff;

    public MobileDeviceFixate(String mobileDeviceType, String mobileDeviceDescription, Ref staff) {
        this.mobileDeviceType = mobileDeviceType;
        this.mobileDeviceDescription = mobileDeviceDescription;
        this.staff = staff;
    }
}
