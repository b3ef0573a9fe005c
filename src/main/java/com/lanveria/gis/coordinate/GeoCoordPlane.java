/*
 * Converts between longitude and latitude in arc-seconds and plane rectangular coordinates in
 * metres, using series expansions about a zone origin. The constructor fixes the origin, the scale
 * factor and the false offsets. It then precomputes powers of m_ep2 and the meridian arc m_s0 up
 * to the origin latitude, and both conversions read these values. cnvFromGeo builds x from the arc
 * difference S − S0 and y from the longitude difference, then applies the scale and the offsets.
 * cnvToGeo removes the offsets, iterates the foot-point latitude in calcPhiFromEPow, and applies
 * the inverse series.
 */
package com.lanveria.gis.coordinate;

/**
 * 平面直角座標系の実装
 */
class GeoCoordPlane extends GeoCoordinate 
{
	/** 平面直角座標系原点経度(度分秒形式) */
	private static final double[] m_coord19OrgLongitudes	= new double[]
          {     0.0,  1293000.0,  1310000.0, 1321000.0, 1333000.0, 1342000.0,
            1360000.0,  1371000.0,  1383000.0, 1395000.0, 1405000.0, 1401500.0,
            1421500.0,  1441500.0,  1420000.0, 1273000.0,  
           1240000.0,  1310000.0,  1360000.0, 1540000.0 };
	/** 平面直角座標系原点緯度(度分秒形式) */
	private static final double[] m_coord19OrgLatitudes	= new double[]
         {      0.0,   330000.0,  330000.0, 360000.0, 330000.0, 360000.0,
            360000.0,   360000.0,  360000.0, 360000.0, 400000.0, 440000.0,
            440000.0,   440000.0,  260000.0, 260000.0,  260000.0, 260000.0,
            200000.0,   260000.0 };
	
	/** 座標系のゾーン番号 */
	private int m_zone;

	
	/** 座標系原点 経度(秒角) */
	private double m_px;
	/** 座標系原点 緯度(秒角)　*/
	private double m_py;
	/** 座標系原点 経度(ラジアン)　*/
	private double m_pxr;
	/** 座標系原点 緯度(ラジアン)　*/
	private double m_pyr;
	/** 縮尺係数　*/
	private double m_coordScaleRatio = 0.9999;
	/** Xのオフセット(m)　*/
	private double m_offsetX = 0.0;
	/** Yのオフセット(m)　*/
	private double m_offsetY = 0.0;

	/** eの4乗　*/
	private double m_ep4;
	/** eの6乗　*/
	private double m_ep6;
	/** eの8乗　*/
	private double m_ep8;
	/** eの10乗　*/
	private double m_ep10;
	/** eの12乗　*/
	private double m_ep12;
	/** eの14乗　*/
	private double m_ep14;
	/** eの16乗　*/
	private double m_ep16;

	/** 原点緯度までの子午線弧長 S0　*/
	private double m_s0;
	
	
	  /**
     * コンストラクタ
     */
    public GeoCoordPlane(final GeoCoordTypes coord, final int zone,final double x,final double y,
    		                                       final double a, final double f,
    		                   final double t1,final double t2,final double t3){
    	// オフセットのリセット
    	super(coord,0.0,0.0,a,f,t1,t2,t3);
    	
    	m_zone = zone;
    	
    	// UTM and GTM use scale 0.9996 and a 500000 m offset on y, which is the east-west axis in
    	// this class. GTM also offsets x by 500000. Other types keep the 0.9999 scale and zero
    	// offsets.
    	if( coord == GeoCoordTypes.UTM || coord == GeoCoordTypes.GTM){
    		//　座標原点のセット
    		m_coordScaleRatio = 0.9996;
    		m_offsetX = 0.0;
    		m_offsetY = 500000.0;

    		if(coord == GeoCoordTypes.GTM) { m_offsetX = 500000.0; m_offsetY = 500000.0;}
    		
    		// Zone 0 takes the origin from x and y as given. Other zones derive the longitude from
    		// the zone number with latitude 0. For example, zone 54 gives (54·6 − 183)·10000 =
    		// 1410000.0, which is 141°00'00" in the same packed form as the tables.
    		if( m_zone == 0){
    			m_px = x;
    			m_py = y;
    		} else {
    			m_px = dmsToSecond((m_zone * 6 - 183.0) * 10000);
    			m_py = 0.0;
    		}
    	} else {
    		
    		// Zone 0 uses the supplied origin, and zones 1 to 19 index the origin tables, whose
    		// slot 0 is a placeholder. Any other zone leaves m_px and m_py at 0.0.
    		if( m_zone == 0){
    			m_px = x;
    			m_py = y;
    		} else if(m_zone >=1 && m_zone <= 19){
    			m_px = dmsToSecond(m_coord19OrgLongitudes[m_zone]);
    			m_py = dmsToSecond(m_coord19OrgLatitudes[m_zone]);
    		}
    	}
    	
    	CoordType = CoordTypes.Plane;
    	
    	//　原点経緯度の角度から弧度への変換
    	m_pxr = secondToRadian(m_px);
    	m_pyr = secondToRadian(m_py);

    	// Each m_epN holds m_ep2 raised to N/2, built by multiplying lower powers. All of them
    	// must be set before calcSfromEpow runs, both on the next step and in both conversions.
    	m_ep2 = calcEpow2(m_f);
    	m_ep4  = m_ep2 * m_ep2;
    	m_ep6  = m_ep2 * m_ep4;
    	m_ep8  = m_ep4 * m_ep4;
    	m_ep10 = m_ep4 * m_ep6;
    	m_ep12 = m_ep6 * m_ep6;
    	m_ep14 = m_ep6 * m_ep8;
    	m_ep16 = m_ep8 * m_ep8;
    	
    	// Arc length to the origin latitude. Both conversions measure x against it, so the origin
    	// must not change without recomputing this value.
    	m_s0 = calcSfromEpow(m_a,m_ep2,m_ep4,m_ep6,m_ep8,m_ep10,m_ep12,m_ep14,m_ep16,m_pyr);
    }
    
 
    /** 平面直角座標系→地理座標変換
     * @param x 平面座標系のX座標
     * @param y 平面座標系のY座標
     * @param r 地理座標
     * @return true: 変換成功, false:変換失敗
     */
	public boolean cnvToGeo(final double x,final double y, final P2D r){
				
		// 座標系の原点からのオフセットとして算出
		final double xRel = x - m_offsetX;
		// Removing the false offsets makes xRel and yRel distances from the zone origin. For
		// example, a UTM y of 600000 gives a yRel of 100000 m.
		final double yRel = y - m_offsetY;
		
		/* 垂足緯度 φ1 */
		final double phi1 = calcPhiFromEPow(m_a,m_ep2,m_ep4,m_ep6,m_ep8,m_ep10,m_ep12,m_ep14,m_ep16,             /* 流用するパラメータ */
		                           m_s0,m_pyr,xRel);

		/* N1(φ1) */
		final double N1 = calcN(m_a,m_f,phi1);

		final double N1pw2 = N1*N1;
		final double N1pw3 = N1*N1*N1;
		final double N1pw4 = N1pw2*N1pw2;
		final double N1pw5 = N1pw2*N1pw3;
		final double N1pw6 = N1pw3*N1pw3;
		final double N1pw7 = N1pw3*N1pw4;
		final double N1pw8 = N1pw4*N1pw4;

		/* t1(φ1) */
		final double t1 = Math.tan( phi1 );

		final double t1pw2 = t1 * t1;
		final double t1pw4 = t1pw2 * t1pw2;
		final double t1pw6 = t1pw2 * t1pw4;

		/* η1 * η1 */
		final double eta1pw2 = calcEtaPow2(m_f,phi1);
		/* η1 の4乗 */
		final double eta1pw4 = eta1pw2 * eta1pw2;

		// 計算用
		final double y_slash_m0 = yRel / m_coordScaleRatio;
		
		/* 経度 */
		final double delta_lambda
			= y_slash_m0/(N1 * Math.cos(phi1))
			     -(1+ 2*t1pw2 + eta1pw2) * Math.pow(y_slash_m0,3.0)/(6*N1pw3*Math.cos(phi1))
			     +(5 + 28*t1pw2 + 24*t1pw4 + 6*eta1pw2 + 8*t1pw2*eta1pw2) * Math.pow(y_slash_m0,5.0)/(120*N1pw5*Math.cos(phi1))
			     -(61 + 662*t1pw2 + 1320*t1pw4 + 720*t1pw6) * Math.pow(y_slash_m0,7.0)/(5040*N1pw7*Math.cos(phi1))
			      ;
				

		// The series gives the offset from the origin meridian in radians, so the origin longitude
		// is added back.
		final double lambdaRad = m_pxr + delta_lambda;
		
		/* 緯度 */
		final double phiRad =
				 phi1 - (1 + eta1pw2) * t1 * Math.pow(y_slash_m0,2.0)/ (2*N1pw2)
				+(  5 +   3* t1pw2 +   6*   eta1pw2
				  			-   6* t1pw2 * eta1pw2 -   3* eta1pw4
				  			  - 9* t1pw2*eta1pw4     ) * t1 * Math.pow(y_slash_m0,4.0) / (24*N1pw4)
				-( 61 +  90* t1pw2 +  45* t1pw4  +   107*   eta1pw2
				  			-162* t1pw2 * eta1pw2 -  45* t1pw4*eta1pw2)* t1 * Math.pow(y_slash_m0,6.0)/(720*N1pw6)
				+(1385 +3633* t1pw2 + 4095* t1pw4  + 1575* t1pw6)* t1 * Math.pow(y_slash_m0,8.0) / (40320*N1pw8);


		// Writes arc-seconds into r, with x as longitude and y as latitude. The method always
		// returns true, even when the foot-point iteration stopped at its step limit.
		r.x = radianToSecond(lambdaRad);
		r.y = radianToSecond(phiRad);
				
		return true;
    }
	
	/** 地理座標→平面直角座標系変換
     * @param rx 地理座標のX座標(秒角)
     * @param ry 地理座標のY座標(秒角)
     * @param p 平面座標系XY座標
     * @return true: 変換成功, false:変換失敗
     */
	public boolean cnvFromGeo(final double rx,final double ry,final P2D p){
		
		// Input is in arc-seconds, with rx as longitude and ry as latitude, while the series work
		// in radians.
		final double lambdaRad = secondToRadian(rx);
		final double phiRad    = secondToRadian(ry);

		final double S0 = m_s0;
		final double S  = calcSfromEpow(m_a,m_ep2,m_ep4,m_ep6,m_ep8,m_ep10,m_ep12,m_ep14,m_ep16,phiRad);
		final double N  = calcN(m_a,m_f,phiRad);

		final double t     = Math.tan(phiRad);
		final double tpw2  = t*t;
		final double tpw4  = tpw2*tpw2;
		final double tpw6  = tpw2*tpw4;

		final double etapw2 = calcEtaPow2(m_f,phiRad);
		final double etapw4 = etapw2*etapw2;

		// 地理座標→平面直角座標の変換
		final double cos_phi = Math.cos(phiRad);
		final double delta_lambda = lambdaRad - m_pxr;
		
		// x is the meridian arc from the origin latitude plus even powers of the longitude
		// difference, so it grows northward. y uses odd powers and is zero on the origin meridian.
		p.x = S - S0
    		            + Math.pow(cos_phi,2.0) * N * t * Math.pow(delta_lambda,2.0) / 2.0
    		            + Math.pow(cos_phi,4.0) * N * t * (5 - tpw2 + 9* etapw2 + 4* etapw4) * Math.pow(delta_lambda,4.0) / 24.0
    		            - Math.pow(cos_phi,6.0) * N * t *(-61 + 58 * tpw2 - tpw4 - 270* etapw2 + 330*tpw2*etapw2) * Math.pow(delta_lambda,6.0) / 720.0
    		            - Math.pow(cos_phi,8.0) * N * t *(-1385 + 3111* tpw2 - 543 * tpw4 + tpw6)* Math.pow(delta_lambda,8.0) / 40320.0;
		
		p.x = p.x * m_coordScaleRatio;
		
		p.y = N * cos_phi * delta_lambda
					- Math.pow(cos_phi,3.0)  *N * (-1 + tpw2 - etapw2) * Math.pow(delta_lambda,3.0)/6.0
					- Math.pow(cos_phi,5.0)  *N * (-5 + 18*tpw2 - tpw4 - 14*etapw2 + 58*tpw2*etapw2) *Math.pow(delta_lambda,5.0) / 120.0
					- Math.pow(cos_phi,7.0)  *N * (-61 + 479*tpw2 - 179*tpw4 + tpw6) * Math.pow(delta_lambda,7.0) / 5040.0;
		
		p.y = p.y*m_coordScaleRatio;
		
		// The scale is applied before the false offsets are added, so the offsets themselves are
		// not scaled. The method always returns true.
		p.x = p.x + m_offsetX;
		p.y = p.y + m_offsetY;
		
		return true;
    }
	
	
	
	/**
	 * Multiplies calcEdashPow2(f) by cos²φ. Both series use the result and its square.
	 */
	private double calcEtaPow2(final double f,final double phiRad) {
		// ηの2乗
		return calcEdashPow2(f) * Math.cos(phiRad) * Math.cos(phiRad);
	}
	
    /**
     * 平面直角座標→地理座標変換用φの計算
     */
	private double calcPhiFromEPow(final double a,
	 final double e_pow2,final double e_pow4,
	 final double e_pow6,final double e_pow8,
	 final double e_pow10,final double e_pow12,
	 final double e_pow14,final double e_pow16,
	 final double s,final double phiRad0,
	 final double x
	 )
	{
		// Searches for the latitude whose meridian arc S equals M = s + x/m0, starting from the
		// origin latitude phiRad0. phi_n starts at Double.MAX_VALUE so that the first convergence
		// test cannot pass. The loop stops when successive estimates differ by less than 2×10⁻⁵
		// arc-seconds expressed in radians, or after 100000 steps, and then returns the last
		// estimate. The scale comes from the m_coordScaleRatio field, not from a parameter.
		int i = 0;
		
		final double M = s + x / m_coordScaleRatio; // 原点の弧長 s に x/m0 を加える
		double phi_n = Double.MAX_VALUE; // 収束演算の n 番目の φ（初回は必ず一歩進める）
		double phi_n1 = phiRad0; // 収束演算の n+1 番目の φ 原点緯度を初期値とする
		final double endparam = secondToRadian(2.0 * Math.pow(10,-5.0)); // 繰り返し終了条件
		
		// 収束するまで繰り返す(最大100000回)
		for ( i = 0; i < 100000; ++i )
		{
			// 収束条件
			if( Math.abs(phi_n1 - phi_n) < endparam){
				break; 
			}

			phi_n = phi_n1;
			
			// 弧長計算用φ
			final double S = calcSfromEpow(a, e_pow2, e_pow4, e_pow6, e_pow8, e_pow10, e_pow12, e_pow14, e_pow16, phi_n);

			final double tmp1 = S - M;
			
			final double sin_phi = Math.sin(phi_n);
			final double tmp2 = 1.0-e_pow2*sin_phi*sin_phi;
			
			// φの補正量
			final double m_n = 2.0 * tmp1 * Math.pow(tmp2, 1.5)
					/ (3.0 * e_pow2 * tmp1 * sin_phi * Math.cos(phi_n) * Math.pow(tmp2, 0.5) - 2.0 * a * (1.0 - e_pow2));
			
			// The leading denominator term −2a(1−e_pow2) makes the step roughly
			// −(S−M)·(1−e_pow2·sin²φ)^1.5/(a(1−e_pow2)). So an estimate whose arc is too long (S >
			// M) is lowered, and the tmp1 term refines the step.
			phi_n1 = phi_n + m_n;
		}
		
		return phi_n1;
	}

	
}
