/*
 * A titled text entry whose text and nullable errorText can be changed in place.
 */
package com.obmeren.obd.ui.model.contactdeveloper

data class ContactDeveloperItem(
    val title: String,
    var text: String,
    var errorText: String? = null
)
