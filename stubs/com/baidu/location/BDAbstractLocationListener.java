// Stand-in for Baidu location's BDAbstractLocationListener: the class form of BDLocationListener.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
