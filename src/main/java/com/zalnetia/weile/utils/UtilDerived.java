/*
 * Declares an empty package-private subclass of UtilBase that adds no members.
 */
package com.zalnetia.weile.utils;

class UtilDerived extends UtilBase {
}
