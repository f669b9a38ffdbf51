package com.cybeno

import java.io.Serializable

/**
 * News Class
 * Model class to keep all news info
 */
data class News(
        var columnIndex: Int = 0,
        var title: String? = null,
        var description: String? = null,
        var link: String? = null,
        var pubDate: String? = null,
        var imageUrl: String? = null
) : Serializable {

    /**
     * A fixed serialVersionUID lets serialized News objects still load after compatible changes to
     * the class.
     */
    companion object {
        const val serialVersionUID = 727566175075962653L
    }
}
