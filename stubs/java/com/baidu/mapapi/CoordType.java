// Stand-in for the unserved Baidu map SDK (a map app): only what the app calls.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
