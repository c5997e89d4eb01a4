/*
 * Gson-mapped menu entry holding a title, a media value and a type string, all null when absent.
 */
package com.norvirex.academy.model

import com.google.gson.annotations.SerializedName

class AcademyMenu {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("media")
    var media: String? = null

    @SerializedName("type")
    var type: String? = null
}
