/*
 * Decodes a regional mesh number into an origin in arc seconds, with longitude in m_x and latitude
 * in m_y. The constructor throws when decoding fails.
 */
package com.lanveria.gis.coordinate;

/**
 * 地域メッシュ
 * <pre>
 *       第一次地域メッシュ: 4ケタ（緯度2ケタ：40分単位、経度2ケタ：1度単位）
 *       第二次地域メッシュ: 2ケタ（緯度・経度 各0-7）
 *       第三次地域メッシュ: 2ケタ（緯度・経度 各0-9）
 *       第四次地域メッシュ: 1ケタ（1-4）
 * </pre>
 */
class GeoCoordMesh extends GeoCoordinate {
	/** メッシュ番号 */
	public int MeshNo = 0;

	/** コンストラクタ */
	public GeoCoordMesh(GeoCoordTypes coord, int mesh, double axis, double flattening, double shiftX, double shiftY, double shiftZ) throws Exception {
		super(coord, 0.0,0.0, axis, flattening, shiftX, shiftY, shiftZ);

		// メッシュ番号が不正なら生成しない
		if (!setOriginFromNumber(mesh))
			throw new Exception();

		// Overwrites the type that the base constructor just stored.
		CoordType = GeoCoordinate.CoordTypes.Unknown;
	}

	/**
	 * mesh number から 経緯度方向の角度[Second]の原点を計算して生成する
	 */
	private boolean setOriginFromNumber(int no) {
		// Negative numbers are rejected straight away.
		if (no < 0) return false;

	    int tmp = no;
	    int mesh1x, mesh1y;
	    int mesh2x=0, mesh2y=0;
	    int mesh3x=0, mesh3y=0;
	    int mesh4x=0, mesh4y=0;

	    //第4次地域メッシュの分析
	    if (1 <= (tmp/100000000)){
	    	int pos = tmp - ((tmp/10)*10);
	    	switch(pos) {
	    	case 1:mesh4x=0; mesh4y=0; break;
	    	case 2:mesh4x=1; mesh4y=0; break;
	    	case 3:mesh4x=0; mesh4y=1; break;
	    	case 4:mesh4x=1; mesh4y=1; break;
	    	default:
	    		return false;
	    	}
	    	tmp/=10;
	    }

	    //第3次地域メッシュの分析
	    if (1 <= (tmp/10000000)){
	    	int pos = tmp - (tmp/100)*100;
	        mesh3y = pos/10;
	        mesh3x = pos - mesh3y*10;
	        if( mesh3x<0 || 9<mesh3x ){ return false; }
	        if( mesh3y<0 || 9<mesh3y ){ return false; }

	        tmp/=100;
	     }

		// 第2次地域メッシュの分析
	    if (1 <= (tmp/100000)){
	        int pos = tmp - (tmp/100)*100;
	        mesh2y = pos/10;
	        mesh2x = pos - mesh2y*10;
	        if( mesh2x<0 || 7<mesh2x || mesh2y<0 || 7<mesh2y ){ return false; }
	        tmp/=100;
	    }

	    //第1次地域メッシュの分析
	    mesh1y = tmp/100;
	    mesh1x = tmp - mesh1y*100;
	    // The first two digits are latitude in 40-minute steps, and the last two are degrees east
	    // of 100.
	    if( mesh1x<0 || 79<mesh1x || mesh1y<10 || 69<mesh1y ){ return false; }

	    // Mesh 53394611 decodes to levels 1/1, 4/6 and 53/39. That gives m_x = 139*3600 + 6*450 +
	    // 45 = 503145 and m_y = 53*2400 + 4*300 + 30 = 128430.
	    m_x = (100 + mesh1x )*3600 + mesh2x*450 + mesh3x*45 + mesh4x* 22.5;
	    m_y = mesh1y*2400 + mesh2y*300 + mesh3y*30 + mesh4y*15.0;
	    MeshNo = no;
	    return true;
	}

}
