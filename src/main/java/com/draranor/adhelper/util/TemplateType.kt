/*
 * Each template constant supplies an integer code, and NATIVE_AD_VIEW gives 1.
 */
package com.draranor.adhelper.util

enum class TemplateType {
    NATIVE_AD_VIEW {
        override val value: Int
            get() = 1
    };

    abstract val value: Int
}
