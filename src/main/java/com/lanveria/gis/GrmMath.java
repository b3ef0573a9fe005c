/*
 * Provides static 2D geometry helpers that work on flat coordinate arrays: a point list is an
 * interleaved x,y double[] paired with an explicit point count, and a rectangle is {minX, minY,
 * maxX, maxY}. Segment relations rest on lineLineCross (line intersection ratios) and getVertical
 * (projection ratio onto a segment), and judgeOnLine and judgePolyLineCross build on both,
 * treating a squared distance below 1 as touching. Area tests report AreaInclude, AreaCross or
 * AreaExclude, and isLineInsideArea falls back to the winding test in isPointInsideArea when no
 * polygon edge is crossed. Extra results go back through RefDouble holders that the caller
 * supplies, and getAreaPoint draws polygons onto an Android Bitmap to choose a label position.
 */
package com.lanveria.gis;

import java.util.ArrayList;

/**
 * 数学関数を提供するクラスです。
 */
public class GrmMath {
	/**
	 * The private constructor prevents instances, since every member is static.
	 */
	private GrmMath() {
	}
	
	static public final double ctSameMin = 1.0;
	/**
	 * This is an absolute tolerance used by isSame and IsZero; through IsZero, getVertical treats
	 * a segment whose squared length is below it as a single point.
	 */
	static public final double ctDblEpsilon = 1E-10;

	/**
	 * 四捨五入して整数にします。
	 */
	public static int roundI(double x) {
		// The int cast truncates toward zero, so shifting by ±0.5 first rounds halves away from
		// zero: 2.5 gives 3 and -2.5 gives -3.
		return x >= 0 ? (int)(x + 0.5) : (int)(x - 0.5);
	}

	/**
	 * 四捨五入した値を返します。
	 */
	public static double roundF(double x) {
		// The arithmetic matches roundI and the value passes through an int cast before widening
		// back, so 3.6 gives 4.0 and -3.6 gives -4.0.
		return x >= 0 ? (int)(x + 0.5) : (int)(x - 0.5);
	}

	/**
	 * Tests two rectangles in {minX,minY,maxX,maxY} layout for overlap. The tests are strict, so
	 * shared edges count as a hit: base {0,0,10,10} and hit {10,5,20,6} returns true.
	 */
	public static boolean hitTest(double[] baseBounds, double[] hitBounds)
	{
		// 基準となる範囲外にある場合は、かぶらないので除外
		if (hitBounds[2] < baseBounds[0]) return false;
		if (hitBounds[0] > baseBounds[2]) return false;
		if (hitBounds[3] < baseBounds[1]) return false;
		if (hitBounds[1] > baseBounds[3]) return false;
		
		return true;
	}
	
	/**
	 * The bounds are inclusive and must already be ordered min-then-max; isPointInsideRect is the
	 * variant that orders the corners itself.
	 */
	public static boolean hitTest(double[] bounds, double x, double y) {
	    if (x < bounds[0]) return false;
	    if (x > bounds[2]) return false;
	    if (y < bounds[1]) return false;
	    if (y > bounds[3]) return false;
	    return true;
	}
	
	/**
	 * 対象が多角形領域内に含まれるかどうかを判定します。
	 */
	public static int isPointInsideArea(double x, double y, int point_count, double[] point_ary) 
	{
		// Uses a winding-angle test that sums the signed angle each polygon edge subtends at
		// (x,y). The ring is closed implicitly by starting from the last vertex. A point on a
		// vertex or on an edge gives AreaCross, and fewer than three points give AreaExclude.
		double a, a0, x0, y0, x1, ax, y1, ay;
		
		if(point_count <= 2) return AreaExclude;
		// The vectors start from the last vertex, so the first loop pass covers the closing edge
		// from the last vertex back to the first. An explicitly repeated first point only adds a
		// zero-angle step.
		x1 = point_ary[point_count*2-2] - x;
		y1 = point_ary[point_count*2-1] - y;
		if(x1==0 && y1==0) return AreaCross;
		
		a = 0;
		for(int i = 0; i < point_count; i++){
			a0 = a;
			x0 = x1;
			y0 = y1;
			x1 = point_ary[i*2  ] - x;
			y1 = point_ary[i*2+1] - y;
			if(x1==0 && y1==0) return AreaCross;
			// 前の頂点から現在の頂点までの回転角
			ax = x1*x0 + y1*y0;
			ay = -x1*y0 + y1*x0;
			if(ax==0 && ay==0) return AreaCross;
			a = Math.atan2(ay,ax);
			// An angle of ±π means the two vectors point in opposite directions, so (x,y) lies on
			// the edge between those vertices.
			if(a<=-Math.PI||Math.PI<=a) return AreaCross;
			a = a0+a;
		}

		// A total of ±2π means inside, whichever way the ring runs.
		if(Math.abs(a) < Math.PI) return AreaExclude;
		if(Math.abs(a) > Math.PI) return AreaInclude;
		return AreaCross;
	}

	/**
	 * 対象が多角形領域内に含まれるかどうかを判定します。
	 */
	public static int isLineInsideArea(double xs, double ys, double xe, double ye, int point_count, double[] point_ary) 
	{
		// Tests every polygon edge, including the closing edge from the last vertex to the first,
		// against the segment with checkCross. The first hit returns AreaCross at once.
		boolean cross = false;
		if (point_count < 2 || point_ary == null) {
			return AreaExclude;
		}
		
		{
			// The loop starts from the last vertex so that the closing edge is the first one
			// tested.
			double xe1 = point_ary[point_count * 2 - 2];
			double ye1 = point_ary[point_count * 2 - 1];
			double xs1;
			double ys1;
			for (int i = 0; i < point_count; ++i) {
				xs1 = xe1;
				ys1 = ye1;
				xe1 = point_ary[i * 2];
				ye1 = point_ary[i * 2 + 1];
				if (checkCross(xs1, ys1, xe1, ye1, xs, ys, xe, ye) != 0) {
					cross = true;
					break;
				}
			}
		}
		
		// With no crossing the segment lies wholly on one side of the boundary, so classifying its
		// start point classifies the whole segment.
		if (!cross) {
			// 線分の始点が多角形の内側にあるかチェック
			return isPointInsideArea(xs, ys, point_count, point_ary);
		} else {
			return AreaCross;
		}
	}
	
	/**
	 * Within this class this code is produced only by isPointInsideRect, for a null rectangle or
	 * one shorter than four values.
	 */
	static final public int  AreaUnknown = 0;
	static final public int  AreaInclude = 1;		// 内包
	static final public int  AreaCross = 2;		// 交差
	static final public int  AreaExclude = 3;		// 非内包

	/**
	 * 指定した角度を 360 度で正規化します。
	 */
	static public double normalizeAngle360(double angle)
	{
		// Java's % keeps the sign of the dividend, so negative angles need the +360: 370 gives 10,
		// and -30 gives -30 + 360 = 330.
		if (angle > 360)
		{
			angle = angle % 360;
		}
		else if (angle < 0)
		{
			angle = angle % 360 + 360;
		}
		return angle;
	}

	/**
	 * ラジアンから度に変換します。
	 */
	public static double toDegree(double radian)
	{
		return radian * 180 / Math.PI;
	}
	
	/**
	 * 度からラジアンに変換します。
	 */
	public static double toRadian(double degree)
	{
		return degree * Math.PI / 180;
	}
	
	/**
	 * 逆双曲線正接を求めます。
	 */
	public static double atanH(double v) {
		// Computes the inverse hyperbolic tangent as ½·ln((1+v)/(1−v)), defined for |v| < 1: v =
		// 0.5 gives ½·ln 3 ≈ 0.549.
		return Math.log((1 + v)/(1 - v))/2;
	}

	/**
	 * メートル値からフィートに変換
	 */
	public static double MeterToFeet(double pm_meter) {
		// 0.3048 metres make one international foot, so 1 m gives about 3.2808 ft.
		return( pm_meter / 0.3048 );
	}

	/**
	 * フィート値からメートルに変換
	 */
	public static double FeetToMeter(double pm_feet) {
		return( pm_feet * 0.3048 );
	}

	
	/**
	 * メートル値からヤードに変換
	 */
	public static double MeterToYard(double pm_meter) {
		// 0.9144 metres make one international yard.
		return( pm_meter / 0.9144 );
	}

	/**
	 * ヤード値からメートルに変換
	 */
	public static double YardToMeter(double pm_yard) {
		return( pm_yard * 0.9144 );
	}
	
	static public final double ctSamePointMin = 1.0;	
	/**
	 * Millimetres per inch.
	 */
	static public final double ctInchUnit = 25.4;


	public static double distance(double x1, double y1, double x2, double y2)
	{
		// Plain Euclidean distance; the intersection routines below compare squared distances from
		// getDistPower and so avoid the square root.
		return Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
	}
	
	/**
	 * 矩形を広げます、広がる場合のみ処理します。
	 */
	public static double[] joinRect(double[] srcRect, double[] addRect)
	{
		// Grows srcRect in place and returns that same array, so the caller's rectangle changes;
		// srcRect must already be ordered min-then-max. getAreaPoint relies on this in-place
		// update to merge ring bounds.
		srcRect[0] = Math.min(srcRect[0], addRect[0]);
		srcRect[1] = Math.min(srcRect[1], addRect[1]);
		srcRect[2] = Math.max(srcRect[2], addRect[2]);
		srcRect[3] = Math.max(srcRect[3], addRect[3]);
		return srcRect;
	}
	
	/**
	 * ポイントを追加し、矩形を広げます
	 */
	public static double[] joinRect(double[] srcRect, double x, double y) {
		// Grows the ordered rectangle in place just enough to include (x,y).
		srcRect[0] = Math.min(srcRect[0], x);
		srcRect[1] = Math.min(srcRect[1], y);
		srcRect[2] = Math.max(srcRect[2], x);
		srcRect[3] = Math.max(srcRect[3], y);
		return srcRect;
	}
	
	/**
	 * Seeds the extremes from the first point without checking, so point_count must be at least 1.
	 * Returns a fresh array in the {minX,minY,maxX,maxY} layout that joinRect and hitTest expect.
	 */
	public static double[] getBounds(int point_count, double[] point_ary)
	{
		double xs,xe,ys,ye;
		xs=xe=point_ary[0];
		ys=ye=point_ary[1];
		for(int i=1; i<point_count; i++) {
			double v;
			v = point_ary[i*2];
			if(v < xs) xs = v;
			if(v > xe) xe = v;
			v = point_ary[i*2+1];
			if(v < ys) ys = v;
			if(v > ye) ye = v;
		}
		return new double[]{ xs, ys, xe, ye };
	}
	
	/**
	 * 二つの値がほぼ等しいかどうかを返します。
	 */
	static public boolean isSame(double v1, double v2) {
		// The tolerance is absolute, not relative to the size of the values, so large coordinates
		// such as 1e6 count as the same only when they differ by less than 1e-10.
		return Math.abs( v1 - v2  ) < ctDblEpsilon;
	}

	/**
	 * 値がほぼ０かどうかを返します。
	 */
	static public boolean IsZero(double v) {
		return Math.abs( v  ) < ctDblEpsilon;
	}

	/**
	 * 対象が線分と交差するかどうかを判定します。
	 */
	public static boolean isLinePolylineCross(
			double xs, double ys, double xe, double ye,
			int point_count, double[] point_ary,
			RefDouble ax, RefDouble ay ) {

		// Walks consecutive vertex pairs as an open polyline, with no closing edge. A
		// lineLineCross result of 0 only means the infinite lines meet, so both ratios must lie in
		// [0,1]; a result of 1 (collinear overlap) counts at once. ax and ay are filled by
		// lineLineCross directly.
		for(int i=0; i<point_count-1; i++) {
			RefDouble ak = new RefDouble(0.0);
			RefDouble ib = new RefDouble(0.0);
			int ret = lineLineCross(xs, ys, xe, ye, point_ary[i*2], point_ary[i*2+1], point_ary[i*2+2], point_ary[i*2+3], ax, ay, ak, ib);
			if( ret == 0) {
				if( 0 <=ak.v && ak.v <= 1 && 0 <= ib.v && ib.v <= 1)
					return true;
			}
			else if( ret == 1) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 水平線分が折れ線と交差するかどうかを判定し、始点に最も近い交点を返します。
	 */
	public static boolean isHLinePolylineCross( 
			double xst, double yst, double xex,
			int point_count, double[] point_ary,
			RefDouble ax, RefDouble ay ) 
	{
		// dist holds the smallest squared distance found so far, with -1 meaning no candidate yet.
		double dist = -1;
		if(xst==xex) return false;		
		// After the swap xst is the left end of the segment, so "nearest" is measured from the
		// smaller x, whichever end the caller passed first.
		if(xst > xex) {  double v=xex; xex=xst; xst=v; }

		for(int i=0; i<point_count-1; i++) {
			double xs = point_ary[i*2];
			double ys = point_ary[i*2+1];
			double xe = point_ary[i*2+2];
			double ye = point_ary[i*2+3];
			// Cheap bounding-box rejection: edges lying wholly above, below, left or right of the
			// horizontal segment cannot meet it.
			if(ys > yst && ye > yst) continue;
			if(ys < yst && ye < yst) continue;
			if(xs > xex && xe > xex) continue;
			if(xs < xst && xe < xst) continue;

			RefDouble k = new RefDouble(0.0);
			RefDouble ib = new RefDouble(0.0);
			RefDouble bx = new RefDouble(0.0);
			RefDouble by = new RefDouble(0.0);
			// k is the ratio along the horizontal segment and ib the ratio along the polyline
			// edge; both must lie in [0,1] for a real crossing.
			int ret = lineLineCross(xst, yst, xex, yst, xs, ys, xe, ye, bx, by, k, ib);
			if( ret == 0) {
				if( 0 <=k.v && k.v <= 1 && 0 <= ib.v && ib.v <= 1) {
					double to = getDistPower(bx.v, by.v, xst, yst);
					if( dist < 0 || to < dist) {
						dist = to;
						ax.v = bx.v;
						ay.v = by.v;
					}
				}
			}
			else if( ret == 1) {
				// For a collinear overlap the nearest shared point is the edge's smaller x if the
				// edge starts right of xst, otherwise xst itself. Span 0..10 at y=5 with edge
				// (3,5)-(8,5) gives 3; with edge (-2,5)-(4,5) it gives 0.
				if(xs > xst && xe > xst) {
					bx.v = Math.min(xs,xe);
					by.v = yst;
				}
				else {
					bx.v = xst;
					by.v = yst;
				}
				double to = getDistPower(bx.v, by.v, xst, yst);
				if( dist < 0 || to < dist) {
					dist = to;
					ax.v = bx.v;
					ay.v = by.v;
				}
			}
		}
		return dist >= 0;
	}

	/**
	 * 対象が線分と交差する点の数を判定します。
	 */
	public static int getLinePolylineCross( 
			double xs, double ys, double xe, double ye,
			int point_count, double[] point_ary,
			ArrayList<Object> pn ) 
	{
		// Counts crossings edge by edge, so a crossing exactly at a vertex shared by two edges is
		// counted for both edges. For a proper crossing pn receives the RefDouble holders
		// themselves, and for an overlap it receives Double values, so readers of pn must handle
		// both element types.
		int cnt = 0;
		for(int i=0; i<point_count-1; i++) {
			RefDouble k = new RefDouble(0.0);
			RefDouble ib = new RefDouble(0.0);
			RefDouble ax = new RefDouble(0.0);
			RefDouble ay = new RefDouble(0.0);

			int ret = lineLineCross(xs,ys, xe,ye, point_ary[i*2], point_ary[i*2+1], point_ary[i*2+2], point_ary[i*2+3], ax, ay, k, ib);
			if( ret == 0) {
				if( 0 <=k.v && k.v <= 1 && 0 <= ib.v && ib.v <= 1) {
					cnt++;
					if( pn != null ) {
						pn.add(ax);
						pn.add(ay);
					}
				}
			}
			else if( ret == 1) {
				cnt++;
				if( pn != null ) {
					// For a collinear overlap the midpoint of the polyline edge, not of the
					// overlap, is recorded as the crossing position.
					pn.add(Double.valueOf((point_ary[i*2] + point_ary[i*2+2])/2.));
					pn.add(Double.valueOf((point_ary[i*2+1] + point_ary[i*2+3])/2.));
				}
			}
		}
		return cnt;
	}

	/**
	 * 線分同士の位置関係を判定します。
	 * <pre>
	 * 戻り値は以下の値になります。
	 *  -100 : 指定線分が不正
	 *   0 : 該当なし
	 *   1 : 同一線分
	 *   2 : 線分2が線分1に含まれる
	 *   3 : 線分1が線分2に含まれる
	 *   4 : 線分2の始点が線分1上にある
	 *   5 : 線分2の終点が線分1上にある
	 * </pre>
	 */
	public static int judgeOnLine(double xb1, double yb1, double xe1, double ye1, double xb2, double yb2, double xe2, double ye2) {
		// Tolerance throughout is a squared distance below 1. The method rejects degenerate
		// segments and disjoint boxes, returns 1 for identical segments in either direction, then
		// projects segment 2's ends onto segment 1 and, failing that, segment 1's ends onto
		// segment 2.
		int kui = 0;
		if(	     (xb1==xe1 && yb1==ye1)
				|| (xb2==xe2 && yb2==ye2) )
			return -100;
		double dx1,dx2,dy1,dy2;
		// dx1/dx2 and dy1/dy2 are the max/min of segment 1's coordinates; xu/xd and yu/yd are the
		// same for segment 2.
		if(xb1 > xe1) { dx1 = xb1; dx2=xe1; }
		else { dx1 = xe1; dx2 = xb1; }
		if(yb1 > ye1) { dy1 = yb1; dy2=ye1; }
		else { dy1 = ye1; dy2 = yb1; }
		double xu,xd,yu,yd;
		if(xb2 > xe2) { xu = xb2; xd = xe2; }
		else { xu = xe2; xd = xb2; }
		if(yb2 > ye2) { yu = yb2; yd = ye2; }
		else { yu = ye2; yd = yb2; }
		// 外接矩形が重ならなければ対象外
		if(xu < dx2 || xd > dx1 || yu < dy2 || yd > dy1)
			return kui;

		if( (xb1 == xb2 && yb1 == yb2 && xe1 == xe2 && ye1 == ye2)
				|| (xb1 == xe2 && yb1 == ye2 && xe1 == xb2 && ye1 == yb2)  )
			return 1;
		RefDouble ax1 = new RefDouble(0.0);
		RefDouble ay1 = new RefDouble(0.0);
		RefDouble ax2 = new RefDouble(0.0);
		RefDouble ay2 = new RefDouble(0.0);
		double k1 = getVertical(xb1,yb1,xe1,ye1,xb2,yb2,ax1,ay1);
		double k2 = getVertical(xb1,yb1,xe1,ye1,xe2,ye2,ax2,ay2);
		double d1 = getDistPower(xb2,yb2,ax1.v,ay1.v);
		double d2 = getDistPower(xe2,ye2,ax2.v,ay2.v);
		// Both ends of segment 2 must lie within distance 1 of segment 1's infinite line, or the
		// segments are not collinear. Segment 1 (0,0)-(10,0) with segment 2 (2,0.5)-(8,3) has d2 =
		// 9, so the result is 0.
		if(d1 >= 1 || d2 >= 1)
			return kui;
		// When the foot falls beyond an end of segment 1, the distance is measured to that end
		// instead, so d1 and d2 become distances to the segment rather than to the line.
		if(k1 < 0) {
			ax1.v = xb1;
			ay1.v = yb1;
			d1 = getDistPower(xb2,yb2,ax1.v,ay1.v);
		}
		else if(k1 > 1) {
			ax1.v = xe1;
			ay1.v = ye1;
			d1 = getDistPower(xb2,yb2,ax1.v,ay1.v);
		}
		if(k2 < 0) {
			ax2.v = xb1;
			ay2.v = yb1;
			d2 = getDistPower(xe2,ye2,ax2.v,ay2.v);
		}
		else if(k2 > 1) {
			ax2.v = xe1;
			ay2.v = ye1;
			d2 = getDistPower(xe2,ye2,ax2.v,ay2.v);
		}
		// Both ends near gives 2. A single near start gives 4, unless it coincides exactly with an
		// end of segment 1, which is only an endpoint touch; in that case the reverse check below
		// still runs.
		if( d1 < 1 ) {
			if(d2 < 1)
				return 2;
			if( !(xb1==xb2 && yb1==yb2) && !(xe1==xb2 && ye1==yb2) )
				return 4;
		}
		else {
			if( d2 < 1 && !(xb1==xe2 && yb1==ye2) && !(xe1==xe2 && ye1==ye2) )
				return 5;
		}

		// Reverses the roles to detect segment 1 lying inside segment 2. For segment 1 (2,0)-(8,0)
		// and segment 2 (0,0)-(10,0) the first pass clamps both feet to (2,0) and (8,0), giving
		// squared distance 4 each, while here both ends of segment 1 project with distance 0, so
		// the result is 3.
		k1 = getVertical(xb2,yb2,xe2,ye2,xb1,yb1,ax1,ay1);
		k2 = getVertical(xb2,yb2,xe2,ye2,xe1,ye1,ax2,ay2);
		if(k1 < 0) {
			ax1.v = xb2;
			ay1.v = yb2;
		}
		else if(k1 > 1) {
			ax1.v = xe2;
			ay1.v = ye2;
		}
		d1 = getDistPower(xb1,yb1,ax1.v,ay1.v);
		if(k2 < 0) {
			ax2.v = xb2;
			ay2.v = yb2;
		}
		else if(k2 > 1) {
			ax2.v = xe2;
			ay2.v = ye2;
		}
		d2 = getDistPower(xe1,ye1,ax2.v,ay2.v);
		if( d1 < 1 && d2 < 1 )
			return 3;
		return kui;
	}

	/**
	 * 二つの線分の交差状態を判定します。
	 * 戻り値は judgePolyLineCross と同じですが、９以上の値は９にまとめます。
	 * @param kx 交点Ｘ座標
	 * @param ky 交点Ｙ座標
	 */
	static public int judgeLineCross(double xs1, double ys1, double xe1, double ye1, double xs2, double ys2, double xe2, double ye2, RefDouble kx, RefDouble ky) {
		// Each segment's end is passed as its own next point, which sets flg1 and flg2 in
		// judgePolyLineCross and rules out codes 9 to 11. The clamp then only maps an interior
		// crossing (12) to 9.
		int ret = judgePolyLineCross( xs1, ys1, xe1, ye1,   xe1, ye1,  xs2, ys2, xe2, ye2,  xe2, ye2,   kx, ky);
		if(ret >=9) ret = 9;
		return ret;
	}

	/**
	 * 折れ線上の線分１，線分２の交差状態を判定します。
	 * （cx1,cy1）、（cx2,cy2）はそれぞれの線分の次の点です。
	 * @param kx 交点Ｘ座標
	 * @param ky 交点Ｙ座標
	 * @return -100：指定線分が不正、０：交差なし、１～５：judgeOnLine の結果、６以上：交差の種類
	 */
	static public int judgePolyLineCross(double sx1, double sy1, double ex1, double ey1, double cx1, double cy1, double sx2, double sy2, double ex2, double ey2, double cx2, double cy2, RefDouble kx, RefDouble ky) {
		RefDouble k1 = new RefDouble(0.0);
		RefDouble k2 = new RefDouble(0.0);
		// The holders are zeroed first so callers read (0,0) on the early returns.
		kx.v = 0;
		ky.v = 0;
		if( (sx1==ex1 && sy1==ey1) || (sx2==ex2 && sy2==ey2) )
			return -100;
		{ double min1, max1, min2, max2;
		if(sx1 > ex1) { min1=ex1; max1=sx1; }
		else { min1=sx1; max1=ex1; }
		if(sx2 > ex2) { min2=ex2; max2=sx2; }
		else { min2=sx2; max2=ex2; }
		// Per-axis box test: the segments cannot meet if their x ranges, or below their y ranges,
		// do not overlap.
		if(max2 < min1 || min2 > max1) return 0;
		if(sy1 > ey1) { min1=ey1; max1=sy1; }
		else { min1=sy1; max1=ey1; }
		if(sy2 > ey2) { min2=ey2; max2=sy2; }
		else { min2=sy2; max2=ey2; }
		if(max2 < min1 || min2 > max1) return 0;
		}
		{
			double d1 = 0;
			// A flag is true when the segment's end equals its next point, meaning no following
			// direction exists for the turn-angle tests below.
			boolean flg1 = (ex1==cx1 && ey1==cy1);
			boolean flg2 = (ex2==cx2 && ey2==cy2);
			// A nonzero judgeOnLine code (overlap or containment) is returned unchanged at the
			// end; only code 0 goes on to the crossing analysis.
			int ret = judgeOnLine(sx1,sy1,ex1,ey1, sx2,sy2,ex2,ey2);
			if( ret==0 ) {
				// Tries each endpoint in turn (start 2, end 2, start 1, end 1) as touching the
				// other segment, requiring a foot ratio within [0,1] and a squared distance below
				// 1. The first success leaves that foot in kx,ky. If none succeeds, the exact
				// intersection is used, and parallel lines give 0.
				d1 = getVertical(sx1,sy1,ex1,ey1, sx2,sy2, kx,ky);
				double dis = getDistPower(sx2,sy2,kx.v,ky.v);
				if(dis >= 1 || d1 < 0 || d1 > 1) {
					d1 = getVertical(sx1,sy1,ex1,ey1, ex2,ey2, kx,ky);
					dis = getDistPower(ex2,ey2,kx.v,ky.v);
					if(dis >= 1 || d1 < 0 || d1 > 1) {
						d1 = getVertical(sx2,sy2,ex2,ey2, sx1,sy1, kx,ky);
						dis = getDistPower(sx1,sy1,kx.v,ky.v);
						if(dis >= 1 || d1 < 0 || d1 > 1) {
							d1 = getVertical(sx2,sy2,ex2,ey2, ex1,ey1, kx,ky);
							dis = getDistPower(ex1,ey1,kx.v,ky.v);
							if(dis >= 1 || d1 < 0 || d1 > 1) {
								int flge = lineLineCross(sx1,sy1,ex1,ey1, sx2,sy2,ex2,ey2, kx,ky, k1,k2);
								if( flge != 0) return 0;
								d1 = k1.v;
							}
						}
					}
				}
				double d1b1 = getDistPower(sx1,sy1,kx.v,ky.v);
				double d1e1 = getDistPower(ex1,ey1,kx.v,ky.v);
				double d2b2 = getDistPower(sx2,sy2,kx.v,ky.v);
				double d2e2 = getDistPower(ex2,ey2,kx.v,ky.v);

				// Every successful endpoint touch leaves that endpoint within distance 1 of kx,ky,
				// so this branch is reached only after the lineLineCross fallback; 12 is an
				// interior crossing with both ratios in [0,1].
				if(d1b1 >= 1 && d1e1 >= 1 && d2b2 >= 1 && d2e2 >= 1) {
					if(d1 < 0 || d1 > 1 || k2.v < 0 || k2.v > 1 )
						return 0;
					else return 12;
				}
				else if(d1b1 < 1) {
					// Segment 1's start is at the point: 6 if it also meets an end of segment 2,
					// otherwise 7, with the start lying on the body of segment 2.
					if(d2b2 < 1 || d2e2 < 1)
						return 6;
					else return 7;
				}
				else if(d2b2 < 1) {
					// Segment 2's start is at the point: 6 if segment 1's end is also there,
					// otherwise 8, with the start lying on the body of segment 1.
					if(d1e1 < 1)
						return 6;
					else return 8;
				}
				else if(d1e1 < 1) {
					if(d2e2 < 1) {
						// Both ends meet at a shared vertex: 9 when the onward direction to
						// segment 1's next point falls strictly between the directions of segment
						// 2's neighbours, so that the paths pass through each other instead of
						// touching.
						if ( !flg1 && !flg2 && judgeBetween(kx.v, ky.v, sx1, sy1, cx1, cy1,  sx2, sy2, cx2, cy2)==1 )
							return 9;
						else return 6;
					}
					else {
						// Segment 1 ends on the body of segment 2: 10 when its onward direction
						// falls between the two ends of segment 2, so the path continues across.
						if ( !flg1 && judgeBetween(kx.v, ky.v, sx1, sy1, cx1, cy1,  sx2, sy2, ex2, ey2)==1 )
							return 10;
						else return 7;
					}
				}
				else {
					// Segment 2 ends on the body of segment 1: 11 when segment 2's onward
					// direction falls between the two ends of segment 1, otherwise 8.
					if ( !flg2 && judgeBetween(kx.v, ky.v, sx2, sy2, cx2, cy2,  sx1, sy1, ex1, ey1)==1 )
						return 11;
					else return 8;
				}
			}
			return ret;
		}
	}

	/**
	 * 点（kx,ky）から見て、点（xo,yo）の方向が点（x1,y1）と点（x2,y2）の方向の間にあるかを調べます。
	 * いずれかが同一線上にある場合は０を返します。
	 */
	protected static int judgeBetween(double kx,double ky,
			double xb1, double yb1, double xo,double yo,
			double x1,double y1, double x2,double y2) {
		// Each judgeOnLine call compares two rays that share kx,ky. A nonzero code (nearly
		// collinear, or -100 for a zero-length ray) makes the directions ambiguous, so the method
		// returns 0.
		if((judgeOnLine(kx,ky,xb1,yb1, kx,ky,x1,y1)==0) && (judgeOnLine(kx,ky,xb1,yb1, kx,ky,x2,y2)==0) &&
				(judgeOnLine(kx,ky,xo,yo, kx,ky,x1,y1)==0) && (judgeOnLine(kx,ky,xo,yo, kx,ky,x2,y2)==0)) {
			// Each angle is the signed turn from the incoming direction (xb1→k) to one outgoing
			// direction, in -π to π, so betweenness becomes a strict comparison of these turns in
			// either order.
			double oa = getLinesAngle(xb1,yb1,kx,ky, kx,ky,xo,yo);
			double a1 = getLinesAngle(xb1,yb1,kx,ky, kx,ky,x1,y1);
			double a2 = getLinesAngle(xb1,yb1,kx,ky, kx,ky,x2,y2);
			if((oa > a1 && oa < a2) || (oa > a2 && oa < a1))
				return 1;
			else
				return 0;
		}
		return 0;
	}

	/**
	 * ２線分の角度を求めます（－Π～＋Π）。
	 * 長さ０の線分がある場合は -100 を返します。
	 */
	public static double getLinesAngle(
			double xb1, double yb1, double xe1, double ye1,
			double xb2, double yb2, double xe2, double ye2) {

		// The cross product supplies the sign and the normalised dot product the cosine, so acos
		// gives 0..π. For example (1,0) followed by (0,1) gives +π/2. The assert fires only when
		// assertions are enabled; otherwise -100 is returned.
		double ax1=xe1-xb1,ay1=ye1-yb1, ax2=xe2-xb2,ay2=ye2-yb2;
		if((ax1==0 && ay1==0)||(ax2==0 && ay2==0)) {
			assert(false);
			return -100;
		}
		double gai = ax1*ay2 - ax2*ay1;
		double nai = ax1*ax2 + ay1*ay2;
		nai /= Math.sqrt(ax1*ax1+ay1*ay1)*Math.sqrt(ax2*ax2+ay2*ay2) ;

		double r = Math.acos(nai);
		return gai < 0 ? -r : r;
	}

	/**
	 * 線分上で指定座標に最も近い点の座標を調べます。
	 * @param px 指定座標 X
	 * @param py 指定座標 Y
	 * @param nx 最短点 X
	 * @param ny 最短点 Y
	 * @return 指定座標より最短点までの距離の二乗
	 */
	static public double lineNear(double px, double py, double x1, double y1, double x2, double y2, RefDouble nx, RefDouble ny) {
		// Projects onto the line, clamps the foot to the nearer end when it falls outside the
		// segment, and returns the squared distance. For segment (0,0)-(10,0) and point (12,3), k
		// = 1.2, the foot clamps to (10,0), and the result is 4 + 9 = 13.
		double k = getVertical(x1, y1, x2, y2, px, py, nx, ny);
		if (k < 0){
			nx.v = x1;
			ny.v = y1;
		}else if(k>1){
			nx.v = x2;
			ny.v = y2;
		}
		return (nx.v-px)*(nx.v-px)+(ny.v-py)*(ny.v-py);
	}
	
	/**
	 * 折れ線上で指定座標に最も近い点を求め、その距離の二乗を返します。
	 */
	public static double polylineNear(double px, double py, int count, double[] points, RefDouble nx, RefDouble ny) {
		// Returns -1 and leaves nx,ny unchanged when count is below 2; on ties the earlier segment
		// wins because the comparison is strict.
		double dist = -1;
		RefDouble xx = new RefDouble(0.0);
		RefDouble yy = new RefDouble(0.0);
		for (int i=0; i<count-1; i++) {
			double d = lineNear( px, py, points[i*2],points[i*2+1],points[i*2+2],points[i*2+3], xx,yy);
			if ( dist < 0 || d < dist) {
				dist = d;
				nx.v = xx.v;
				ny.v = yy.v;
			}
		}
		return dist;
	}

	/**
	 * 二つの線分が交差するかを判定します。
	 * @return 交差あり：１、交差なし：０
	 */
	private static int checkCross( double xs1, double ys1, double xe1, double ye1, double xs2, double ys2, double xe2, double ye2) 
	{
		// D is the determinant of the two direction vectors; when it is nonzero, Cramer's rule
		// gives the ratio along each segment, and the inclusive [0,1] test counts touching
		// endpoints as crossings.
		double dx1 = xe1-xs1;
		double dy1 = ye1-ys1;
		double dx2 = xe2-xs2;
		double dy2 = ye2-ys2;
		double kx = xs2-xs1;
		double ky = ys2-ys1;
		double D =	-dx1*dy2 + dx2*dy1;

		if(D != 0){
			double k1 = (-dy2*kx + dx2*ky) / D;	// 始点からの距離比
			double k2 = (-dy1*kx + dx1*ky) / D;	// 始点からの距離比
			return 0<=k1 && k1<=1 && 0<=k2 && k2<=1 ? 1 : 0;
		}

		// Segment 1 is a single point: it lies on segment 2 when its distance from segment 2's
		// start does not exceed that segment's length and the dot product exactly equals -h1·h2.
		// This is an exact equality, so only exactly collinear points pass.
		if(dx1==0 && dy1==0){
			if(dx2==0 && dy2==0)
				return (xs1==xs2 && ys1==ys2) ? 1 : 0;
			double vx1 = -kx, vy1 = -ky;
			double h1 = Math.sqrt(kx*kx+ky*ky);
			if(h1==0) return 1;
			double h2 = Math.sqrt(dx2*dx2+dy2*dy2);
			if(h1 > h2)
				return 0;
			return ( kx*dx2+ky*dy2 == -h1*h2) ? 1 : 0;
		}
		// Segment 2 is a single point, handled symmetrically with segment 1 as the carrier.
		if(dx2==0 && dy2==0){
			double h2 = Math.sqrt(kx*kx+ky*ky);
			if(h2==0) return 1;
			double h1 = Math.sqrt(dx1*dx1+dy1*dy1);
			if(h2 > h1)
				return 0;
			return ( dx1*kx+dy1*ky == h1*h2) ? 1 : 0;
		}
		// The segments are parallel and the start offset is parallel too, so they share a line. b1
		// and b2 are the positions of segment 1's ends measured along segment 2 in length units.
		// Segment 2 (0,0)-(10,0) with (12,0)-(15,0) gives 12 and 15, so 0; with (12,0)-(5,0) it
		// gives b2 = 5, so 1.
		if(kx*dy2 - ky*dx2 == 0){
			double h1 = Math.sqrt(dx2*dx2+dy2*dy2);

			double b1 = ((xs1-xs2)*dx2 + (ys1-ys2)*dy2) / h1;
			double b2 = ((xe1-xs2)*dx2 + (ye1-ys2)*dy2) / h1;
			if(b1 < 0) return b2 < 0 ? 0 : 1;	// h1が０は考慮しなくてよい。
			if(b1 > h1) return b2 > h1 ? 0 : 1;	// h1が０は考慮しなくてよい。
			return 1;	// 線分１の始点が線分２のどこかで一致する。
		}

		// The segments are parallel but on distinct lines, so they never meet.
		return 0;
	}

	/**
	 * 面積を算出します。
	 */
	public static double getAreaS(int point_count, double[] point_ary) {
		// Shoelace formula; the initial term is the closing edge from the last vertex back to the
		// first. For the square (0,0),(1,0),(1,1),(0,1) the sum is -2, and the absolute value
		// gives area 1 in either orientation.
		if(point_count < 3) return 0;
		double a = point_ary[0]*point_ary[point_count*2-1] - point_ary[point_count*2-2]*point_ary[1];
		for(int i=0; i<point_count-1; i++)
			a += point_ary[i*2+2]*point_ary[i*2+1] - point_ary[i*2]*point_ary[i*2+3];
		return Math.abs(0.5*a);
	}

	/**
	 * 面積を求めます。
	 */
	public static double getAreaS(ArrayList<Double> list) {
		// The list holds interleaved x,y values; with an odd length the integer division drops the
		// trailing value.
		double[] ary = new double[list.size()];
		for(int i=0; i<ary.length; i++)
			ary[i] = list.get(i);
		return getAreaS(ary.length/2, ary);
	}

	/**
	 * 領域が閉じた形になっているかどうかを返します。
	 */
	public static boolean isClose(int point_count, double[] point_ary) {
		// Exact comparison of the first and last points; point_count must be at least 1.
		return point_ary[0]==point_ary[point_count*2-2] && point_ary[1]==point_ary[point_count*2-1];
	}

	/**
	 * 時計回りかどうか
	 */
	public static boolean isClockwise(int point_count, double[] point_ary) {
		// A repeated closing point is dropped so that it does not count as an extra vertex.
		if( point_ary[0]==point_ary[point_count*2-2] && point_ary[1]==point_ary[point_count*2-1])
			point_count--;
		if(point_count < 3) {
			assert(false);
			return false;
		}

		// Fans from the last vertex: x2,y2 are vertex offsets from it, so s sums cross products
		// and equals twice the signed area. For (0,0),(1,0),(1,1),(0,1), s = 2, which is not
		// negative, so the result is false.
		double x0=point_ary[point_count*2-2], y0=point_ary[point_count*2-1], x1=0,y1=0,x2=0,y2=0;
		double s=0;
		for(int i=0; i<point_count; i++) {
			x1 = x2;
			y1 = y2;
			x2 = point_ary[i*2]-x0;
			y2 = point_ary[i*2+1]-y0;
			s += x1*y2 - x2*y1;
		}
		return s >= 0 ? false : true;
	}

	/**
	 * 点列を逆順にします。
	 */
	public static void reversePoints(int point_count, double[] point_ary) {
		// Swaps x,y pairs in place; an odd count leaves the middle point where it is.
		if (point_count < 1) return;
		
		for(int i=0, j=point_count-1; i<point_count/2; i++,j--) {
			double s = point_ary[i*2], t = point_ary[i*2+1];
			point_ary[i*2  ] = point_ary[j*2];
			point_ary[i*2+1] = point_ary[j*2+1];
			point_ary[j*2  ] = s;
			point_ary[j*2+1] = t;
		}
	}

	/**
	 * ポイントの範囲を取得します。
	 */
	public static void getPointsBounds(int point_count, double[] point_ary, 
			RefDouble xa, RefDouble ya, RefDouble xz, RefDouble yz) {
		// A zero or negative count leaves the four holders unchanged.
		if(point_count <= 0)
			return;
		xa.v =xz.v = point_ary[0];
		ya.v =yz.v = point_ary[1];
		for( int i=1; i<point_count; i++) {
			xa.v=Math.min(xa.v, point_ary[i*2]);
			ya.v=Math.min(ya.v, point_ary[i*2+1]);
			xz.v=Math.max(xz.v, point_ary[i*2]);
			yz.v=Math.max(yz.v, point_ary[i*2+1]);
		}
	}

	/**
	 * 属性配置用代表点を取得する
	 * @param point_count 点数
	 * @param point_ary 点列
	 * @param px 代表点 X
	 * @param py 代表点 Y
	 */
	public static boolean getAreaPointORG(int point_count, double[] point_ary, RefDouble px, RefDouble py) 
	{
		// One point returns itself and two return their midpoint; both return true.
		if(point_count == 0 || point_ary == null) return false;
		if(point_count == 1) { px.v = point_ary[0]; py.v = point_ary[1]; return true; }
		if(point_count == 2) { px.v = (point_ary[0]+point_ary[2])*0.5; py.v = (point_ary[1]+point_ary[3])*0.5; return true; }

		// The caller's array is reversed in place and restored at the end, so it must be writable
		// and must not be read elsewhere during the call.
		boolean reverse = isClockwise(point_count, point_ary);
		if(reverse)
			reversePoints(point_count, point_ary);
		double x1,x2,x3,y1,y2,y3, a,a0=0;
		double sx=0,sy=0;
		int sn=0;
		// x1,y1 stays at the first vertex, so each angle is the direction from that vertex to
		// vertex i. A vertex is added to the average when its direction is not below the previous
		// one; the first is compared with 0.
		x1 = point_ary[0];
		y1 = point_ary[1];
		for( int i=1; i< point_count; i++) {
			x2 = point_ary[i*2];
			y2 = point_ary[i*2+1];

			x3 = x2 - x1;
			y3 = y2 - y1;
			a = Math.atan2(y3, x3);
			if(a >= a0) {
				sx += x2;
				sy += y2;
				sn++;
			}
			a0=a;
		}
		if(reverse)
			reversePoints(point_count, point_ary);
		// false when no vertex qualified, leaving px,py unchanged.
		if(sn > 0) {
			px.v = sx/sn; py.v = sy/sn; return true;
		}
		return false;
	}
	
	/**
	 * 複数の多角形を描画し、塗りつぶされた部分が最も多い位置を代表点として取得します。
	 */
	public static boolean getAreaPoint(double[][] pointList, RefDouble px, RefDouble py) {
		// Merges the bounds of all rings with more than two points, draws them into a 50×50
		// bitmap, and finds the densest filled window. Clockwise rings paint black and others
		// paint white, in list order, so later rings can clear earlier fill.
		if (pointList == null) return false;

		double[] bounds = null;
		for (int pn = 0; pn < pointList.length; ++pn) {
			double[] points = pointList[pn];
			if (points == null) continue;
			int point_count = points.length / 2;
			if (point_count > 2) {
				if (bounds == null) {
					bounds = getBounds(point_count, points);
				} else {
					joinRect(bounds, getBounds(point_count, points));
				}
			}
		}
		if (bounds == null) return false;

		double w = bounds[2] - bounds[0];
		double h = bounds[3] - bounds[1];
		
		int buffSize = 50; 
		android.graphics.Bitmap img = android.graphics.Bitmap.createBitmap(buffSize, buffSize, android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas g = new android.graphics.Canvas(img);
		g.drawColor(android.graphics.Color.WHITE);
		android.graphics.Paint brush = new android.graphics.Paint();
		brush.setStyle(android.graphics.Paint.Style.FILL);
		for (int pn = 0; pn < pointList.length; ++pn) {
			double[] points = pointList[pn];
			if (points == null) continue;
			int point_count = points.length / 2;
			if (point_count > 2) {
				android.graphics.Path path = new android.graphics.Path();
				path.reset();
				android.graphics.Point[] p = new android.graphics.Point[point_count];
				for (int i = 0; i < point_count; ++i) {
					// Scales each coordinate into pixel units and truncates; y is not flipped, so
					// the row index grows with y. With bounds 0..100, x = 37 maps to (int)18.5 =
					// 18.
					float x = (int) (buffSize * (points[i * 2] - bounds[0]) / w);
					float y = (int) (buffSize * (points[i * 2 + 1] - bounds[1]) / h);
					if (i == 0) {
						path.moveTo(x, y);
					} else {
						path.lineTo(x, y);
					}
				}
				boolean isClockwise = isClockwise(point_count, points);
				brush.setColor(isClockwise ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
				g.drawPath(path, brush);
			}
		}
		boolean[][] bits = new boolean[buffSize][];
		for (int i = 0; i < buffSize; ++i) {
			bits[i] = new boolean[buffSize];
			for (int j = 0; j < buffSize; ++j) {
				// getPixel takes (x, y), so bits is indexed [row][column], with the row following
				// y.
				bits[i][j] = img.getPixel(j, i) != android.graphics.Color.WHITE;
			}
		}
		// Frees the bitmap's pixel memory once the bits are copied; img must not be used after
		// this.
		img.recycle();

		int pixMax = 0;
		int maxRow = -1;
		int maxCol = -1;
		// rng is the side length of the square window scanned for the most filled pixels.
		int rng = 10;
		for (int r = 0; r < buffSize - rng; ++r) {
			for (int c = 0; c < buffSize - rng; ++c) {
				int pix = 0;
				for (int rr = 0; rr < rng; ++rr) {
					for (int cc = 0; cc < rng; ++cc) {
						if (bits[r + rr][c + cc]) {
							pix++;
						}
					}
				}
				// A fully filled window doubles rng (10, 20, 40) and rescans the same row, because
				// r-- cancels the loop increment. Once a 40-pixel window is full, the bitmap
				// centre (25,25) is taken and r = buffSize ends the scan.
				if (pix == rng * rng) {
					//全部同じ
					if (rng >= 40) {
						maxCol = buffSize / 2;
						maxRow = buffSize / 2;
						r = buffSize;
						break;
					} else {
						rng *= 2;
						r--;
						break;
					}
				} else if (pix > pixMax) {
					pixMax = pix;
					// Records the window centre in pixel units.
					maxCol = c + rng / 2;
					maxRow = r + rng / 2;
				}
			}
			// Maps the pixel back to coordinates: with minX 0, w = 100 and column 25, px is 0 +
			// 25·100/50 = 50.
			px.v = bounds[0] + maxCol * w / buffSize;
			py.v = bounds[1] + maxRow * h / buffSize;
		}
		bits = null;
		return true;
	}

	/**
	 * 属性配置用代表点を取得する
	 * @param point_count 点数
	 * @param point_ary 点列
	 * @param px 代表点 X
	 * @param py 代表点 Y
	 */
	public static boolean getAreaPointEx(int point_count, double[] point_ary, RefDouble px, RefDouble py) 
	{
		// One point returns itself and two return their midpoint.
		if(point_count == 0 || point_ary == null) return false;
		if(point_count == 1) { px.v = point_ary[0]; py.v = point_ary[1]; return true; }
		if(point_count == 2) { px.v = (point_ary[0]+point_ary[2])*0.5; py.v = (point_ary[1]+point_ary[3])*0.5; return true; }

		double[] minmax = new double[]{ Double.MAX_VALUE, Double.MAX_VALUE, Double.MIN_VALUE, Double.MIN_VALUE };
		for(int i=0; i<point_count; i++) {
			double x = point_ary[i*2  ];
			double y = point_ary[i*2+1];
			minmax[0] = Math.min(minmax[0], x);
			minmax[1] = Math.min(minmax[1], y);
			minmax[2] = Math.max(minmax[2], x);
			minmax[3] = Math.max(minmax[3], y);
		}
		double min_x = minmax[0];
		double min_y = minmax[1];
		double max_x = minmax[2] - minmax[0];
		double max_y = minmax[3] - minmax[1];

		int sz = 10;
		int[] m = new int[sz*sz];
		for(int i=0; i<point_count; i++) {
			// Maps each vertex into a 10×10 grid of counts; the vertex at the maximum lands on
			// index 10 and folds into cell 9. With min 0 and width 50, x = 50 gives 10, which
			// becomes 9.
			int nx = (int)(sz * (point_ary[i*2  ]-min_x) / max_x);
			int ny = (int)(sz * (point_ary[i*2+1]-min_y) / max_y);
			if(nx==sz) nx--;
			if(ny==sz) ny--;
			m[nx*sz+ny]++;
		}
		// Marks the empty cells at both ends of each grid row with -1, so that only the gaps
		// between occupied cells keep the value 0.
		for(int i=0; i<sz; i++) {
			int o = i*sz;
			int j = 0;
			while(j<sz) {
				if(m[o+j] != 0)
					break;
				m[o+j] = -1;
				j++;
			}
			j = sz-1;
			while(j>=0) {
				if(m[o+j] != 0)
					break;
				m[o+j] = -1;
				j--;
			}
		}
		for(int i=0; i<sz; i++) {
			int o = i*sz;
			int max = 0, cnt=0;
			for(int j=0; j<sz; j++) {
				if(m[o+j] > 0) {
					cnt++;
				}
				else if(m[o+j] < 0 || j==9) {
					max = Math.max(cnt, max);
					cnt = 0;
				}
			}
		}

		return false;
	}

	/**
	 * 端点が一致する二つの線を連結します。一致しない場合は null を返します。
	 */
	public static double[] joinLine(double[] line_ary1, double[] line_ary2) {
		// Joins at the first pair of matching ends found under the isSame tolerance, writing the
		// shared point once, hence the "-2" in the length. For (0,0)-(1,0) and (1,0)-(2,0) the
		// third case gives (0,0),(1,0),(2,0), with length 4 + 4 - 2 = 6. null means no ends match.
		int x11 = line_ary1.length-2;
		int y11 = line_ary1.length-1;
		int x12 = line_ary2.length-2;
		int y12 = line_ary2.length-1;
		double[] newline = null;
		if(isSame(line_ary1[0],line_ary2[0]) && isSame(line_ary1[1],line_ary2[1])) {
			newline = new double[line_ary1.length+line_ary2.length-2];
			reversePoints(line_ary1.length/2, line_ary1);
			System.arraycopy(line_ary1, 0, newline, 0, line_ary1.length);
			System.arraycopy(line_ary2, 2, newline, line_ary1.length, line_ary2.length-2);
			reversePoints(line_ary1.length/2, line_ary1);
		}
		else if(isSame(line_ary1[0],line_ary2[x12]) && isSame(line_ary1[1],line_ary2[y12])) {
			newline = new double[line_ary1.length+line_ary2.length-2];
			System.arraycopy(line_ary2, 0, newline, 0, line_ary2.length);
			System.arraycopy(line_ary1, 2, newline, line_ary2.length, line_ary1.length-2);
		}
		else if(isSame(line_ary1[x11],line_ary2[0]) && isSame(line_ary1[y11],line_ary2[1])) {
			newline = new double[line_ary1.length+line_ary2.length-2];
			System.arraycopy(line_ary1, 0, newline, 0, line_ary1.length);
			System.arraycopy(line_ary2, 2, newline, line_ary1.length, line_ary2.length-2);
		}
		else if(isSame(line_ary1[x11],line_ary2[x12]) && isSame(line_ary1[y11],line_ary2[y12])) {
			newline = new double[line_ary1.length+line_ary2.length-2];
			reversePoints(line_ary2.length/2, line_ary2);
			System.arraycopy(line_ary1, 0, newline, 0, line_ary1.length);
			System.arraycopy(line_ary2, 2, newline, line_ary1.length, line_ary2.length-2);
			reversePoints(line_ary2.length/2, line_ary2);
		}

		return newline;
	}

	/**
	 * 点から直線への垂線の足を求め、線分上の比率を返します。
	 */
	public static double getVertical(double xb, double yb, double xe, double ye, double ox, double oy, RefDouble kx, RefDouble ky ) {
		// k = (b·a)/|a|² and the foot is start + k·a, so k is 0 at the start and 1 at the end. For
		// (0,0)-(10,0) and point (4,3), k = 0.4 and the foot is (4,0). A near-zero length gives k
		// = 0 with the foot at the start.
		double ax = xe-xb;
		double ay = ye-yb;
		double bx = ox-xb;
		double by = oy-yb;
		double len = ax*ax + ay*ay;
		double k;
		if( ! IsZero(len) ) {
			k = (bx*ax + by*ay) / len;
			kx.v = k*ax + xb;
			ky.v = k*ay + yb;
		}
		else {
			kx.v = xb;
			ky.v = yb;
			k = 0.0;
		}
		return k;
	}

	/**
	 * 垂線の足の比率と距離の二乗を求め、垂線の足が線分上にあれば１を返します。
	 */
	public static int getVertical( double xb0, double yb0, double xe0, double ye0, double ox, double oy, RefDouble kx, RefDouble ky, RefDouble k, RefDouble distpow ) {
		// distpow is measured to the foot on the infinite line and is not clamped; the result is 1
		// only when the foot lies within the segment, ends included.
		k.v = getVertical(xb0,yb0,xe0,ye0, ox,oy, kx,ky);
		distpow.v = (kx.v-ox)*(kx.v-ox)+(ky.v-oy)*(ky.v-oy);	// 距離の自乗
		if( k.v < 0 || k.v > 1 ) return 0;
		return 1;
	}

	/**
	 * 値の二乗を返します。
	 */
	public static double getPower(double d) {
		return d*d;
	}

	/**
	 * 距離の二乗を算出します。
	 */
	private static double getDistPower( double x1, double y1, double x2, double y2) {
		return (x2-x1)*(x2-x1)+(y2-y1)*(y2-y1);
	}

	/**
	 * 左右判定
	 */
	public static int RLJudge(double xb0, double yb0, double xe0, double ye0, double ox, double oy) {
		// Sign of the cross product: against (0,0)→(1,0), the point (0,1) gives -1, (0,-1) gives
		// 1, and a collinear point gives 0.
		double is = (ye0-yb0)*(ox-xb0) - (xe0-xb0)*(oy-yb0);
		return is < 0 ? -1 : is > 0 ? 1 : 0;
	}

	/**
	 * 点が矩形内にあるかどうかを判定します。
	 * 矩形が不正な場合は AreaUnknown を返します。
	 */
	public static int isPointInsideRect(double x, double y, double[] rect) {
		// Orders the corners, so a rectangle given in either corner order works; the edges count
		// as inside.
		if (rect == null || rect.length < 4) return AreaUnknown;
		double xmin = Math.min(rect[0], rect[2]);
		double xmax = Math.max(rect[0], rect[2]);
		double ymin = Math.min(rect[1], rect[3]);
		double ymax = Math.max(rect[1], rect[3]);
		if (x < xmin || x > xmax || y < ymin || y > ymax) return AreaExclude;
		return AreaInclude;
	}

	/**
	 * 二つの線分の交点を求めます。
	 * @param xb1 直線１の始点Ｘ座標
	 * @param yb1 直線１の始点Ｙ座標
	 * @param xe1 直線１の終点Ｘ座標
	 * @param ye1 直線１の終点Ｙ座標
	 * @param xb2 直線２の始点Ｘ座標
	 * @param yb2 直線２の始点Ｙ座標
	 * @param xe2 直線２の終点Ｘ座標
	 * @param ye2 直線２の終点Ｙ座標
	 * @param ax 交点Ｘ座標
	 * @param ay 交点Ｙ座標
	 * @param k1 直線１上の交点の比率
	 * @param k2 直線２上の交点の比率
	 * @return ０：交点あり、１：同一直線上で重なる、－１：交点なし
	 */
	public static int lineLineCross(double xb1, double yb1, double xe1, double ye1, double xb2, double yb2, double xe2, double ye2, RefDouble ax, RefDouble ay, RefDouble k1, RefDouble k2) {
		// Cramer's rule gives k1 and k2 as ratios along each infinite line. A result of 0 does not
		// imply that the ratios lie in [0,1], so callers check them. For (0,0)-(2,2) and
		// (0,2)-(2,0): D = 8, k1 = k2 = 0.5, and the point is (1,1).
		double D,d1,d2,a1,a2,a3,a4, kk,k3,l1,l2;
		kk=k3=l1=l2=0;
		d1=xe1-xb1;
		d2=ye1-yb1;
		a1=xe2-xb2;
		a2=ye2-yb2;
		a3=xb2-xb1;
		a4=yb2-yb1;

		D =	-d1*a2 + a1*d2;
	    if(D != 0) {
			k1.v = (-a2*a3 + a1*a4) / D;
			k2.v = (-d2*a3 + d1*a4) / D;
			ax.v = (xe1 - xb1) * k1.v + xb1;
			ay.v = (ye1 - yb1) * k1.v + yb1;
	    	return 0;
	    }
	    else {
	    	// Segment 1 is a single point: it counts as on segment 2 only when it is no farther
	    	// from segment 2's start than that segment's length and exactly collinear with it; k2
	    	// is then its ratio along segment 2.
	    	if(d1==0 && d2==0) {
	    		if(a1==0 && a2==0) {
	    			if(xb1==xb2 && yb1==yb2) {
	    				k1.v = k2.v = 0;
	    				ax.v = xb1;
	    				ay.v = yb1;
	    	    		return 0;
	    			}
	    			else
	    				return -1;
	    		}
	    		l1 = a3*a3 + a4*a4;
				l2 = a1*a1 + a2*a2;
				kk = a3*a1 + a4*a2;
				if(l1 <= l2 && kk == -Math.sqrt(l1*l2)) {
	    			k1.v = 0;
	    			k2.v = -kk / l2;
					ax.v = xb1;
					ay.v = yb1;
					return 0;
	    		}
    			return -1;
	    	}
	    	// Segment 2 is a single point, checked against segment 1 in the same way; k1 is its
	    	// ratio along segment 1.
	    	if(a1==0 && a2==0) {
	    		l1 = d1*d1 + d2*d2;
				l2 = a3*a3 + a4*a4;
				kk = d1*a3 + d2*a4;
				if(l1 >= l2 && kk == Math.sqrt(l1*l2)) {
	    			k1.v = kk / l1;
	    			k2.v = 0;
					ax.v = xb2;
					ay.v = yb2;
					return 0;
	    		}
    			return -1;
	    	}
			// The lines are parallel; a nonzero cross of the start offset means distinct lines, so
			// there is no intersection.
			D = a3 * a2 - a4 * a1;
			if( D != 0 )	return -1;

			// 同一直線上にある場合、線分１上での線分２の始点・終点の比率
			l1 = d1*d1 + d2*d2;
			k3 = ((xb2-xb1)*d1 + (yb2-yb1)*d2) / l1;
  			l2 = (((xe2-xb1)*d1 + (ye2-yb1)*d2) / l1);
			// k3 and l2 are segment 2's start and end as ratios along segment 1; both below 0 or
			// both above 1 means there is no overlap.
			if((k3 < 0 && l2 < 0) || (k3 > 1 && l2 > 1)) return -1;

			if(k3 > l2)
				k3 = l2;
			if(k3 < 0)
				k3 = 0;

			// k1 becomes the overlap's start along segment 1. For (0,0)-(10,0) with (4,0)-(15,0):
			// k3 = 0.4 and l2 = 1.5, so k1 = 0.4, the point is (4,0), and k2 = 0.
			k1.v = k3;
			l2 = a1*a1 + a2*a2;
			k2.v = ((-a3 + k1.v * d1)*a1 + (-a4 + k1.v * d2)*a2) / l2;
			ax.v = (xe1 - xb1) * k1.v + xb1;
			ay.v = (ye1 - yb1) * k1.v + yb1;
			return 1;
	    }
	}

	public enum Boundary {
		Inner,
		InnerOrCross,
		Cross
	}

	/**
	 * 4 点を通る 3 次スプラインの 2 点目から 3 点目までの区間を表します。
	 */
	public static class Spline {
		/**
		 * Holds the coefficients of the cubic in the local position x; a default-constructed
		 * spline evaluates to 0 everywhere.
		 */
		private double[] f = {0.0, 0.0, 0.0, 0.0};

		public Spline() {
		}

		public Spline(double y1, double y2, double y3, double y4) {
			setValues(y1, y2, y3, y4);
		}

		/**
		 * 区間内の位置 x（0～1）における値を返します。
		 */
		public double getValue(double x) {
			// x = 0 gives y2 and x = 1 gives y3; values outside 0..1 extrapolate the same cubic.
			return f[0] + f[1] * x + f[2] * x * x + f[3] * x * x * x;
		}

		/**
		 * 自然スプラインの係数を求めます。
		 */
		public void setValues(double y1, double y2, double y3, double y4) {
			// Solves the tridiagonal system of a natural cubic spline through four unit-spaced
			// samples; with spacing 1, each diagonal term 2(h+h) − h·mu reduces to 4 − mu.
			double[] a = {y1, y2, y3, y4};
			double[] alpha = {0.0, 0.0, 0.0, 0.0};
			double[] l = {0.0, 0.0, 0.0, 0.0};
			double[] mu = {0.0, 0.0, 0.0, 0.0};
			double[] z = {0.0, 0.0, 0.0, 0.0};
			double[] b = {0.0, 0.0, 0.0, 0.0};
			double[] c = {0.0, 0.0, 0.0, 0.0};
			double[] d = {0.0, 0.0, 0.0, 0.0};
			int i;
			for (i = 1; i < 3; i++) {
				alpha[i] = 3.0 * (a[i + 1] - a[i]) - 3.0 * (a[i] - a[i - 1]);
			}
			l[0] = 1.0;
			mu[0] = 0.0;
			z[0] = 0.0;
			for (i = 1; i < 3; i++) {
				l[i] = 4.0 - mu[i - 1];
				mu[i] = 1.0 / l[i];
				z[i] = (alpha[i] - z[i - 1]) / l[i];
			}
			l[3] = 1.0;
			z[3] = 0.0;
			// Natural end conditions set the second-derivative terms c[0] and c[3] to zero, and
			// the back substitution then yields b, c and d for each interval.
			c[3] = 0.0;
			for (int j = 2; j >= 0; j--) {
				c[j] = z[j] - mu[j] * c[j + 1];
				b[j] = a[j + 1] - a[j] - (c[j + 1] + 2.0 * c[j]) / 3.0;
				d[j] = (c[j + 1] - c[j]) / 3.0;
			}
			// Keeps only the middle interval (y2 to y3). Samples 0,1,2,3 give all alpha = 0, so f
			// = {1,1,0,0} and getValue(0.5) = 1.5.
			f[0] = a[1];
			f[1] = b[1];
			f[2] = c[1];
			f[3] = d[1];
		}
	}
}
