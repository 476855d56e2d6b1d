/*
 * Debug-gated logging: the companion functions forward to android.util.Log only when
 * Constants.DEBUG is true. Because that flag is a compile-time false constant, every call through
 * them is currently a no-op. The interface's own abstract members are separate and have no
 * implementation here.
 */
package com.norvotor.hrms.utils

interface Log {
    fun d(tag: String, string: String)

    fun e(tag: String, string: String)

    fun i(tag: String, string: String)

    fun v(tag: String, string: String)

    fun w(tag: String, string: String)

    fun wtf(tag: String, string: String)

    companion object {
        // Calls written as Log.d(tag, msg) resolve here, to the companion, not to the interface
        // members.
        fun d(tag: String, string: String) {
            if (Constants.DEBUG) {
                android.util.Log.d(tag, string)
            }
        }

        fun e(tag: String, string: String) {
            if (Constants.DEBUG) {
                android.util.Log.e(tag, string)
            }
        }

        fun i(tag: String, string: String) {
            if (Constants.DEBUG) {
                android.util.Log.i(tag, string)
            }
        }

        fun v(tag: String, string: String) {
            if (Constants.DEBUG) {
                android.util.Log.v(tag, string)
            }
        }

        fun w(tag: String, string: String) {
            if (Constants.DEBUG) {
                android.util.Log.w(tag, string)
            }
        }

        fun wtf(tag: String, string: String) {
            if (Constants.DEBUG) {
                android.util.Log.wtf(tag, string)
            }
        }
    }
}
