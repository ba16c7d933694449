/*
 * A generic interface with no members; MainActivity passes an empty implementation of it.
 */
package com.zallatro.whicart.data

interface ActionCallback<T>
