/*
 * Decodes one fixed-width text field, stopping at its first zero byte.
 */
package com.lorsatec.sdk.general

/**
 * Text fields of the device packets: UTF-8, ended by the first NUL or by the field's length.
 */
class ByteArrayConvert {
    companion object {
        fun toString(data: ByteArray, offset: Int, length: Int): String {
            // Clamps the end to the array: offset 4 and length 8 on a 10-byte array read at most 6
            // bytes.
            val end = minOf(offset + length, data.size)
            var i = offset
            while (i < end && data[i] != 0.toByte()) i++
            return String(data, offset, i - offset, Charsets.UTF_8)
        }
    }
}
