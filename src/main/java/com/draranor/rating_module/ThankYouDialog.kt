/*
 * Dialog using the thank-you theme from Styles, inflating its layout from Layouts when created.
 */
package com.draranor.rating_module

import resources.Layouts
import resources.Styles

import android.app.Dialog
import android.content.Context
import android.os.Bundle

class ThankYouDialog(context: Context) : Dialog(context, Styles.thankYouDialogTheme){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.dialogThankYou)
    }
}
