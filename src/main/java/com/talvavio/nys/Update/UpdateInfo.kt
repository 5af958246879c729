/*
 * Holds one update's version code and name, APK URL, zorunlu flag and aciklama.
 */
package com.talvavio.nys.Update

data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val zorunlu: Boolean,
    val aciklama: String
)
