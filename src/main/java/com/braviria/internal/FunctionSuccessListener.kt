/*
 * Adapts a Kotlin function into a Play services OnSuccessListener, passing the task result
 * straight through.
 */
package com.braviria.internal

import com.google.android.gms.tasks.OnSuccessListener

public class FunctionSuccessListener(
    private val function: (Any?) -> Unit
) : OnSuccessListener<Any?> {

    override fun onSuccess(result: Any?) {
        function(result)
    }
}
