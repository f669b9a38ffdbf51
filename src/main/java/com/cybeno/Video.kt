/*
 * Holds one video's display text and image and stream URLs, tagged with a column index, and
 * serializable with Java serialization.
 */
package com.cybeno

import java.io.Serializable

data class Video(
   var columnIndex: Int = 0,
   var id: String? = null,
   var title: String? = null,
   var description: String? = null,
   var cardImageUrl: String? = null,
   var previewImageUrl: String? = null,
   var videoUrl: String? = null
) : Serializable{
   companion object {
      /**
       * Fixed version id; changing it makes previously serialized Video data unreadable.
       */
      const val serialVersionUID: Long = 727566175075962653
   }
}
