/*
 * Declares an empty package-private base class that has no fields or methods.
 */
package com.zalnetia.weile.utils;

class UtilBase {
}
