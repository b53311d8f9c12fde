/*
 * Empty package-private class with no members and no behaviour.
 */
package com.kk.dict.activity;

class DownloadMarker {
}
