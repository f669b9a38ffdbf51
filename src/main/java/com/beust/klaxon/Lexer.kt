/*
 * Cuts JSON text into tokens with one character of lookahead: peek fills the slot next from the
 * reader only when it is empty, and read hands that character out and empties the slot. nextToken
 * skips whitespace, reads one character and picks the token from it. For a string, a number or a
 * literal it hands the rest to readString, readNumber or readLiteral, which stop at the first
 * character their form can't take and leave it in the slot. Any character or word with no rule
 * throws IllegalStateException.
 */
package com.beust.klaxon

import java.io.Reader

enum class Type {
    VALUE,
    LEFT_BRACE,
    RIGHT_BRACE,
    LEFT_BRACKET,
    RIGHT_BRACKET,
    COMMA,
    COLON,
    EOF
}

/**
 * A VALUE token holds a String, an Int, a Long, a Double, a Boolean or null; the others hold nothing.
 */
data class Token(val tokenType: Type, val value: Any? = null)

/**
 * Cuts JSON text into tokens, reading the reader one character at a time.
 */
class Lexer(private val reader: Reader) {
    /**
     * -2 means no character is held; -1 can't mean that, because Reader.read returns -1 at the end
     * of the input.
     */
    private var next = -2

    private fun peek(): Int {
        if (next == -2) next = reader.read()
        return next
    }

    private fun read(): Int = peek().also { next = -2 }

    fun nextToken(): Token {
        // Whitespace between tokens is dropped; at the end of the input the loop stops, so c is -1
        // and an EOF token comes back.
        while (peek() != -1 && Character.isWhitespace(peek())) read()
        val c = read()
        return when {
            c == -1 -> Token(Type.EOF)
            c == '{'.code -> Token(Type.LEFT_BRACE)
            c == '}'.code -> Token(Type.RIGHT_BRACE)
            c == '['.code -> Token(Type.LEFT_BRACKET)
            c == ']'.code -> Token(Type.RIGHT_BRACKET)
            c == ','.code -> Token(Type.COMMA)
            c == ':'.code -> Token(Type.COLON)
            c == '"'.code -> Token(Type.VALUE, readString())
            c == '-'.code || c.toChar().isDigit() -> Token(Type.VALUE, readNumber(c.toChar()))
            c.toChar().isLetter() -> Token(Type.VALUE, readLiteral(c.toChar()))
            else -> throw IllegalStateException("Unexpected character '${c.toChar()}'")
        }
    }

    /**
     * first has already been consumed by nextToken, so it is put in front; the character that
     * stops the loop stays in the slot for the next token.
     */
    private fun readWhile(first: Char, accept: (Char) -> Boolean): String {
        val text = StringBuilder().append(first)
        while (peek() != -1 && accept(peek().toChar())) text.append(read().toChar())
        return text.toString()
    }

    /**
     * The scan is loose and takes any run of digits and "+-.eE"; the text's form picks the type.
     * "-2.5e1" holds '.', so it becomes -25.0. "3000000000" is too big for an Int, so toIntOrNull
     * gives null and it becomes a Long. A run such as "1-2" makes toLong throw
     * NumberFormatException.
     */
    private fun readNumber(first: Char): Number {
        val text = readWhile(first) { it.isDigit() || it in "+-.eE" }
        if (text.any { it in ".eE" }) return text.toDouble()
        return text.toIntOrNull() ?: text.toLong()
    }

    /**
     * Only letters are taken, so "[tru]" gives the word "tru", which throws here.
     */
    private fun readLiteral(first: Char): Any? = when (val word = readWhile(first) { it.isLetter() }) {
        "true" -> true
        "false" -> false
        "null" -> null
        else -> throw IllegalStateException("Unexpected word '$word'")
    }

    /**
     * nextToken has already consumed the opening quote, and the closing quote is consumed here.
     * Reaching the end of the input first throws.
     */
    private fun readString(): String {
        val text = StringBuilder()
        while (true) {
            val c = read()
            when (c) {
                -1 -> throw IllegalStateException("Unterminated string \"$text")
                '"'.code -> return text.toString()
                '\\'.code -> text.append(readEscape())
                else -> text.append(c.toChar())
            }
        }
    }

    private fun readEscape(): Char = when (val c = read().toChar()) {
        '"', '\\', '/' -> c
        'b' -> '\b'
        'f' -> '\u000c'
        'n' -> '\n'
        'r' -> '\r'
        't' -> '\t'
        'u' -> String(CharArray(4) { read().toChar() }).toInt(16).toChar()
        else -> throw IllegalStateException("Unknown escape \\$c")
    }
}
