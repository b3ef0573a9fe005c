/*
 * Holds one ellipsoid (semi-major axis, flattening), an origin offset in arc-seconds and three
 * translation parameters, and converts points between geographic seconds and Earth-centred
 * Cartesian coordinates. A datum change can run cnvTo3D on the source object, then cnvOn3D on the
 * target with the source passed in, then cnvFrom3D on the target. When both objects share an
 * ellipsoid, cnvOnSameGeoCoord just shifts by the origin difference. Static helpers give ellipsoid
 * quantities (e², curvature radii, meridian arc length) and conversions among radians, seconds and
 * packed degree-minute-second numbers. Failures are reported through a false result and the
 * LastError text.
 */
package com.lanveria.gis.coordinate;

import java.util.Locale;

/// <summary>
/// 測地系（回転楕円体）の情報を格納し、平面直角座標系等との
/// 座標変換機能を提供するクラス
/// </summary>
class GeoCoordinate {
	/* public types */
	public enum CoordTypes {
		Unknown,	///未定義
		Geo,        ///緯度経度
	    Plane,      ///投影座標系
	    Cubic       ///球面直角座標系（座標変換中間座標系）
	};
	
	/* public static members */
	public static boolean IsLangJp = true;	///<summary>言語設定が日本語か否か</summary>
	
	static {
		// 既定ロケールが日本語（日本）かどうかで判定する
		Locale locale = Locale.getDefault();
		// Decided once when the class loads; Locale.JAPAN needs both language ja and country JP,
		// so a plain Japanese locale without a country yields English messages. The field stays
		// public and can be changed later.
		IsLangJp = locale.equals(Locale.JAPAN);
	}
	
	/* public members */
	/**
	 *  測地系の情報
	 */
	public GeoCoordTypes GeoCoord = GeoCoordTypes.Unknown;
	/**
	 * 座標系の区分け
	 */
	public CoordTypes CoordType = CoordTypes.Unknown;
	/**
	 * 最後に発生したエラーを表す文字列
	 */
	public String LastError = null;
	
	/* protected members */
	protected double m_x;       //座標系原点（秒）
	/**
	 * m_x is added to longitude and m_y to latitude in cnvTo3D and subtracted again in cnvFrom3D,
	 * so callers work in seconds relative to this origin.
	 */
	protected double m_y;       //座標系原点（秒）
	protected double m_a;       //長半径
	protected double m_f;       //扁平率
	protected double m_t1;      //楕円体パラメータ
	protected double m_t2;      //楕円体パラメータ
	protected double m_t3;      //楕円体パラメータ
	/**
	 * Holds e² = (2−f)f, cached from m_f by the constructor; cnvTo3D and cnvFrom3D read this cache
	 * rather than recomputing it.
	 */
	protected double m_ep2;     //e-p2 (=E)
	
	/* public constructor */
	/**
	 * コンストラクタ
	 * @param coord
	 * 測地系コード
	 * @param x
	 * 座標系原点X（秒）
	 * @param y
	 * 座標系原点Y（秒）
	 * @param a
	 * 長半径
	 * @param f
	 * 扁平率
	 * @param t1
	 * 楕円体パラメータ
	 * @param t2
	 * 楕円体パラメータ
	 * @param t3
	 * 楕円体パラメータ
	 */
	public GeoCoordinate(GeoCoordTypes coord, double x, double y, double a, double f, double t1, double t2, double t3) {
		// The range check runs only when the JVM has assertions enabled; it may set LastError but
		// never stops construction otherwise.
		assert(checkParams(a, f, t1, t2, t3));

		m_x = x;
		m_y = y;
		m_a = a;
		m_f = f;
		m_t1 = t1;
		m_t2 = t2;
		m_t3 = t3;
		m_ep2 = calcEpow2(m_f);
		GeoCoord = coord;
		// Every instance built here starts as a geographic coordinate system.
		CoordType = CoordTypes.Geo;
	}
	
	/* public methods */
	public boolean isAxisSwap() {
		// True for exactly four GeoCoordTypes values; every other value, including Unknown, gives
		// false.
		return GeoCoord == GeoCoordTypes.Japan19W || GeoCoord == GeoCoordTypes.Japan19J
				|| GeoCoord == GeoCoordTypes.UTM || GeoCoord == GeoCoordTypes.GTM;
	}
	
	public boolean isSameGeodetic(GeoCoordinate src) {
		// Compares a and f with exact double equality; origin and translation parameters are
		// ignored.
		return src.m_a == this.m_a && src.m_f == this.m_f;
	}
	
	public boolean cnvOnSameGeoCoord(GeoCoordinate src, P2D p) {
		boolean ret = false;
		
		if (this.isSameGeodetic(src) ) {
			//原点の差分だけ平行移動
			p.x += src.m_x; p.x -= this.m_x;
			// Example: src.m_x = 100 and this.m_x = 40 moves p.x by +60 seconds, rebasing the
			// point onto this origin.
			p.y += src.m_y; p.y -= this.m_y;
			ret = true;
		}
		
		// On a different ellipsoid p is left untouched and false is returned.
		return ret;
	}
	
	public boolean cnvOn3D(GeoCoordinate src, P3D p) {
		boolean ret = true;
		
		//移動・回転・スケール変換
		//S: Scale
		//R: Rotate
		//D: Translate
		double s = 0.0;
		double rx = 0.0;
		double ry = 0.0;
		double rz = 0.0;
		// With scale and rotations fixed at zero, only the translation term acts: src.t1 = 100 and
		// this.t1 = −50 moves x by +150.
		double x = p.x + (src.m_t1 - this.m_t1) + p.x * s - p.y * rz + p.z * ry;
		double y = p.y + (src.m_t2 - this.m_t2) + p.x * rz + p.y * s - p.z * rx;
		double z = p.z + (src.m_t3 - this.m_t3) - p.x * ry + p.y * rx + p.z * s;
		
		p.x = x;
		p.y = y;
		p.z = z;
		
		// Always returns true; p is modified in place.
		return ret;
	}
	
	public boolean cnvTo3D(double l, double b, P3D p) {
		boolean ret = true;
		double sec_l = l + m_x;
		double sec_b = b + m_y;
		// Origin offsets are added before conversion, so l and b arrive as seconds relative to
		// this system's origin.
		l = secondToRadian(sec_l);
		b = secondToRadian(sec_b);
		// Ellipsoidal height is taken as zero, so points lie on the ellipsoid surface.
		double h = 0.0;
		
		double sb = Math.sin(b);
		double w = Math.sqrt( 1.0 - m_ep2*sb*sb );
		// n is the prime-vertical radius a/W; at b = 0, W = 1 and n = a, giving x = a·cos l and z
		// = 0.
		double n = m_a / w;
		double cb = Math.cos(b);
		
		p.x = (n + h) * cb * Math.cos(l);
		p.y = (n + h) * cb * Math.sin(l);
		p.z = ( (1.0 - m_ep2)*n + h )*sb;
		
		return ret;
	}
	
	public boolean cnvFrom3D(double x, double y, double z, P2D deg) {
		boolean ret = true;
		
		double p = deg.x;   //経度[rad]
		// These inputs are overwritten on success, so their incoming values never affect the
		// result.
		double q = deg.y;   //緯度[rad]
		
		double r = Math.sqrt( x*x + y*y );
		double d = Math.sqrt( r*r + z*z );
		
		// A point on the polar axis (r = 0) or at the centre cannot be converted; deg is then left
		// unchanged.
		if (r != 0.0 && d != 0.0) {	//ゼロ除算回避
			//Θ
			double tq = Math.atan((1.0 - m_f + m_ep2*m_a/d) * z / r);
			if (x == 0.0) {
				p = (y >= 0.0 ? 1.0 : -1.0) * Math.PI / 2.0;
			} else {
				// atan gives only (−π/2, π/2); the x < 0 shift below extends it. Example: x = −1,
				// y = −1 gives π/4 + π = 5π/4, which the wrap turns into −3π/4.
				p = Math.atan( y / x );
			}
	
			if (x < 0.0) {
				p += Math.PI;
			}
	
			// Keeps longitude in (−π, π].
			if (p > Math.PI) {
				p -= Math.PI*2.0;
			}
			
			//Φ
			double st = Math.sin(tq);
			double ct = Math.cos(tq);
			q = Math.atan( ((1.0 - m_f)*z + m_ep2*m_a*st*st*st) /
					((1.0 - m_f)*(r - m_ep2*m_a*ct*ct*ct)) );
			
			//rad to sec
			p = radianToSecond(p);
			q = radianToSecond(q);
			
			//原点補正
			p -= m_x;
			// Result is in seconds relative to this origin, despite the radian labels above.
			q -= m_y;
			
			deg.x = p;
			deg.y = q;
		} else {
			LastError = IsLangJp ? "座標変換中にゼロ割\uff56b発生します。" : "zero division is caused in coordinates conversion.";
			ret = false;
		}
		
		return ret;
	}
	
	/* public static methods */
	/**
	 * ラジアンを秒角の値に変換する。
	 * @param radian
	 * @return
	 * 変換された秒角度。
	 */
	public static double radianToSecond(double radian) {
		// 648000 is 180·3600 seconds in π radians; π/2 gives 324000.
		return 648000 * radian / Math.PI;
	}
	
	public static double secondToRadian(double second) {
		return Math.PI * second / 648000;
	}
	
	/* protected static methods */
	
	/**
	 * 度分秒の座標値を秒の座標値に変換する。
	 * @param dddmmss
	 * 度分秒の座標値
	 * @return
	 * 秒の座標値を返す。
	 */
	protected static double dmsToSecond(double dddmmss) {
		// Integer casts truncate toward zero, so negative inputs split consistently. Example:
		// 1353045.5 gives 135°, 30′, 45.5″ and returns 487845.5.
		double ddd = (int)(dddmmss / 10000);
		double mm = (int)((dddmmss - ddd*10000) / 100);
		double ss = dddmmss - ddd*10000 - mm*100;
		
		return ddd*3600 + mm*60 + ss; 
	}
	
	/**
	 * 秒の座標値を度分秒の座標値に変換する。
	 * @param second
	 * 秒の座標値
	 * @return
	 * 度分秒の座標値。
	 */
	protected static double secondToDms(double second) {
		double ddd = (int)(second / 3600);
		// Inverse of dmsToSecond: 487845.5 gives 135, 8130 − 8100 = 30 and 45.5, packed back as
		// 1353045.5.
		double mm = (int)(second / 60) - ddd*60;
		double ss = second - ddd*3600 - mm*60;
		
		return 10000*ddd + 100*mm + ss;
	}
	
	protected static double calcEpow2(double f) {
		return (2.0-f)*f;
	}
	
	protected static double calcEdashPow2(double f) {
		double ep2 = calcEpow2(f);
		// Returns e′² = e²/(1−e²); yields 0 instead of dividing by zero when f = 1.
		return (1.0-ep2) != 0.0 ? ep2 / (1.0 - ep2) : 0.0;
	}
	
	protected static double calcW(double f, double phi) {
		double s = Math.sin(phi);
		return Math.sqrt( 1.0 - calcEpow2(f)*s*s );
	}
	
	protected static double calcV(double f, double phi) {
		double c = Math.cos(phi);
		return Math.sqrt( 1.0 + calcEdashPow2(f)*c*c );
	}
	
	protected static double calcM(double a, double f, double phi) {
		double w = calcW(f, phi);
		// Meridian radius of curvature a(1−e²)/W³, or 0 when W is zero.
		return (w != 0.0) ? (1.0 - calcEpow2(f))*a / (w*w*w) : 0.0;
	}
	
	protected static double calcN(double a, double f, double phi) {
		double w = calcW(f, phi);
		return (w != 0.0) ? a / w : 0.0;
	}
	
	protected static double calcR(double a, double f, double phi) {
		// Geometric mean of the meridian and prime-vertical radii.
		return Math.sqrt( calcM(a, f, phi) * calcN(a, f, phi) );
	}
	
	protected static double calcSfromEpow(double a, double ep2, double ep4,
			double ep6, double ep8, double ep10, double ep12,
			double ep14, double ep16, double phi)
	{
		// Series coefficients in powers of e² up to e¹⁶ for the meridian arc length from the
		// equator to latitude phi in radians; phi = 0 gives 0.
		double A = 1.0 + 3.0*ep2/4.0 + 45.0*ep4/64.0 + 175.0*ep6/256.0
				+ 11025.0*ep8/16384.0 + 43659.0*ep10/65536.0
				+ 693693.0*ep12/1048576.0 + 19324305.0*ep14/29360128.0
				+ 4927697775.0*ep16/7516192768.0;
		double B = 3.0*ep2/4.0 + 15.0*ep4/16.0 + 525.0*ep6/512.0
				+ 2205.0*ep8/2048.0 + 72765.0*ep10/65536.0
				+ 297297.0*ep12/262144.0 + 135270135*ep14/117440512.0
				+ 547521975*ep16/469762048.0;
		double C = 15.0*ep4/64.0 + 105.0*ep6/256.0 + 2205.0*ep8/4096.0
				+ 10395.0*ep10/16384.0 + 1486485.0*ep12/2097152.0
				+ 45090045.0*ep14/58720256.0 + 766530765.0*ep16/939524096.0;
		double D = 35.0*ep6/512.0 + 315.0*ep8/2048.0 + 31185.0*ep10/131072.0
				+ 165165.0*ep12/524288.0 + 45090045.0*ep14/117440512.0
				+ 209053845.0*ep16/469762048.0;
		double E = 315.0*ep8/16384.0 + 3465.0*ep10/65536.0 + 99099.0*ep12/1048576.0
				+ 4099095.0*ep14/29360128.0 + 348423075.0*ep16/1879048192.0;
		double F = 693.0*ep10/131072.0 + 9009.0*ep12/524288.0 + 4099095.0*ep14/117440512.0
				+ 26801775.0*ep16/469762048.0;
		double G = 3003.0*ep12/2097152 + 315315.0*ep14/58720256.0 + 11486475.0*ep16/939524096.0;
		double H = 45045.0*ep14/117440512.0 + 765765.0*ep16/469762048.0;
		double I = 765765.0*ep16/7516192768.0;
		
		double S = A*phi - B*Math.sin(2.0*phi) / 2.0 + C*Math.sin(4.0*phi)/4.0 - D*Math.sin(6.0*phi)/6.0
				+ E*Math.sin(8.0*phi)/8.0 - F*Math.sin(10.0*phi)/10.0 + G*Math.sin(12.0*phi)/ 12.0
				- H*Math.sin(14.0*phi)/14.0 + I*Math.sin(16.0*phi)/16.0;
		
		return (1.0 - ep2)*a*S;
	}
	
	protected static double calcS(double a, double f, double phi) {
		double ep2 = calcEpow2(f);
		double ep4 = ep2 * ep2;
		double ep6 = ep2 * ep4;
		double ep8 = ep4 * ep4;
		// Higher powers are built from lower ones; e¹⁰ = e⁴·e⁶, and so on.
		double ep10 = ep4 * ep6;
		double ep12 = ep6 * ep6;
		double ep14 = ep6 * ep8;
		double ep16 = ep8 * ep8;
		
		return calcSfromEpow(a, ep2, ep4, ep6, ep8, ep10, ep12, ep14, ep16, phi);
	}
	
	/**
	 * 測地系の長半径(a)・扁平率(f)・楕円体パラメータが妥当な値かチェック
	 * @param a 長半径(a)
	 * @param f 扁平率(f)
	 * @param t1 楕円体パラメータ(t1)
	 * @param t2 楕円体パラメータ(t2)
	 * @param t3 楕円体パラメータ(t3)
	 * @return 妥当な値ならtrue、そうでなければfalse（LastErrorを設定）
	 */
	private boolean checkParams(double a, double f, double t1, double t2, double t3) {
		boolean ret = true;
		
		// Accepts a from 0 to 1.0E+7 inclusive; checks stop at the first failing parameter, so
		// only that one is reported.
		if (1.0E+7 < a || a < 0) {
			if (IsLangJp) {
				LastError = "楕円体パラメータの長半径(a)に不正な値(" + a + ")が与えられました。";
			} else {
				LastError = "false value is given as parameter a.";
			}
			ret = false;
		}
		else if (10 < f || f < -10) {
			if (IsLangJp) {
				LastError = "楕円体パラメータの扁平率(f)に不正な値(" + f + ")が与えられました。";
			} else {
				LastError = "false value is given as parameter f.";
			}
			ret = false;
		}
		else if (10000 < t1 || t1 < -10000) {
			if (IsLangJp) {
				LastError = "楕円体パラメータ(t1)に不正な値(" + t1 + ")が与えられました。";
			} else {
				LastError = "false value is given as parameter t1.";
			}
			ret = false;
		}
		else if (10000 < t2 || t2 < -10000) {
			if (IsLangJp) {
				LastError = "楕円体パラメータ(t2)に不正な値(" + t2 + ")が与えられました。";
			} else {
				LastError = "false value is given as parameter t2.";
			}
			ret = false;
		}
		else if (10000 < t3 || t3 < -10000) {
			if (IsLangJp) {
				LastError = "楕円体パラメータ(t3)に不正な値(" + t3 + ")が与えられました。";
			} else {
				LastError = "false value is given as parameter t3.";
			}
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * 測地系の緯度経度座標の有効な値かどうかをチェック
	 * @param lon 経度（秒）
	 * @param lat 緯度（秒）
	 * @return true チェック通過
	 */
	protected static boolean checkGeographicPoint(double lon, double lat) {
		// Bounds are inclusive: ±648000 seconds is ±180° of longitude and ±252000 seconds is ±70°
		// of latitude.
		if (648000f < lon || lon < -648000f) {
			// 経度は±180度以内のはず
			return false;
		}
		if (252000f < lat || lat < -252000f) {
			// 緯度は±70度以内のはず
			return false;
		}
		
		return true;
	}
}
