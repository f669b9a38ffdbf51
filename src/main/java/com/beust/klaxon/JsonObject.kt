package com.beust.klaxon

/**
 * A JSON object: its keys in the order the text gives them.
 */
data class JsonObject(val map: MutableMap<String, Any?> = LinkedHashMap()) : MutableMap<String, Any?> by map

/**
 * A JSON array.
 */
data class JsonArray<T>(val value: MutableList<T> = ArrayList()) : MutableList<T> by value

/**
 * The string under fieldName, or null where there is none.
 */
fun JsonObject.string(fieldName: String): String? = get(fieldName) as String?

@JvmName("stringOf")
fun string(jsonObject: JsonObject, fieldName: String): String? = jsonObject.string(fieldName)
