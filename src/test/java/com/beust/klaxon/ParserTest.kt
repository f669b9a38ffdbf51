/*
 * Checks the parser on these classes: the same text must give equal nested JsonObject and
 * JsonArray values whether it comes as a StringBuilder, a file path, a byte stream, a Reader or
 * bytes in a given charset. Malformed text must throw IllegalStateException.
 */
package com.beust.klaxon

import java.io.ByteArrayInputStream
import java.io.File
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ParserTest {
    /**
     * The text holds every escape, an Int, a number past Int's range, an exponent, the three
     * literals and nested empty containers.
     */
    private val text = """ {"name": "ü a \"q\" \\ \/ \b\f\n\r\t \u00e9", "list": [1, 3000000000, -2.5e1, true, false, null,
        {"inner": []}, [{}]], "empty": {}, "n": null} """

    /**
     * The number forms pin the types: 3000000000 must come back as a Long, and -2.5e1 as the
     * Double -25.0.
     */
    private val expected = JsonObject(linkedMapOf(
        "name" to "ü a \"q\" \\ / \b\u000c\n\r\t é",
        "list" to JsonArray(mutableListOf<Any?>(1, 3000000000L, -25.0, true, false, null,
            JsonObject(linkedMapOf("inner" to JsonArray<Any?>())), JsonArray<Any?>(mutableListOf(JsonObject())))),
        "empty" to JsonObject(),
        "n" to null))

    @Test
    fun everyFormOfParseGivesTheSameNestedValues() {
        val file = File.createTempFile("parser", ".json").apply { writeText(text); deleteOnExit() }
        // These bytes are Latin-1, so they parse as "café" only when the same charset is passed
        // with them.
        val latin1 = """["café"]"""
        assertEquals(expected, Parser().parse(StringBuilder(text)))
        assertEquals(expected, Parser().parse(file.path))
        assertEquals(expected, Parser().parse(ByteArrayInputStream(text.toByteArray())))
        assertEquals(expected, Parser().parse(StringReader(text)))
        assertEquals(JsonArray<Any?>(mutableListOf("café")),
            Parser().parse(ByteArrayInputStream(latin1.toByteArray(Charsets.ISO_8859_1)), Charsets.ISO_8859_1))
        assertEquals("x", Parser().parse(StringBuilder("\"x\"")))
    }

    @Test
    fun textWithNoStepInTheTableThrows() {
        // "[tru]", "[1 @]" and "\"open" fail while being cut into tokens; the other inputs give a
        // token that can't follow what came before, or they end too soon.
        for (bad in listOf("""{"a": 1""", "]", """[1]]""", """{"a"}""", """{"a": }""", "[tru]", "[1 @]", "\"open")) {
            assertThrows(bad, IllegalStateException::class.java) { Parser().parse(StringBuilder(bad)) }
        }
    }
}
