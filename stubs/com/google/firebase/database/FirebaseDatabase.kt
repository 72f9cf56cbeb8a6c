// Stand-in for the Firebase Realtime Database, which no registry here serves: one tree of values
// in this process, with value listeners, and only the members that the app calls.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.TreeMap

/** Keys that are whole numbers come first, by value; the others follow in string order. */
internal val KEY_ORDER = compareBy<String>({ it.toLongOrNull() == null }, { it.toLongOrNull() }, { it })

internal fun split(path: String) = path.split("/").filter { it.isNotEmpty() }

internal fun read(value: Any?, path: List<String>): Any? = path.fold(value) { node, key -> (node as? Map<*, *>)?.get(key) }

class FirebaseDatabase private constructor() {
    private var root: Any? = null
    private val listeners = mutableListOf<Pair<Query, ValueEventListener>>()
    private var lastPushKey = 0L

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, split(path))

    @Synchronized
    internal fun read(path: List<String>): Any? = read(root, path)

    internal fun write(path: List<String>, value: Any?) {
        val notified = synchronized(this) {
            root = put(root, path, stored(value, read(path)))
            listeners.filter { (query, _) -> query.path.startsWith(path) || path.startsWith(query.path) }
        }
        notified.forEach { (query, listener) -> listener.onDataChange(query.snapshot()) }
    }

    @Synchronized
    internal fun listen(query: Query, listener: ValueEventListener) {
        listeners += query to listener
    }

    @Synchronized
    internal fun stopListening(listener: ValueEventListener) {
        listeners.removeAll { it.second === listener }
    }

    /** A later key sorts after an earlier one: the time in ms with room for 1024 keys a ms. */
    @Synchronized
    internal fun nextPushKey(): String {
        lastPushKey = maxOf(System.currentTimeMillis() shl 10, lastPushKey + 1)
        // These keys differ from Firebase push keys, which are 20 characters with a random part.
        return "-" + lastPushKey.toString(36).padStart(13, '0')
    }

    private fun List<String>.startsWith(prefix: List<String>) = size >= prefix.size && subList(0, prefix.size) == prefix

    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val children = TreeMap<String, Any>(KEY_ORDER)
        (node as? Map<*, *>)?.forEach { (key, child) -> children[key as String] = child!! }
        val child = put(children[path[0]], path.drop(1), value)
        if (child == null) children.remove(path[0]) else children[path[0]] = child
        return children.ifEmpty { null }
    }

    /** What is kept for a written value: maps and lists as children, server values resolved. */
    private fun stored(value: Any?, old: Any?): Any? = when (value) {
        null -> null
        ServerValue.TIMESTAMP -> System.currentTimeMillis()
        is ServerValue.Increment -> ((old as? Number)?.toLong() ?: 0L) + value.delta
        is Map<*, *> -> value.entries.mapNotNull { (key, child) ->
            stored(child, (old as? Map<*, *>)?.get(key.toString()))?.let { key.toString() to it }
        }.toMap(TreeMap(KEY_ORDER)).ifEmpty { null }
        is List<*> -> stored(value.withIndex().associate { (index, child) -> index.toString() to child }, old)
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Float, is Double -> (value as Number).toDouble()
        is String, is Boolean -> value
        else -> throw DatabaseException("Can't store a ${value.javaClass.name}")
    }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

open class Query internal constructor(
    internal val database: FirebaseDatabase,
    internal val path: List<String>,
    private val orderBy: String? = null,
    private val equalValue: String? = null,
) {
    fun orderByChild(path: String): Query = Query(database, this.path, path)

    fun equalTo(value: String): Query = Query(database, path, orderBy, value)

    /**
     * The task is already complete and holds this process's own tree, unlike Firebase, which reads
     * from the server.
     */
    fun get(): Task<DataSnapshot> = Tasks.forResult(snapshot())

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(this, listener)
        // The first snapshot arrives at once, on the calling thread, unlike Firebase, which
        // delivers callbacks later on the main thread.
        listener.onDataChange(snapshot())
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.stopListening(listener)

    internal fun snapshot(): DataSnapshot {
        val value = database.read(path)
        if (orderBy == null || equalValue == null || value !is Map<*, *>) return DataSnapshot(path.lastOrNull(), value)
        val matching = value.filterTo(TreeMap<Any?, Any?>()) { (_, child) -> read(child, split(orderBy)) == equalValue }
        return DataSnapshot(path.lastOrNull(), matching.ifEmpty { null })
    }
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) : Query(database, path) {
    val key: String? get() = path.lastOrNull()

    fun child(path: String): DatabaseReference = DatabaseReference(database, this.path + split(path))

    fun push(): DatabaseReference = child(database.nextPushKey())

    fun setValue(value: Any?): Task<Void?> {
        database.write(path, value)
        // The task is already complete, unlike Firebase, where it completes once the server
        // confirms the write.
        return Tasks.forResult(null)
    }
}

object ServerValue {
    val TIMESTAMP: Any = Any()

    fun increment(delta: Long): Any = Increment(delta)

    internal class Increment(val delta: Long)
}
