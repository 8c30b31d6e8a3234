/*
 * A generic holder that carries a single value of any type.
 */
package ua.np.createewmodule.data

class DataWrapper<T>(
        val data: T
)
