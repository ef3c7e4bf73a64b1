package com.braviria.internal

/**
 * Исключение SDK с кодом 1 и произвольным сообщением.
 */
class MessageException : AptErrorBase {

    constructor(message: String) : super(1, message, null)

    /**
     * Same code 1, with the original throwable kept as cause.
     */
    constructor(message: String, cause: Throwable) : super(1, message, cause)

}
