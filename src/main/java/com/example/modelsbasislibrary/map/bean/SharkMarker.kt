package com.example.modelsbasislibrary.map.bean

/**
 * 类的介绍：地图标记类
 *
 */
class SharkMarker {
   var title:String? = null //Marker title
   /**
    * Coordinates stay null until assigned; check both before use.
    */
   var	lat:Double? = null //Marker lat
   var	lng:Double? = null //Marker lng
}
