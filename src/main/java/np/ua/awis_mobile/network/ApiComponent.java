/*
 * Exposes the configured OkHttpClient and Retrofit to holders of this component.
 */
package np.ua.awis_mobile.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public interface ApiComponent {
    OkHttpClient httpClient();
    Retrofit retrofit();
}
