/*
 * Parses a character source into a JSON value by running lexer tokens through a state machine
 * driven by a table. Every parse overload ends in the Reader form. That form registers one handler
 * for each allowed pair of status and token type, then moves the current World forward one token
 * at a time until an EOF token. The result of the final World is returned.
 */
package com.beust.klaxon

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringReader
import java.nio.charset.Charset

class Parser {
    var verbose = false
        private set

    /**
     * Prints only while verbose is true. parse calls it once for each token.
     */
    fun log(s: String) {
        if (verbose) {
            println("[Parser2] $s")
        }
    }

    fun parse(rawValue: StringBuilder): Any? = StringReader(rawValue.toString()).use { parse(it) }

    /**
     * use closes the file stream once parsing ends, including when parsing throws.
     */
    fun parse(fileName: String): Any? = FileInputStream(File(fileName)).use { parse(it) }

    /**
     * The InputStreamReader is not closed here; closing it is left to whoever owns the stream.
     */
    fun parse(inputStream: InputStream, charset: Charset = Charsets.UTF_8): Any? = parse(InputStreamReader(inputStream, charset))

    fun parse(reader: Reader): Any? {
        val st = StateMachine()
        st.put(Status.INIT, Type.VALUE, ::initValue)
        st.put(Status.INIT, Type.LEFT_BRACE, ::initLeftBrace)
        st.put(Status.INIT, Type.LEFT_BRACKET, ::initLeftBracket)
        st.put(Status.IN_FINISHED_VALUE, Type.EOF, ::finishedEof)
        st.put(Status.IN_OBJECT, Type.COMMA, ::objectComma)
        st.put(Status.IN_OBJECT, Type.VALUE, ::objectValue)
        st.put(Status.IN_OBJECT, Type.RIGHT_BRACE, ::objectRightBrace)
        st.put(Status.PASSED_PAIR_KEY, Type.COLON, ::pairKeyColon)
        st.put(Status.PASSED_PAIR_KEY, Type.VALUE, ::pairKeyValue)
        st.put(Status.PASSED_PAIR_KEY, Type.LEFT_BRACKET, ::pairKeyLeftBracket)
        st.put(Status.PASSED_PAIR_KEY, Type.LEFT_BRACE, ::pairKeyLeftBrace)
        st.put(Status.IN_ARRAY, Type.COMMA, ::arrayComma)
        st.put(Status.IN_ARRAY, Type.VALUE, ::arrayValue)
        st.put(Status.IN_ARRAY, Type.RIGHT_BRACKET, ::arrayRightBracket)
        st.put(Status.IN_ARRAY, Type.LEFT_BRACE, ::arrayLeftBrace)
        st.put(Status.IN_ARRAY, Type.LEFT_BRACKET, ::arrayLeftBracket)

        val lexer = Lexer(reader)
        var state = World(Status.INIT)

        // A do-while runs its body before the check, so the EOF token itself still goes through
        // st.next. This lets the handler for EOF in a finished value run before the loop stops.
        do {
            val token = lexer.nextToken()
            log("Token: $token")

            state = st.next(state, token)
        } while (token.tokenType != Type.EOF)

        return state.result
    }
}
