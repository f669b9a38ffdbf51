/*
 * A titled, serializable group of videos; the adapter shows one group per tab.
 */
package com.cybeno

import java.io.Serializable

data class VideoGroups(
        var title: String? = null,
        var items: ArrayList<Video>? = null
) : Serializable{
    companion object {
        const val serialVersionUID: Long = 727566175075961653
    }
}
