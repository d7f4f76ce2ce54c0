// Stand-in for AMap search (com.amap.api.services), whose served 6.9.2 does not fit the code: the detail of one place
// (the code only receives it, and PoiSearch never asks for one).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
