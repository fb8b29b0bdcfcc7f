// Stand-in for the download library's request priority. The stand-in runs requests in one plain
// pool, so the value is only kept on the request; HIGH is the level the app uses.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
