// Stand-in for the unserved Baidu location SDK (a location device): only what the app calls.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
