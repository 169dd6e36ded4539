// Stand-in for the Baidu map SDK's layer base class.
package com.baidu.mapapi.map;

public class Overlay {
}
