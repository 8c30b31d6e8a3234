/*
 * Holds one DiComponent for the app; init must run first, because calling getDiComponent before it
 * throws UninitializedPropertyAccessException.
 */
package ua.np.createewmodule.di

import android.content.Context

object DiHelper {

    private lateinit var diComponent: DiComponent

    fun getDiComponent(): DiComponent = diComponent

    fun init(context: Context) {
        diComponent = DaggerDiComponent.builder()
            .networkModule(NetworkModule(context))
            .build()
    }
}
