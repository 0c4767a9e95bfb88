/*
 * The single no-value case of BooleanExt, usable for any T because its type is Nothing.
 */
package com.oplus.signal.util

object Otherwise : BooleanExt<Nothing>()
