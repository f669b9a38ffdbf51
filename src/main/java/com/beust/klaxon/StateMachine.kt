package com.beust.klaxon

enum class Status {
    INIT,
    IN_FINISHED_VALUE,
    IN_OBJECT,
    IN_ARRAY,
    PASSED_PAIR_KEY
}

/**
 * The parse so far: the open objects and arrays (and a pending key) on valueStack, the status to go
 * back to when each closes on statusStack, and the finished top-level value in result.
 */
class World(var status: Status) {
    val valueStack = ArrayList<Any>()
    val statusStack = ArrayList<Status>()
    var result: Any? = null

    /**
     * Opens a container: it is stored by add in its parent, and its own tokens follow in status.
     */
    fun open(container: Any, status: Status, add: () -> Unit): World {
        add()
        statusStack.add(this.status)
        valueStack.add(container)
        this.status = status
        return this
    }

    /**
     * Closes the innermost container; the outermost is the result.
     */
    fun close(): World {
        val container = valueStack.removeAt(valueStack.size - 1)
        status = statusStack.removeAt(statusStack.size - 1)
        if (valueStack.isEmpty()) {
            result = container
            status = Status.IN_FINISHED_VALUE
        }
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun array() = valueStack.last() as JsonArray<Any?>

    fun obj() = valueStack.last() as JsonObject

    /**
     * Takes the key that waits for its value off the stack.
     */
    fun key() = valueStack.removeAt(valueStack.size - 1) as String
}

class StateMachine {
    private val map = HashMap<Pair<Status, Type>, (World, Token) -> World>()

    fun put(status: Status, tokenType: Type, processor: (World, Token) -> World) {
        map[status to tokenType] = processor
    }

    fun next(world: World, token: Token): World =
        (map[world.status to token.tokenType] ?: throw IllegalStateException(
            "No state found: ${world.status} $token")).invoke(world, token)
}

fun initValue(world: World, token: Token): World {
    world.result = token.value
    world.status = Status.IN_FINISHED_VALUE
    return world
}

fun initLeftBrace(world: World, token: Token) = world.open(JsonObject(), Status.IN_OBJECT) {}

fun initLeftBracket(world: World, token: Token) = world.open(JsonArray<Any?>(), Status.IN_ARRAY) {}

fun finishedEof(world: World, token: Token) = world

fun objectComma(world: World, token: Token) = world

fun objectValue(world: World, token: Token): World {
    world.valueStack.add(token.value as String)
    world.status = Status.PASSED_PAIR_KEY
    return world
}

fun objectRightBrace(world: World, token: Token) = world.close()

fun pairKeyColon(world: World, token: Token) = world

fun pairKeyValue(world: World, token: Token): World {
    val key = world.key()
    world.obj()[key] = token.value
    world.status = Status.IN_OBJECT
    return world
}

fun pairKeyLeftBracket(world: World, token: Token): World {
    val key = world.key()
    val array = JsonArray<Any?>()
    world.status = Status.IN_OBJECT
    return world.open(array, Status.IN_ARRAY) { world.obj()[key] = array }
}

fun pairKeyLeftBrace(world: World, token: Token): World {
    val key = world.key()
    val obj = JsonObject()
    world.status = Status.IN_OBJECT
    return world.open(obj, Status.IN_OBJECT) { world.obj()[key] = obj }
}

fun arrayComma(world: World, token: Token) = world

fun arrayValue(world: World, token: Token): World {
    world.array().add(token.value)
    return world
}

fun arrayRightBracket(world: World, token: Token) = world.close()

fun arrayLeftBrace(world: World, token: Token): World {
    val obj = JsonObject()
    return world.open(obj, Status.IN_OBJECT) { world.array().add(obj) }
}

fun arrayLeftBracket(world: World, token: Token): World {
    val array = JsonArray<Any?>()
    return world.open(array, Status.IN_ARRAY) { world.array().add(array) }
}
