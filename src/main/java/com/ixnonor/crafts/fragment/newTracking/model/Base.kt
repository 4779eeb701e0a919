/*
 * Gson-mapped stories response: a version number and the home section that holds the stories.
 */
package com.ixnonor.crafts.fragment.newTracking.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import unnamed.Home

@Keep
data class Base(
    @SerializedName("version")
    val version: Int,
    @SerializedName("home")
    val home: Home
)
