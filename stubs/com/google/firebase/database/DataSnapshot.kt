// Stand-in for the Firebase Realtime Database, which no registry here serves: a snapshot of the
// values at one place in the stand-in's tree, with the members that the app calls.
package com.google.firebase.database

import java.lang.reflect.Modifier

class DataSnapshot internal constructor(val key: String?, private val data: Any?) {
    /** The children in key order. */
    val children: Iterable<DataSnapshot>
        get() = (data as? Map<*, *>)?.map { (key, child) -> DataSnapshot(key as String, child) } ?: emptyList()

    fun child(path: String): DataSnapshot = DataSnapshot(split(path).lastOrNull() ?: key, read(data, split(path)))

    fun exists(): Boolean = data != null

    fun hasChild(path: String): Boolean = child(path).exists()

    fun <T> getValue(type: Class<T>): T? = convert(data, type)

    @Suppress("UNCHECKED_CAST")
    private fun <T> convert(value: Any?, type: Class<T>): T? {
        if (value == null) return null
        val converted = when (type) {
            String::class.java -> value as? String
            Long::class.java, Long::class.javaObjectType -> (value as? Number)?.toLong()
            Int::class.java, Int::class.javaObjectType -> (value as? Number)?.toInt()
            Double::class.java, Double::class.javaObjectType -> (value as? Number)?.toDouble()
            Boolean::class.java, Boolean::class.javaObjectType -> value as? Boolean
            else -> (value as? Map<*, *>)?.let { fields -> fill(type.getDeclaredConstructor().newInstance(), fields) }
        }
        return converted as T? ?: throw DatabaseException("Can't convert ${value.javaClass.simpleName} to ${type.simpleName}")
    }

    /** Sets each field of the object from the child of the same name, where there is one. */
    private fun <T> fill(target: T, fields: Map<*, *>): T = target.also {
        // Sets every declared non-static field of the class itself by reflection, private ones
        // too, bypassing setters and superclass fields, whereas Firebase maps through public
        // fields and setters across the class hierarchy.
        for (field in target!!.javaClass.declaredFields) {
            val value = fields[field.name] ?: continue
            if (Modifier.isStatic(field.modifiers)) continue
            field.isAccessible = true
            field.set(target, convert(value, field.type))
        }
    }
}

class DatabaseError internal constructor(val message: String) {
    fun toException(): DatabaseException = DatabaseException(message)
}

class DatabaseException internal constructor(message: String) : RuntimeException(message)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
