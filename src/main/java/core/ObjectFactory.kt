/*
 * Gives the SDK one process-wide key/value store and builds its helper objects. Values and cached
 * instances share the static objectStore, keyed by plain keys or by class name, so any
 * ObjectFactory reads the same state, even one recreated from a parcel. create instantiates a
 * class by its no-arg constructor, runs init for classes that implement
 * ObjectFactoryInitializationStrategy, and caches those that allow it.
 */
package core

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import model.ResponseMap
import java.util.Collections

/**
 * Holds the SDK's values and objects. Every instance reads one shared store, so a factory that was
 * parcelled into an intent or fragment arguments sees what init and the flow put there.
 */
class ObjectFactory() : Parcelable {

    /**
     * This constructor must run before anything reads context, which is lateinit. The application
     * context is kept when there is one.
     */
    constructor(context: Context) : this() {
        ObjectFactory.context = context.applicationContext ?: context
    }

    fun put(key: String, value: Any?) {
        objectStore.objects[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = objectStore.objects[key] as T?

    /**
     * The cached instance of the class, or a new one when none is cached.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(cls: Class<T>): T = objectStore.objects[cls.name] as T? ?: create(cls)

    /**
     * A new instance by the no-arg constructor, initialized with this factory and the bundle, and
     * cached when the class allows it.
     */
    @JvmOverloads
    fun <T> create(cls: Class<T>, initializationBundle: InitializationBundle? = null): T {
        // Throws when the class has no accessible no-arg constructor.
        val instance = cls.getDeclaredConstructor().newInstance()
        if (instance is ObjectFactoryInitializationStrategy) {
            instance.init(this, initializationBundle)
            if (instance.isCachingAllowed()) {
                // A later create of the same class replaces the cached instance.
                objectStore.objects[cls.name] = instance
            }
        }
        return instance
    }

    /**
     * For example, createResponse("FAILURE") gives a ResponseMap whose JSON is statusCode FAILURE;
     * ResponseMap is not cached.
     */
    fun createResponse(status: String): ResponseMap =
        create(ResponseMap::class.java).apply { jsonObject.put("statusCode", status) }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // the values live in the shared store, so nothing is written
    }

    override fun describeContents(): Int = 0

    class InitializationBundle {
        private val values = HashMap<String, Any?>()

        fun put(key: String, value: Any?) {
            values[key] = value
        }

        /**
         * A key stored with a null value returns null, not the default.
         */
        fun get(key: String, defaultValue: Any?): Any? =
            if (values.containsKey(key)) values[key] else defaultValue
    }

    class ObjectStore {
        val objects: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap())
    }

    companion object CREATOR : Parcelable.Creator<ObjectFactory> {
        @JvmStatic
        lateinit var context: Context

        @JvmField
        val objectStore = ObjectStore()

        @JvmStatic
        fun putAttribute(key: String, value: Any?) {
            objectStore.objects[key] = value
        }

        /**
         * Returns a fresh factory without reading anything, matching writeToParcel's empty write.
         */
        override fun createFromParcel(parcel: Parcel): ObjectFactory = ObjectFactory()

        override fun newArray(size: Int): Array<ObjectFactory?> = arrayOfNulls(size)
    }
}
