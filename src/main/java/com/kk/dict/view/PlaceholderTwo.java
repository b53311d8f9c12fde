/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.kk.dict.view;

class PlaceholderTwo {
}
