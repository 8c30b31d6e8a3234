/*
 * Wraps nested phone info that carries an IsDebtor flag. isDebtor returns false when the nested
 * object is absent, so callers need no null check.
 */
package np.ua.awis_mobile.network.model.model_util;

import com.google.gson.annotations.SerializedName;

public class DebtorByPhone {
    private PhoneInfoDebtor phoneInfo;

    public boolean isDebtor() {
        return phoneInfo != null && phoneInfo.isDebtor();
    }

    public class PhoneInfoDebtor {
        @SerializedName("IsDebtor")
        private boolean isDebtor;

        public boolean isDebtor() {
            return isDebtor;
        }
    }
}
