package ua.np.createewmodule.di

import android.content.Context

object DiHelper {

    /**
     * Must be set by init before any inject call, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var diComponent: DiComponent

    fun init(context: Context) {
        diComponent = DaggerDiComponent.builder()
            .networkModule(NetworkModule(context))
            .build()
    }
}
