/*
 * Declares a single back-press hook that returns a Boolean.
 */
package com.jalvoria.ticaret

interface IOnBackPressed {
    fun onBackPressed(): Boolean
}
