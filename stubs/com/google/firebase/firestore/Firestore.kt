// Stands in for Cloud Firestore (Google's document database, not served here), with only what the
// app's live chat calls. Documents live in this process's memory at paths such as chats/c1/messages/m1.
// A write (set with merge, add) is committed at once; every snapshot listener on the written document,
// or on a query of its collection, then hears of it on the main thread, so what one client writes the
// others see. A server timestamp becomes the write's time.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Date
import java.util.UUID

class FirebaseFirestore private constructor() {
    fun collection(path: String) = CollectionReference(path)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** The documents, and the listeners told of each write. */
internal object Store {
    private val docs = LinkedHashMap<String, Map<String, Any?>>()
    private val watches = mutableListOf<Watch>()
    private val main = Handler(Looper.getMainLooper())

    @Synchronized
    fun read(path: String) = docs[path]

    @Synchronized
    fun children(collection: String) = docs.filterKeys { it.substringBeforeLast('/') == collection }.toList()

    @Synchronized
    fun write(path: String, data: Map<String, Any?>) {
        val now = Date()
        docs[path] = (docs[path] ?: emptyMap()) + data.mapValues { if (it.value is FieldValue) now else it.value }
        watches.filter { it.concerns(path) }.forEach { main.post { if (!it.removed) it.deliver() } }
    }

    fun watch(w: Watch): ListenerRegistration {
        synchronized(this) { watches += w }
        main.post { if (!w.removed) w.deliver() }
        return ListenerRegistration { synchronized(this) { watches -= w }; w.removed = true }
    }
}

internal abstract class Watch {
    @Volatile var removed = false
    abstract fun concerns(path: String): Boolean
    abstract fun deliver()
}

open class Query internal constructor(internal val path: String, private val order: String?) {

    fun orderBy(field: String) = Query(path, field)

    fun get(): Task<QuerySnapshot> = documents().let { Tasks.forResult(QuerySnapshot(it, it.map { d -> DocumentChange(DocumentChange.Type.ADDED, d) })) }

    /** First the query's documents, then after each write to its collection what changed. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration = Store.watch(object : Watch() {
        var seen: Map<String, Map<String, Any?>>? = null

        override fun concerns(path: String) = path.substringBeforeLast('/') == this@Query.path

        override fun deliver() {
            val now = documents()
            val before = seen ?: emptyMap()
            val changes = now.filter { before[it.id] != it.getData() }
                .map { DocumentChange(if (it.id in before) DocumentChange.Type.MODIFIED else DocumentChange.Type.ADDED, it) } +
                before.filterKeys { id -> now.none { it.id == id } }.map { DocumentChange(DocumentChange.Type.REMOVED, DocumentSnapshot(it.key, it.value)) }
            if (seen != null && changes.isEmpty()) return
            seen = now.associate { it.id to it.getData()!! }
            listener.onEvent(QuerySnapshot(now, changes), null)
        }
    })

    private fun documents(): List<DocumentSnapshot> {
        val all = Store.children(path).map { DocumentSnapshot(it.first.substringAfterLast('/'), it.second) }
        return if (order == null) all else all.sortedWith(compareBy { it.getData()?.get(order) as? Comparable<*> })
    }
}

class CollectionReference internal constructor(path: String) : Query(path, null) {

    fun document(id: String) = DocumentReference("$path/$id")

    /** A new document with a generated id. */
    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val doc = document(UUID.randomUUID().toString().replace("-", "").take(20))
        Store.write(doc.path, data)
        return Tasks.forResult(doc)
    }
}

class DocumentReference internal constructor(internal val path: String) {

    fun collection(name: String) = CollectionReference("$path/$name")

    /** Writes the fields given, keeping the document's others (merge is the only option here). */
    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void?> {
        Store.write(path, data)
        return Tasks.forResult(null)
    }

    /** The document now, then again after each write to it. */
    fun addSnapshotListener(changes: MetadataChanges, listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        Store.watch(object : Watch() {
            override fun concerns(path: String) = path == this@DocumentReference.path
            override fun deliver() = listener.onEvent(DocumentSnapshot(path.substringAfterLast('/'), Store.read(path)), null)
        })
}

open class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {
    val metadata = SnapshotMetadata()

    fun exists() = fields != null

    fun getData(): Map<String, Any?>? = fields?.let { HashMap(it) }

    /** A new T whose setters named after the fields get their values. */
    fun <T> toObject(type: Class<T>): T? {
        val data = fields ?: return null
        val obj = type.getDeclaredConstructor().newInstance()
        for ((key, value) in data) {
            type.methods.firstOrNull {
                it.name == "set" + key.replaceFirstChar(Char::uppercaseChar) && it.parameterCount == 1 &&
                    (value == null || it.parameterTypes[0].kotlin.javaObjectType.isInstance(value))
            }?.invoke(obj, value)
        }
        return obj
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>, val documentChanges: List<DocumentChange>) {
    val metadata = SnapshotMetadata()
    val isEmpty get() = documents.isEmpty()
}

class DocumentChange internal constructor(val type: Type, val document: DocumentSnapshot) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}

/** Writes are committed at once, so no snapshot has pending writes or comes from a cache. */
class SnapshotMetadata internal constructor() {
    fun hasPendingWrites() = false
    fun isFromCache() = false
}

enum class MetadataChanges { EXCLUDE, INCLUDE }

class SetOptions private constructor() {
    companion object {
        @JvmStatic
        fun merge() = SetOptions()
    }
}

/** A field value the store fills in when it writes: the server's time. */
class FieldValue private constructor() {
    companion object {
        @JvmStatic
        fun serverTimestamp() = FieldValue()
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)
