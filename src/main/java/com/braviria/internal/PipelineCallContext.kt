/*
 * Wraps the receiver that AfterStatePlugin's block gets, so that its handler can use it.
 */
package com.braviria.internal

class PipelineCallContext(val context: io.ktor.util.pipeline.c_2<*, *>)
