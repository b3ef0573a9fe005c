/*
 * Projects longitude and latitude in arc-seconds to metre coordinates and back. The single-point
 * methods hand the work to the MercatorProjector created in the constructor whenever m_projector
 * is set. Otherwise a fallback scales latitude linearly against a 40000000 m meridian
 * circumference and scales longitude, measured from 507600 seconds, by the circumference at that
 * latitude. The array overloads pass interleaved x,y pairs through the single-point methods, and
 * caught exceptions are kept as text in LastError. The fallback rewrites m_earthRoundH and
 * m_meterParSecond on every call, so those values are shared across calls on one instance.
 */
package com.lanveria.gis.coordinate;

import com.lanveria.gis.RefDouble;

public class GeoCoordProjector{

	/** 基準点経度(秒) */
	private final double m_longitude0 = 507600.0;
	/** メルカトル投影法 緯度の範囲(秒) 北緯85度*/
	private final double m_latitudeMax = 306000.0;
	
    /** 地球の円周V(m) */
	private final double m_earthRoundV = 40000000.0;
	
	/** 緯度に応じた地球の円周H(m) */
	private double m_earthRoundH = 0.0;
	
	/** 経度1秒あたりの距離(m) */
	private double m_meterParSecond = 0.0;
	
	public String LastError = "";
	
	private boolean m_ready = false;
	
    private MercatorProjector m_projector;
    
	/**
	 * Seeds the fallback scale at 35° latitude: H = 40000000·cos35° ≈ 32766081 m, which gives
	 * about 25.28 m per second of longitude.
	 */
	public GeoCoordProjector(){
		m_projector = new MercatorProjector();
		
        // 初期緯度は35度とする(度)
        final double defphi = 35.0;
        
		/**　緯度35度における経度方向の円周  */
        m_earthRoundH = m_earthRoundV * Math.cos(defphi * Math.PI / 180.0 );
        
        m_meterParSecond = m_earthRoundH / (360.0 * 60 * 60);
        
		m_ready = true;
	}
    /**
     * メルカトルの変換(地理座標をメルカトル座標系に変換）
     * @param px 経度秒角
     * @param py [IO]緯度秒角
     * @return true: 成功/false:失敗
     */
    public boolean convert(final RefDouble px, final RefDouble py)
    {
    	// While a projector is set, its result is returned directly and the fallback below does
    	// not run.
    	if(m_projector != null){
    		return m_projector.convert(px, py);
    	}
    	
		double x = px.v;
		double y = py.v;
		boolean result = false;
		
		try{
			if( m_ready){
				// Latitudes beyond ±306000 seconds (85°) return false before any holder is
				// changed.
				if(Math.abs(y) > m_latitudeMax){
					return false;
				}
		        // １度あたりの距離から経度1秒あたりの距離の算出
		        m_earthRoundH = m_earthRoundV * Math.cos(y / 3600.0 * Math.PI / 180.0 );
		        m_meterParSecond = m_earthRoundH / (360.0 * 60 * 60);
		        
				x = x - m_longitude0;
				
				// Splits the longitude relative to 507600 s into a nearest whole second ix and a
				// remainder tj, rounding half away from zero. For example, 10.3 gives ix 10 and tj
				// 0.3, and −10.3 gives ix −10 and tj −0.3.
				int ix=0;
				
				if(x>=0){
					ix = (int) (x + 0.5); // 四捨五入
				} else {
					ix = (int)(-x + 0.5) * -1;
				}
				
				final double tj = x - ix;
				
				y = Math.cos((y / 3600.0) * Math.PI / 180);
				
				// Latitude maps linearly as 40000000·seconds/1296000 metres. The whole seconds use
				// m_meterParSecond at this latitude. The remainder is divided by cos latitude,
				// which cancels the cosine inside m_earthRoundH.
				py.v = m_earthRoundV * py.v / (360.0 * 60 * 60);
				px.v = (m_earthRoundH * tj / (360.0 * 60 * 60)) / y;
				px.v = px.v + ix * m_meterParSecond;
	
				result = true;
			}
		} catch(final Exception ex){
			LastError = ex.toString();
		}
		
		return(result);
    }
    
	
	/**
	 * メルカトルの変換(地理座標をメルカトル座標系に変換）
     */
    public boolean convert(
    		final double srcX,final double srcY,
    		final RefDouble dstX, final RefDouble dstY)
    {
    	// Copies the source values into the destination holders, which are then converted in
    	// place.
    	dstX.v = srcX;
    	dstY.v = srcY;
    	return convert(dstX,dstY);
    }
    
    /**
     * メルカトルの変換(地理座標をメルカトル座標系に変換）
     * @param count 座標の数
     * @param vals [IO]秒角の座標列(x,y構成)
     * @return true: 成功/false:失敗
     */
    public boolean convert(final int count,final double[] vals){
		boolean result = false;
		
		try{
			if( m_ready == true){
				// vals holds count pairs, with x at index 2n and y at 2n+1, and is overwritten in
				// place. Each pair's own result is ignored, so true only means the loop finished.
				// An array shorter than 2·count throws inside the try, which leaves the earlier
				// pairs converted and returns false.
				for(int n = 0 ; n < count ; n++){
					final RefDouble xr = new RefDouble(vals[n * 2]);
					final RefDouble yr = new RefDouble(vals[n * 2 + 1]);
					
					convert(xr,yr);
					
					vals[n * 2]     = xr.v;
					vals[n * 2 + 1] = yr.v;

				}
				
				result = true;
			
			}
		} catch(final Exception ex){
			LastError = ex.toString();
		}
		
		return(result);
    }
    
    /**
     * 投影メルカトル座標を地理座標に変換
     * @param px x
     * @param py [IO] y 
     */
    public boolean invert(final RefDouble px, final RefDouble py)
    {
    	boolean result = false;
    	
    	if(m_projector != null){
    		result = m_projector.invert(px,py);
    		
    	} else {

    		try{
    			if( m_ready == true){
    				final double tx = px.v;
    				final double ty = py.v;
    				
    		        // Inverts the fallback. Latitude seconds are recovered from the linear y
    		        // scale, then the circumference and metres per second are recomputed for that
    		        // latitude before x is split.
    		        double p_remark= 360.0 * ty * 60 * 60 / m_earthRoundV;
    		        
    				 // １度あたりの距離から経度1秒あたりの距離の算出
    		        m_earthRoundH = m_earthRoundV * Math.cos((p_remark / 3600.0) * Math.PI / 180.0 );
    		        m_meterParSecond = m_earthRoundH / (360.0 * 60 * 60);
    		        
    		        final double ptmp = Math.cos((p_remark / 3600.0) * Math.PI / 180);
    		        
    		        // 経度の整数部と小数部の分離
    		        int i =1;
    		        // x is split into whole seconds i, rounded half away from zero, and a metre
    		        // remainder dtmp. dtmp is turned back into seconds using cos latitude, then
    		        // added to i and 507600. Unlike convert, this path checks no latitude limit.
    		        if(tx >= 0){
    		        	i = (int)((tx / m_meterParSecond) + 0.5); //四捨五入
    		        } else {
    		        	i = (int)((-tx / m_meterParSecond) + 0.5) * (-1); //四捨五入
    		        }
    		
    		        final double dtmp = tx - (i * m_meterParSecond);

    		        final double p_kei = 360.0 * dtmp * 60 * 60 * ptmp / m_earthRoundH;
    				
    		        px.v = p_kei + i + m_longitude0;
    		        py.v = p_remark;
    		       
    		        result = true;
    			}
    		} catch(final Exception ex){
    			LastError = ex.toString();
    		}
    	}
    	
    	return(result);
    }
    
    
	/**
	 * Copies dstX and dstY into the holders and inverts them in place.
	 */
	public boolean invert(final double dstX,final double dstY,final RefDouble srcX, final RefDouble srcY){
		srcX.v = dstX;
		srcY.v = dstY;
		return invert(srcX,srcY);
	}

	
    public boolean invert(final int count,final double[] vals){
		boolean result = false;
		
		try{
			if( m_ready == true){
				// Uses the same interleaved layout, in-place overwrite and error handling as the
				// array convert.
				for(int n = 0 ; n < count ; n++){
					final RefDouble xr = new RefDouble(vals[n * 2]);
					final RefDouble yr = new RefDouble(vals[n * 2 + 1]);
					
					invert(xr,yr);
					
					vals[n * 2]     = xr.v;
					vals[n * 2 + 1] = yr.v;

				}
				
				result = true;
			
			}
		} catch(final Exception ex){
			LastError = ex.toString();
		}
		
		return(result);
    }

}
