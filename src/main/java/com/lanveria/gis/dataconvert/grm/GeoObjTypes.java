/*
 * Lists object kinds, each with a fixed numeric code, and converts to a kind from an int code or a
 * three-letter name, falling back to Non for anything unmatched.
 */
package com.lanveria.gis.dataconvert.grm;

public enum GeoObjTypes {
	Non(0),
	Lin(1),
	Pnt(2),
	Str(3),
	Sym(4),
	Cnt(5),
	Mmd(6),
	Img(7),
	Pgn(8)
	;
	private GeoObjTypes(int v){ value = (byte)v; };
	private byte value;

	public int toIntValue(){ return value; }
	/**
	 * Scans every constant; for example, 7 gives Img and 42 gives Non.
	 */
	public static GeoObjTypes parseGeoObjTypes(int v){
		for(GeoObjTypes t : GeoObjTypes.values()) if(t.value == v) return t;
		return GeoObjTypes.Non;
	}
	/**
	 * The match ignores case, so "PGN" gives Pgn, while "abc" gives Non.
	 */
	public static GeoObjTypes parseGeoObjTypes(String v){
		return (v.equalsIgnoreCase("lin") ? GeoObjTypes.Lin :
				(v.equalsIgnoreCase("pnt") ? GeoObjTypes.Pnt :
				(v.equalsIgnoreCase("str") ? GeoObjTypes.Str :
				(v.equalsIgnoreCase("sym") ? GeoObjTypes.Sym :
				(v.equalsIgnoreCase("cnt") ? GeoObjTypes.Cnt :
				(v.equalsIgnoreCase("mmd") ? GeoObjTypes.Mmd :
				(v.equalsIgnoreCase("img") ? GeoObjTypes.Img :
				(v.equalsIgnoreCase("pgn") ? GeoObjTypes.Pgn : GeoObjTypes.Non
		))))))));
	};
}
