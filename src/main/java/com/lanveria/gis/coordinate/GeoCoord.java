/*
 * Describes one coordinate-system choice as a type, a zone and a unit, and turns it into a display
 * label, position text or a file-save name. It also reads that choice back from saved strings.
 * Instances are mutable public-field holders, and copy and clone carry over all three fields.
 * Static helpers list the combinations offered on the settings screen. They parse both the
 * bracketed text form written by toFileSaveString and an older integer code form.
 */
package com.lanveria.gis.coordinate;

import com.lanveria.gis.Units;
import com.lanveria.gis.utils.StringUtils;

import java.text.DecimalFormat;

/**
 *  座標種別・Zone番号・単位種別の組み合わせ
 *  exp) GeoCoord coord = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree);
 */
public class GeoCoord {
    public GeoCoordTypes  CoordType = GeoCoordTypes.WGS84;	
	public Units     CoordUnit = Units.Second;
	/**
	 * A zone of 0 means no zone is selected, so toTitleString shows only the word zone for it,
	 * while toFileSaveString still pads it to 00.
	 */
	public int          Zone = 0;	

	/** 作成１ */
	public GeoCoord(GeoCoordTypes coord, int zone, Units unit) { 
		CoordType   = coord; 
		CoordUnit   = unit; 
		Zone        = zone; 
	}

	/** 作成２ */
	public GeoCoord(GeoCoordTypes coord, Units unit) {
		CoordType   = coord; 
		CoordUnit   = unit; 
		Zone        = 0; 
	}

	/** 別のインスタンスから複写 */
	public void copy(GeoCoord src) {
		CoordType   = src.CoordType;
		CoordUnit   = src.CoordUnit;
		Zone        = src.Zone;
	}

	/** 別のインスタンスのクローンを作成 */
	@Override
	public GeoCoord clone() {
		// The arguments follow the three-argument constructor order of type, zone and unit.
		return new GeoCoord(CoordType, Zone, CoordUnit);
	}

	/** 平面直角座標系か? */
	public boolean isPlaneCoord() {
		// When this is true, toPositionString prints metric X/Y; otherwise it prints the values as
		// angles in seconds.
		return (CoordType == GeoCoordTypes.Japan19W || CoordType == GeoCoordTypes.Japan19J || CoordType == GeoCoordTypes.UTM || CoordType == GeoCoordTypes.GTM);
	}
	
	/** 座標軸の入れ替えが必要か? （true の場合 x=北、y=東） */
	public boolean isAxisSwap() {
		return (CoordType == GeoCoordTypes.Japan19W || CoordType == GeoCoordTypes.Japan19J);
	}

	/** 座標種別・Zone番号・単位種別に対する文字列を返す */
	public String toTitleString(boolean isLangJp) {
		String label = "";
		switch (CoordType) {
		// The zone is padded to two digits, so zone 9 gives "TokyoXY(JGD)09" or "平面直角座標09系", and
		// zone 0 gives "TokyoXY(JGD) zone".
		case Japan19W : label = ((isLangJp) ? "平面直角座標" : "TokyoXY(JGD)") + ((Zone > 0) ? StringUtils.padLeft(Integer.toString(Zone), 2, "0"): " zone") + ((isLangJp) ? "系" : ""); break;
		case Japan19J : label = ((isLangJp) ? "旧平面直角座標" : "TokyoXY(TD)") + ((Zone > 0) ? StringUtils.padLeft(Integer.toString(Zone), 2, "0"): " zone") + ((isLangJp) ? "系" : ""); break;
		case TokyoDatum : label = (isLangJp) ? "旧日本測地系" : "TokyoDatum"; break;
		case WorldJGD2000  : label = (isLangJp) ? "世界測地系(JGD2000)" : "WorldJGD2000"; break;
		case WGS84  : label = "WGS84"; break;
		// UTM pads the zone to three digits, so zone 54 gives "UTM054".
		case UTM : label = ((isLangJp) ? "UTM座標" : "UTM") + ((Zone > 0) ? StringUtils.padLeft(Integer.toString(Zone), 3, "0"): " zone") + ((isLangJp) ? "系" : ""); break;
		case GTM : label = (isLangJp) ? "GTM座標系" : "GTM"; break;
		default: label = (isLangJp) ? "不明" : "Unknown"; break;
		}
        return label;
	}

	/** 座標値の文字列表現を返す */
	public String toPositionString(boolean isLangJp, double x, double y) {
		String Msg = "";

		if(isPlaneCoord()) {
			if (isAxisSwap()) {
				// 平面直角座標系は座標軸の入れ替えが必要
				Msg = String.format("X = %6.3f m@ Y = %6.3f m",x , y).replace(",", ".").replace("@", ",");
			} else {
				// @ marks the separator so that replacing locale decimal commas with dots leaves
				// it alone. For UTM and GTM the arguments are printed crosswise, with y labelled X
				// and x labelled Y.
				Msg = String.format("X = %6.3f m@ Y = %6.3f m",y , x).replace(",", ".").replace("@", ",");
			}
		}else {
			String str_ew = (isLangJp) ? "東経" : "E";
			String str_ns = (isLangJp) ? "北緯" : "N";
			// The sign moves into the hemisphere word and the value is made positive, so the
			// degree, minute and second split below only ever sees non-negative seconds.
			if(x < 0) {
				str_ew = (isLangJp) ? "西経" : "W";
				x *= -1;
			}
			if(y < 0) {
				str_ns = (isLangJp) ? "南緯" : "S";
				y *= -1;
			}
			
			// Rounded to the printed thousandths first, so seconds never print as 60.
			x = Math.round(x * 1000.0) / 1000.0;
			y = Math.round(y * 1000.0) / 1000.0;
			// For example, y = 128000.0 seconds gives dd = 35, a remainder of 2000, mm = 33 and ss
			// = 20.000, which prints as "035° 33' 20.000'' N".
			int dd = (int)(y / (60.0*60.0));
			int mm = (int)((y - dd*60.0*60.0) / 60.0);
			double ss = y - dd*60.0*60.0 - mm*60.0;
			DecimalFormat sdf = new DecimalFormat("00.000");
			// DecimalFormat follows the default locale, so a comma decimal mark is turned into a
			// dot here as well.
			String str_ss = sdf.format(ss).replace(",", ".");
			// Latitude comes first, and the longitude part built from x is appended after a comma.
			Msg = (isLangJp) ? String.format("%s %03d度 %02d分 %s秒", str_ns, dd, mm, str_ss) : String.format("%03d° %02d' %s'' %s", dd, mm, str_ss, str_ns);
	
			dd = (int)(x / (60.0*60.0));
			mm = (int)((x - dd*60.0*60.0) / 60.0);
			ss = x - dd*60.0*60.0 - mm*60.0;
			sdf = new DecimalFormat("00.000");
			str_ss = sdf.format(ss).replace(",", ".");
			Msg += (isLangJp) ? String.format(", %s %03d度 %02d分 %s秒", str_ew, dd, mm, str_ss) : String.format(", %03d° %02d' %s'' %s", dd, mm, str_ss, str_ew);
		}
        return Msg;
	}

	/** ファイル出力用文字列を返す */
	public String toFileSaveString(){
		// The unit sits in square brackets at the end of the name, which fromString relies on when
		// it splits at "[".
		String label = "[" + Units.toFileSaveString(CoordUnit) + "]";
		String name = "";
        
		switch (CoordType) {
		// Zone 9 gives "TokyoXY(JGD) zone09" followed by the bracketed unit.
		case Japan19W : name = "TokyoXY(JGD) zone" + StringUtils.padLeft(Integer.toString(Zone), 2, "0") + label; break;
		case Japan19J : name = "TokyoXY(TD) zone" + StringUtils.padLeft(Integer.toString(Zone), 2, "0") + label; break;
		case TokyoDatum : name = "TokyoDatum" + label; break;
		case WorldJGD2000  : name = "WorldJGD2000" + label; break;
		case WGS84  : name = "WGS84" + label; break;
		case UTM : name = "UTM zone" + StringUtils.padLeft(Integer.toString(Zone), 3, "0") + label; break;
		// GTM gets a space before the bracket and no zone, and fromString trims that space away
		// again.
		case GTM : name = "GTM " + label; break;
		// Unknown types produce an empty string.
		default: name = ""; break;
		}
		return name;
	}

	// /// クラス関数 ///////////////////////////////////////////////////

	/// 設定画面で使う座標系と単位の組み合わせを返す
	public static GeoCoord[] enumUsableCoords() {
		// The array is sized exactly for the seven entries below, and the plane types are given
		// zone 0.
		GeoCoord[] coords = new GeoCoord[7];
		int n = 0;

		coords[n] = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree); n++;
		coords[n] = new GeoCoord(GeoCoordTypes.WorldJGD2000, Units.Degree); n++;
		coords[n] = new GeoCoord(GeoCoordTypes.TokyoDatum, Units.Degree); n++;
		coords[n] = new GeoCoord(GeoCoordTypes.Japan19W, 0, Units.m); n++;
		coords[n] = new GeoCoord(GeoCoordTypes.Japan19J, 0, Units.m); n++;
		coords[n] = new GeoCoord(GeoCoordTypes.UTM, 0, Units.m); n++;
		coords[n] = new GeoCoord(GeoCoordTypes.GTM, 0, Units.m); n++;
		return coords;
	}

	/// ZONE付の座標系 ( 緯度経度 or UTM or GTM or 平面直角座標 zone1-19 ) を列挙
	public static GeoCoord[] enumUsableCoordsZone() {
		// Five zone-less entries plus zones 1 to 19 for each of the two Japanese plane types make
		// 43 slots, all of them filled.
		GeoCoord[] coords = new GeoCoord[5 + 19 * 2];

		int n = 0;
		coords[n] = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree); n++;
		coords[n] = new GeoCoord(GeoCoordTypes.WorldJGD2000, Units.Degree); n++;
		coords[n] = new GeoCoord(GeoCoordTypes.TokyoDatum, Units.Degree); n++;
		coords[n] = new GeoCoord(GeoCoordTypes.UTM, Units.m); n++;
		coords[n] = new GeoCoord(GeoCoordTypes.GTM, Units.m); n++;
		for (int j = 1; j <= 19; j++) {
			coords[n] = new GeoCoord(GeoCoordTypes.Japan19W, j, Units.m);	n++;
		}
		for (int j = 1; j <= 19; j++) {
			coords[n] = new GeoCoord(GeoCoordTypes.Japan19J, j, Units.m); n++;
		}
		return coords;
	}

	/// 座標系＋zoneから文字列表記を得る
	public static String coordToString(GeoCoordTypes coord) { return coordToString(coord, 0); }
	/**
	 * The text is the enum's toString, and only Japan19W, Japan19J and UTM get a two-digit zone
	 * suffix, so UTM with zone 5 gives "UTM zone05".
	 */
	public static String coordToString(GeoCoordTypes coord, int zone) {
	    String text = coord.toString();

		if (	coord == GeoCoordTypes.Japan19W
			 || coord == GeoCoordTypes.Japan19J
			 || coord == GeoCoordTypes.UTM ) {
			text += " zone" + String.format("%1$02d", zone);
		}
		return text;
	}

	/**
	 * 文字列表記から座標系に変換
	 * @param text 入力文字列（"WGS84 zone10"など）
	 * @return	座標系
	 */
	public static GeoCoord fromString(String text) {
        // The text is lowercased first, so parseGeoCoordTypes always receives a lowercase name.
        String name = text.toLowerCase();
        int zone = 0;
        Units unit = Units.Degree;

        // 単位指定があれば取り除く
        if(name.indexOf("[") >= 0){
            // "TokyoXY(JGD) zone09[m]" splits into the name "tokyoxy(jgd) zone09" and the unit
            // text "m" once the "]" is removed.
            String[] tk = name.replace("[", "@").split("@");
            name = tk[0].trim();
            unit = Units.parseUnits(tk[1].replace("]", ""));
        }

        // Zone指定があれば取り除く
        if(name.indexOf("zone") >= 0){
            // Splitting "tokyoxy(jgd) zone09" gives "tokyoxy(jgd) " and "09", and parseInt turns
            // "09" into 9. If text after "zone" is not a plain integer, parseInt throws.
            String[] tk = name.split("zone");
            name = tk[0].trim();
            zone = Integer.parseInt(tk[1]);
        }

        // 座標種別
        GeoCoordTypes coord = GeoCoordTypes.parseGeoCoordTypes(name);

        // The method returns null whenever parseGeoCoordTypes gives null for the name.
        if( coord != null){
            return new GeoCoord(coord, zone, unit);
        }
        return null;
	}

	/** GeoCoord をラスタファイルの規定文字列方式に変換（最初期に記録された文字列方式である。現在では使われていない） */
	public static GeoCoord fromStringOldVer(int coord, int unit) {
	    // Codes outside every range below, such as 20 to 29, 50 to 100 or negative values, return
	    // this WGS84/Degree default.
	    GeoCoord c = new GeoCoord(GeoCoordTypes.WGS84, Units.Degree);

		// Codes 101 to 103 are angular systems, so the unit is read with the angle parser.
		if( coord==101 ){
            c.CoordType = GeoCoordTypes.TokyoDatum;
            c.CoordUnit = Units.parseUnitsFormOldVerAngle(unit);
        } else if( coord==102 ){
            c.CoordType = GeoCoordTypes.WorldJGD2000;
            c.CoordUnit = Units.parseUnitsFormOldVerAngle(unit);
        } else if( coord==103 ){
            c.CoordType = GeoCoordTypes.WGS84;
            c.CoordUnit = Units.parseUnitsFormOldVerAngle(unit);
		} else if (0 <= coord && coord <= 19){ // 旧平面直角座標系 (Japan19J)
            c.CoordType = GeoCoordTypes.Japan19J;
            c.Zone = coord;
            c.CoordUnit = Units.parseUnitsFormOldVerLength(unit);
		} else if(30 <= coord && coord <= 49){	// 平面直角座標系 (Japan19W)、zone = coord - 30
            c.CoordType = GeoCoordTypes.Japan19W;
            c.Zone = coord-30;
            c.CoordUnit = Units.parseUnitsFormOldVerLength(unit);
        }
		return c;
	}
}
