/*
 * Describes a device's graphics hardware as a read-only value, filled in through the nested
 * BuilderImpl. BuilderImpl needs no arguments, and each of its nine fields starts as null until
 * its setter is called. Each setter stores its argument and returns the same builder so calls can
 * be chained. build() passes the builder to the GraphicsInfoImpl constructor, which copies every
 * field once. Changing the builder afterwards does not affect objects already built. Memory size,
 * shader level and vendor id are held as nullable strings, not numbers.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSDevice

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GraphicsInfoImpl(builder: BuilderImpl) : MRGSDevice.GraphicsInfo() {

    override val id = builder.id

    override val name = builder.name

    override val memorySize = builder.memorySize

    override val shaderLevel = builder.shaderLevel

    override val type = builder.type

    override val vendor = builder.vendor

    override val vendorId = builder.vendorId

    override val version = builder.version

    /**
     * This value is a nullable Boolean taken from builder.multiThreaded. It is null when
     * setMultiThreaded was never called, so a missing value is not the same as false.
     */
    override val isMultiThreaded = builder.multiThreaded

    /**
     * This builder has no required values, so build() can run right away and produce an object
     * whose every property is null.
     */
    class BuilderImpl : MRGSDevice.GraphicsInfo.Builder {

        var id: String? = null

        /**
         * A null argument clears an earlier value, and repeated calls keep only the last one. Each
         * setter returns this to allow chaining.
         */
        override fun setId(id: String?): BuilderImpl {
            this.id = id
            return this
        }

        var name: String? = null

        override fun setName(name: String?): BuilderImpl {
            this.name = name
            return this
        }

        var memorySize: String? = null

        override fun setMemorySize(memorySize: String?): BuilderImpl {
            this.memorySize = memorySize
            return this
        }

        var shaderLevel: String? = null

        override fun setShaderLevel(shaderLevel: String?): BuilderImpl {
            this.shaderLevel = shaderLevel
            return this
        }

        var type: String? = null

        override fun setType(type: String?): BuilderImpl {
            this.type = type
            return this
        }

        var vendor: String? = null

        override fun setVendor(vendor: String?): BuilderImpl {
            this.vendor = vendor
            return this
        }

        var vendorId: String? = null

        override fun setVendorId(vendorId: String?): BuilderImpl {
            this.vendorId = vendorId
            return this
        }

        var version: String? = null

        override fun setVersion(version: String?): BuilderImpl {
            this.version = version
            return this
        }

        /**
         * The Boolean is nullable, so "unknown" (null) can be told apart from an explicit false.
         */
        var multiThreaded: Boolean? = null

        override fun setMultiThreaded(multiThreaded: Boolean?): BuilderImpl {
            this.multiThreaded = multiThreaded
            return this
        }

        /**
         * The declared return type is the base MRGSDevice.GraphicsInfo. Each call builds a new
         * GraphicsInfoImpl from the builder's current fields.
         */
        override fun build(): MRGSDevice.GraphicsInfo = GraphicsInfoImpl(this)
    }
}
