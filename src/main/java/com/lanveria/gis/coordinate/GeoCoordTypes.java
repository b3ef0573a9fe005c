/*
 * Enumerates the coordinate systems and grid codes the package handles, plus two parsers that map
 * text or legacy integer codes to a constant.
 */
package com.lanveria.gis.coordinate;

/**
 * 座標系の種類に応じた定数群
 * 
 * 日本測地系の平面直角座標系のゾーンは0を除き1~19の範囲とする。
 * 
 */

public enum GeoCoordTypes {

    // 座標系の種類
    Unknown,		//!< 不明、定義されていない
    Japan19W,		//!< 日本19系の世界測地系
    Japan19J,		//!< 日本19系の日本測地系
    JpMesh1,		//!< 1次メッシュコード(80km)
    JpMesh2,		//!< 2次メッシュコード(8km)
    JpMesh3,		//!< 3次メッシュコード(1km)
    JpMesh4,		//!< 4次メッシュコード(500m)
    Cubic,	//!< Cubicモード
    TokyoDatum,     //!< 日本測地系（Tokyo datum)
	WorldJGD2000,	//!< 世界測地系
    WGS84,          //!< WGS84　一般的なGPSの座標
    UTM,			//!< UTM座標
    GTM,			//!< GTM座標
    
    ;
    
	/**　文字列からGeoCoordTypesの解析 */
	public static GeoCoordTypes parseGeoCoordTypes(String str){
		// Matches any constant name ignoring case, then tries two text aliases for the Japan
		// 19-zone types, and returns null if nothing matches. A null str passes the loop but
		// throws NullPointerException at the alias check.
		GeoCoordTypes result = null;
		
		for( GeoCoordTypes val: GeoCoordTypes.values()){
			if(val.name().equalsIgnoreCase(str)){
				result = val;
				break;
			}
		}
		
		if(result == null){
			if(str.equalsIgnoreCase("tokyoxy(jgd)")){
				result = GeoCoordTypes.Japan19W;
			} else if(str.equalsIgnoreCase("tokyoxy(td)")){
				result = GeoCoordTypes.Japan19J;
			}
		}
		
		return result;
	}
	
   /**　旧バージョンの数値からGeoCoordTypesの解析 */
	public static GeoCoordTypes parseGeoCoordTypesFormOldVer(final int val){
		GeoCoordTypes result = null;
		
		// Legacy codes 101, 102 and 103 map to the three datums. Every other code gives Unknown,
		// so the result is never null.
		switch(val){
    	case 101:	//Tokyo
    		result = GeoCoordTypes.TokyoDatum;
    		break;
    	case 102:	//JGD2000
    		result = GeoCoordTypes.WorldJGD2000;
    		break;
    	case 103:	//WGS84
     		result = GeoCoordTypes.WGS84;
   		break;
   default:
		result = GeoCoordTypes.Unknown;

		}
		return result;
	}


}
