/*
 * Product kinds, each carrying its lowercase string code in title.
 */
package com.draranor.billing.model

enum class ProductType(val title: String) {
    IN_APP("inapp"),
    SUBSCRIPTION("subs")
}
