/*
 * Stand-in for the Baidu map SDK's overlay base, which no registry serves: a layer that a MapView
 * keeps in its overlay list. It draws nothing.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
